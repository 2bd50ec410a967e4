/*
 * Drives SSO login against an auth server for the host app, then reports the outcome through an
 * SSOAuthLoginCallBack. The public entry points encrypt the account and password (or the stored
 * user id and crypto password) and call login(), which picks the ordinary or the global endpoint
 * from the static GLOBALARRAY_LOGIN flag. If the server asks for device registration, the request
 * goes to SSOAuthDeviceManager, and its results come back through authDeviceCallBack. A normal
 * success stores the result, returns to the calling app or notifies the callback, and then
 * downloads EMM config from an address chosen by the static mode flags. Those flags are shared by
 * every instance, so the most recent login call decides how later responses are handled.
 */
package cn.com.talletia.android.securityauth.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.emm.config.EMMConfigManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthDeviceCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthTokenExpiringLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.util.SecurityAuthUtils;
import cn.com.talletia.android.widget.dialog.DialogManager;
import cn.com.talletia.crypto.encdec.Encrypt;

import java.text.SimpleDateFormat;

/**
 * SSO认证登录相关业务管理类
 *
 */
public class SSOAuthLoginManager extends SSOAuthManager
{
    private static final String TAG = SSOAuthLoginManager.class.getSimpleName();

    /**
     * Passed as loginFlag when the token is built from an account and password the user typed.
     */
    public static final String LOGIN_TYPE_USERNAME_PSW = "0";

    /**
     * Passed as loginFlag when the token is built from the stored user id and crypto password, as
     * in loginByCryptoPassword.
     */
    public static final String LOGIN_TYPE_CRYPTO_PASSWORD = "1";

    /**
     * When onDeviceRegFail reports this code, the user is offered a choice to add this device or
     * unregister one, instead of getting an immediate failure.
     */
    public static final String DEVICE_REG_RESULT_CODE = "2";

    /**
     * Describes the app that started this login. When it is non-null, a successful login can
     * return control to that app through backToApp.
     */
    private SSOAppToAppData appToAppData;

    private SSOAuthLoginCallBack authLoginCallBack;

    private SSOAuthDeviceManager authDeviceManager;

    private SSOAuthDeviceCallBack authDeviceCallBack;

    /**
     * Kept from the last global-access login call, and also passed on to the domain lookup
     * helpers.
     */
    private String accessCode;

    /**
     * Static, so it is shared by all instances. When true, login() calls the global endpoint and
     * downloadEMMConfig reads its server from the "currentDomainSPSI" preferences.
     */
    public static boolean GLOBALARRAY_LOGIN = false;

    public static boolean IS_TEST_ENVIRONMENT = false;

    /**
     * Starts true, so the first global-access login in a process always rebuilds the regional
     * list, whatever the stored isFirstLogin value says. After that it stays false.
     */
    private static boolean IS_UPDATE_SP = true;

    /**
     * When true, a successful login only saves the result and calls onLoginSuccess. It skips
     * onAuthLoginSucess, so there is no return to another app and no EMM download. The password
     * logins reset it to false.
     */
    private static boolean APP_GET_TOKEN_EXPIRING_LOGIN = false;

    /**
     * Set through setSSOAuthLoginAddress. Together with the other two mode flags it selects the
     * EMM server branch in downloadEMMConfig.
     */
    public static boolean IS_EXTERNAL_ADDRESS_LOGIN = false;

    // 是否带multipleOrgId登录
    public static boolean IS_MULTE_ORGID = false;

    private SSOAuthTokenExpiringLoginCallBack tokenExpiringLoginCallBack;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final String initGetDomainConfigTime = "2016-01-19 17:29:28";

    /**
     * Sets up only the base state. The login callback, app-to-app data and device manager stay
     * null here, though localTokenExpiringLoginByCryptoPassword can supply the callback later.
     */
    public SSOAuthLoginManager(Context context)
    {
        super(context);

    }

    public SSOAuthLoginManager(Context context, SSOAppToAppData appToAppData, String appId,
        SSOAuthLoginCallBack authLoginCallBack)
    {
        // Delegates with isShowDialogFlag set to true.
        this(context, appToAppData, appId, authLoginCallBack, true);
    }

    public SSOAuthLoginManager(Context context, SSOAppToAppData appToAppData, String appId,
        SSOAuthLoginCallBack authLoginCallBack, boolean isShowDialogFlag)
    {
        super(context, appId, isShowDialogFlag);
        this.appToAppData = appToAppData;
        this.authLoginCallBack = authLoginCallBack;
        // Must run after the base constructor, because the device manager is built with the
        // isShowDialogFlag that the base constructor stored.
        initAuthDeviceManager(context, appId);

        // Persists appId under "ssoAppID", so the id outlives this instance.
        sharedUtil.addOrModify("ssoAppID", "ssoAppID", appId);
    }

    /**
     * Adapts each device-registration outcome into the matching login callback, so the caller only
     * ever sees SSOAuthLoginCallBack events.
     */
    private void initAuthDeviceManager(final Context context, final String appId)
    {
        authDeviceCallBack = new SSOAuthDeviceCallBack()
        {

            @Override
            public void onMOANotInstalled()
            {
                Log.w(TAG, "authDeviceCallBack onMOANotInstalled, call authLoginCallBack");
                authLoginCallBack.onMOANotInstalled();
            }

            @Override
            public void onHttpError(String strCode, String strMsg)
            {
                Log.w(TAG, "authDeviceCallBack onHttpError, call authLoginCallBack");

                // Null code or message parts are replaced by the generic SSO error resources. For
                // example, a null strCode with the message "timeout" is forwarded as the resource
                // code plus "timeout".
                if (strCode == null)
                {
                    strCode = resourceUtil.getResourceString("error_sso_common_code");
                }

                if (strMsg == null)
                {
                    strMsg = resourceUtil.getResourceString("error_sso_common_msg");
                }

                authLoginCallBack.onHttpError(strCode, strMsg);
            }

            @Override
            public void onDeviceRegSuccess(String userId)
            {
                Log.i(TAG, "authDeviceCallBack onDeviceRegSuccess, call authLoginCallBack  onLoginSuccess");
                // Device registration completes the login, so it is reported as a login success.
                // The userId is not forwarded.
                authLoginCallBack.onLoginSuccess();
            }

            @Override
            public void onDeviceRegFail(final String userId, String strCode, String strMsg,
                final SSOLoginHttpResponse loginHttpResponse)
            {
                Log.w(TAG, "authDeviceCallBack onDeviceRegFail ...");

                // The dialog appears only when the context is an Activity. For code "2" with any
                // other context, nothing is shown and no callback reaches the caller.
                if (DEVICE_REG_RESULT_CODE.equals(strCode))
                {
                    String strMessage = resourceUtil.getResourceString("warn_sso_auth_hint_add_device_or_unreg_device");
                    String strTitle = resourceUtil.getResourceString("common_dialog_title_info");
                    String strBtnConfirm = resourceUtil.getResourceString("login_add_new_device_text");
                    String strBtnCancel = resourceUtil.getResourceString("login_unreg_current_device_text");

                    if (context instanceof Activity)
                    {
                        Activity act = (Activity)context;
                        DialogManager.showConfirmCancelDialog(act, strTitle, null, strMessage, strBtnConfirm,
                            strBtnCancel, 3,
                            5, new DialogManager.CommonOnClickListener()
                            {

                                protected void onConfirm(View view)
                                {
                                    // Retries device authorisation with mode "1", reusing the
                                    // original login response.
                                    addRegNewDevice(userId, loginHttpResponse);

                                }

                                protected void onCancel(View view)
                                {
                                    // 跳转解绑设备页面

                                    openBrowser(SSOAuthConfig.getDeviceUnregUrl());

                                }
                            });

                    }
                }
                else
                {
                    Log.w(TAG, "authDeviceCallBack onDeviceRegFail, call authLoginCallBack onLoginFail");
                    // Any code other than "2" ends the login as a plain failure, carrying the
                    // server's code and message.
                    authLoginCallBack.onLoginFail(strCode, strMsg);
                }

            }
        };

        authDeviceManager = new SSOAuthDeviceManager(context, appId, authDeviceCallBack, isShowDialogFlag);
    }

    /**
     * 设置是否登录测试环境（适用于独立部署）
     * 
     * @param environmentFlag 测试环境开关
     */
    public void setSSOAuthLoginTestEnvironment(boolean environmentFlag)
    {
        IS_TEST_ENVIRONMENT = environmentFlag;
    }

    /**
     * 配置独立部署的sso认证登陆地址
     * 
     * @param moaPackageName 独立部署MOA版本包名
     * @param ssoAuthLoginIp 独立部署MOA版本server的IP
     * @param ssoAuthLoginPort 独立部署MOA版本server的port
     * @param isHttpsProtocol 独立部署MOA的server协议标签
     */
    public void setSSOAuthLoginAddress(String moaPackageName, String ssoAuthLoginIp, String ssoAuthLoginPort,
        boolean isHttpsProtocol, boolean isExternalSSOLoginIp)
    {
        // Only sets the flag that the EMM-address branch checks; login() itself does not read it.
        IS_EXTERNAL_ADDRESS_LOGIN = isExternalSSOLoginIp;

        // The protocol flag is stored as the string "true" or "false", because every value goes
        // through the string-based addOrModify.
        saveSSOAuthLoginAddressToSP(moaPackageName, ssoAuthLoginIp, ssoAuthLoginPort, isHttpsProtocol);
    }

    /**
     * 通过帐号和密码登录业务服务器
     * 
     * @param userID 帐号
     * @param strPsw 密码
     */
    public void loginByUserAndPsw(String userID, String strPsw)
    {
        Log.i(TAG, "loginByUserAndPsw...");

        // Encrypts the account and password together into the token sent to the server.
        String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);

        // Resetting both flags sends this login to the ordinary endpoint and restores full success
        // handling (app-to-app return and EMM download), even after an earlier global or
        // token-refresh login.
        APP_GET_TOKEN_EXPIRING_LOGIN = false;
        GLOBALARRAY_LOGIN = false;
        saveUserInfoToSP(userID);
        login(userID, eToken, LOGIN_TYPE_USERNAME_PSW, "");
    }

    /**
     * 通过帐号和密码登录业务服务器，带multipleOrgId
     * @param mContext
     * @param userID
     * @param strPsw
     * @param multipleOrgId 传递到服务端的组织ID，保存在SP文件中
     */
    public void loginByUserAndPswAndMultleOrgId(Context mContext,String userID, String strPsw , String multipleOrgId)
    {
        Log.i(TAG, "loginByUserAndPswAndMultleOrgId...");

        // Replaces the instance context, so later Activity checks, dialogs and finish() calls act
        // on this context.
        context = mContext;

        APP_GET_TOKEN_EXPIRING_LOGIN = false;
        GLOBALARRAY_LOGIN = false;

        IS_MULTE_ORGID = true;

        Log.i("MON", "The MOA storing in domainMonId is " + multipleOrgId);
        saveUserInfoToSP(userID);

        // Stores the org id so that a later loginByCryptoPassword can send it again once
        // IS_MULTE_ORGID is set.
        sharedUtil.addOrModify("domainMonId","MON",multipleOrgId);

        String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);
        login(userID, eToken, LOGIN_TYPE_USERNAME_PSW, multipleOrgId);
    }

	/**
     * 通过帐号和密码登录业务服务器
     * 
     * @param userID 全网云专属账号
     * @param strPsw 全网云专属密码
     */
    private void globalArrayLoginByUserAndPsw(String userID, String strPsw,String multipleOrgId)
    {
        Log.i(TAG, "globalArrayLoginByUserAndPsw...");

        String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);
        login(userID, eToken, LOGIN_TYPE_USERNAME_PSW, multipleOrgId);
    }

    /**
     * 全网云登录
     * @param context Context
     * @param userID 账号
     * @param strPsw 密码
     * @param accessCode 接入码
     */
    public void globalAccessLoginByUserAndPsw(Context context, String userID, String strPsw, String accessCode)
    {
        Log.i(TAG, "globalAccessLoginByUserAndPsw...");
        String isFirstLogin = "0";
        String requestDomainUrl = "";

        this.context = context;
        this.accessCode = accessCode;

        APP_GET_TOKEN_EXPIRING_LOGIN = false;

        GLOBALARRAY_LOGIN = true;

        String lastUpdateTimeString = initGetDomainConfigTime;
        saveUserInfoToSP(userID);
        Log.i(TAG, "accessCode = " + accessCode);

        try
        {
            // If the read throws, the value falls back to "0", so the code takes the first-login
            // path and rebuilds the regional list.
            isFirstLogin = sharedUtil.getString("domainAP", "isFirstLogin", "0");
        }
        catch (Exception e)
        {
            isFirstLogin = "0";
            Log.i(TAG, "read domainAp Error,,");
            e.printStackTrace();
        }

        // The full rebuild runs when nothing is stored yet or when this is the first global login
        // in the process. For example, a second call in the same process with "1" stored and
        // IS_UPDATE_SP false takes the local lookup path instead.
        if (isFirstLogin.equals("0") || IS_UPDATE_SP)
        {
            IS_UPDATE_SP = false;
            // Marked "1" before the lookup runs, so later processes use the local lookup path by
            // default.
            sharedUtil.addOrModify("domainAP", "isFirstLogin", "1");

            initLocalRegionalList();

            requestDomainUrl = matchCurrentRegionalAccessURL(accessCode, lastUpdateTimeString);
        }
        else
        {

            requestDomainUrl = getLocalMatchCurrentRegionalAccessURL(accessCode);
        }

        globalArrayLoginByUserAndPsw(userID, strPsw,"");

        requestDomainList(accessCode, requestDomainUrl, lastUpdateTimeString);
    }

    // 全网云登录，带multipleOrgId
    public void globalAccessLoginByUserAndPswAultipleOrgId(Context context, String userID, String strPsw, String accessCode, String multipleOrgId)
    {
        Log.i(TAG, "globalAccessLoginByUserAndPswAultipleOrgId...");
        String isFirstLogin = "0";
        String requestDomainUrl = "";

        this.context = context;
        this.accessCode = accessCode;

        APP_GET_TOKEN_EXPIRING_LOGIN = false;

        GLOBALARRAY_LOGIN = true;

        String lastUpdateTimeString = initGetDomainConfigTime;
        Log.i(TAG, "accessCode = " + accessCode);

        IS_MULTE_ORGID = true;

        saveUserInfoToSP(userID);
        // Stored before the login request is built, so a crypto-password login that follows can
        // find it.
        sharedUtil.addOrModify("domainMonId","MON",multipleOrgId);

        try
        {
            isFirstLogin = sharedUtil.getString("domainAP", "isFirstLogin", "0");
        }
        catch (Exception e)
        {
            isFirstLogin = "0";
            Log.i(TAG, "read domainAp Error,,");
            e.printStackTrace();
        }

        if (isFirstLogin.equals("0") || IS_UPDATE_SP)
        {
            IS_UPDATE_SP = false;
            sharedUtil.addOrModify("domainAP", "isFirstLogin", "1");

            initLocalRegionalList();

            requestDomainUrl = matchCurrentRegionalAccessURL(accessCode, lastUpdateTimeString);
        }
        else
        {

            requestDomainUrl = getLocalMatchCurrentRegionalAccessURL(accessCode);
        }

        // Unlike globalAccessLoginByUserAndPsw, this variant passes the stored lastUpdateTime to
        // requestDomainList. It falls back to initGetDomainConfigTime only when nothing is stored.
        String lastUpdateTime = sharedUtil.getString("domainAP", "lastUpdateTime", lastUpdateTimeString);

        globalArrayLoginByUserAndPsw(userID, strPsw,multipleOrgId);

        requestDomainList(accessCode, requestDomainUrl, lastUpdateTime);

    }

    /**
     * 通过证书密码登录业务服务器
     */
    public void loginByCryptoPassword()
    {

        String multipleOrgId = "";
        SSOAuthResultData objLocalData = readAuthData();

        // With no stored result, the user is sent back to a full login and no callback is invoked.
        if (objLocalData == null)
        {
            Log.w(TAG, "local SSOAuthResultData is null need loginByMOA...");

            // 重新登录
            new SSOAuthCheckManager(context).needLoginByMOA();

            return;
        }

        Log.i(TAG, "authToken loginByCryptoPassword...");

        // Uses the same encryption routine as a password login, applied to the stored user id and
        // crypto password.
        String strDesAccPsw = Encrypt.EncryptEmployeeNoAndPasword(objLocalData.getUserId(),
            objLocalData.getCryptoPassword());
        // 读取保存的multipleOrgId
        if (IS_MULTE_ORGID)
        {
			try
            {
               // A failed read leaves multipleOrgId empty, so the login proceeds without an org
               // id.
               multipleOrgId = sharedUtil.getString("domainMonId", "MON", "");
            }
			catch (Exception e)
			{
              Log.i(TAG, "loginByCryptoPwd error...");
			}
		}

        login(objLocalData.getUserId(), strDesAccPsw, LOGIN_TYPE_CRYPTO_PASSWORD, multipleOrgId);
    }

    /**
     * 本地token过期重新登录按照回调结果返回
     */
    public void localTokenExpiringLoginByCryptoPassword(SSOAuthLoginCallBack loginCallBack)
    {
        // Set before the login starts, so the success handler only saves the result and calls this
        // callback. It stays true until a password login resets it.
        APP_GET_TOKEN_EXPIRING_LOGIN = true;
        this.authLoginCallBack = loginCallBack;

        loginByCryptoPassword();

    }

    /**
     * Checks that the MOA app is installed, then sends the request to the global or the ordinary
     * endpoint. An exception while building the request is printed and swallowed, so no callback
     * fires.
     */
    public void login(String userID, String eToken, String loginFlag, String multipleOrgId)
    {
        if (hasMOAInstalled())
        {

            Log.d(TAG, "login SSOAuthLoginManager.GLOBALARRAY_LOGIN is " + GLOBALARRAY_LOGIN);

            try
            {

                if (GLOBALARRAY_LOGIN)
                {
                    globalArrayAuthLogin(userID, eToken, loginFlag, multipleOrgId);
                }
                else
                {
                    authLogin(userID, eToken, loginFlag, multipleOrgId);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            Log.w(TAG, "login onMOANotInstalled...");
            authLoginCallBack.onMOANotInstalled();
        }
    }

    /**
     * Sends the ordinary login request. Its handler either hands off to device registration,
     * finishes the login, or maps the failure onto the caller's callback.
     */
    private void authLogin(final String userID, String eToken, String loginFlag, String multipleOrgId)
    {

        SSOAppService ssoAppService = new SSOAppService(context);
        BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> loginResponseHandler =
            new BaseAsyncHttpResponseHandler<SSOLoginHttpResponse>(isShowDialogFlag)
            {

                @Override
                public void onSuccessTrans(SSOLoginHttpResponse responseModelVO)
                {
                    super.onSuccessTrans(responseModelVO);
                    Log.i(TAG, "authLogin onSuccessTrans...");

                    // When registration is needed, the outcome is reported later through
                    // authDeviceCallBack, not from this handler. Mode "0" marks the first attempt.
                    if (responseModelVO.needReg())
                    {
                        Log.i(TAG, "authLogin onSuccessTrans,  needReg");
                        authDeviceManager.authDevice(userID, "0",
                            responseModelVO);
                    }
                    else
                    {
                        if (!APP_GET_TOKEN_EXPIRING_LOGIN)
                        {
                            onAuthLoginSucess(userID, responseModelVO);
                        }
                        else
                        {
                            saveSSOAuthResultData(userID, responseModelVO);
                            authLoginCallBack.onLoginSuccess();
                        }

                    }
                }

                @Override
                public void onFailureTrans(SSOLoginHttpResponse responseModelVO)
                {
                    super.onFailureTrans(responseModelVO);
                    Log.w(TAG, "authLogin onFailureTrans...");

                    // A failure with no response body is reported with the generic SSO error code
                    // and message.
                    if (responseModelVO == null)
                    {
                        Log.w(TAG, "SSOLoginHttpResponse is null");
                        String strCode = resourceUtil.getResourceString("error_sso_common_code");
                        String strMsg = resourceUtil.getResourceString("error_sso_common_msg");
                        authLoginCallBack.onLoginFail(strCode, strMsg);

                        return;
                    }

                    authLoginCallBack.onLoginFail(responseModelVO.getRC(), responseModelVO.getRM());

                }

                // Routes HTTP-level errors to the caller's onHttpError, passing the code and
                // message but not the title.
                public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg)
                {

                    Log.w(TAG, "authLogin onHttpError...");
                    authLoginCallBack.onHttpError(strCode, strMsg);
                }

            };

        // Unlike globalArrayLogin, this service call takes the org id as its last argument, after
        // the handler.
        ssoAppService.login(eToken, appId, loginFlag, loginResponseHandler,multipleOrgId);
    }

    /**
     * Same handling as authLogin, but the request goes to the global endpoint. The org id is
     * passed before the handler.
     */
    private void globalArrayAuthLogin(final String userID, String eToken, String loginFlag, String multipleOrgId)
    {

        SSOAppService ssoAppService = new SSOAppService(context);
        BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> loginResponseHandler =
            new BaseAsyncHttpResponseHandler<SSOLoginHttpResponse>(isShowDialogFlag)
            {

                @Override
                public void onSuccessTrans(SSOLoginHttpResponse responseModelVO)
                {
                    super.onSuccessTrans(responseModelVO);
                    Log.i(TAG, "globalArrayAuthLogin onSuccessTrans...");

                    if (responseModelVO.needReg())
                    {
                        Log.i(TAG, "globalArrayAuthLogin onSuccessTrans,  needReg");
                        authDeviceManager.authDevice(userID, "0",
                            responseModelVO);
                    }
                    else
                    {
                        if (!APP_GET_TOKEN_EXPIRING_LOGIN)
                        {
                            onAuthLoginSucess(userID, responseModelVO);
                        }
                        else
                        {
                            Log.i(TAG, "globalArrayAuthLogin onSuccessTrans,  needReg");
                            saveSSOAuthResultData(userID, responseModelVO);
                            authLoginCallBack.onLoginSuccess();
                        }

                    }
                }

                @Override
                public void onFailureTrans(SSOLoginHttpResponse responseModelVO)
                {
                    super.onFailureTrans(responseModelVO);
                    Log.w(TAG, "globalArrayAuthLogin onFailureTrans...");

                    if (responseModelVO == null)
                    {
                        Log.w(TAG, "SSOLoginHttpResponse is null");
                        String strCode = resourceUtil.getResourceString("error_sso_common_code");
                        String strMsg = resourceUtil.getResourceString("error_sso_common_msg");
                        authLoginCallBack.onLoginFail(strCode, strMsg);

                        return;
                    }

                    authLoginCallBack.onLoginFail(responseModelVO.getRC(), responseModelVO.getRM());

                }

                public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg)
                {

                    Log.w(TAG, "globalArrayAuthLogin onHttpError...");
                    authLoginCallBack.onHttpError(strCode, strMsg);
                }

            };

        ssoAppService.globalArrayLogin(eToken, appId, loginFlag, multipleOrgId, loginResponseHandler);
    }

    /**
     * Saves the result first, so that getToken in downloadEMMConfig is called after the new result
     * is stored. The EMM download runs in every branch, including the backToApp branch that
     * finishes the Activity.
     */
    protected void onAuthLoginSucess(String userID, SSOLoginHttpResponse responseModelVO)
    {
        saveSSOAuthResultData(userID, responseModelVO);

        if (null != appToAppData)
        {
            Log.i(TAG, "authLogin onSuccessTrans,  backToApp");

            String moaPackageName = SSOAuthConfig.getMoaPackageName();

            // The callback fires only when this app is the MOA package and the request came from
            // itself. Every other caller is relaunched through backToApp, and the login callback
            // is not invoked.
            if (context.getPackageName().equals(moaPackageName)
                && appToAppData.getSrcPackageName().equals(appToAppData.getTargetPackageName()))
            {
                Log.i(TAG, "authLogin onSuccessTrans,  back to moaself...");
                authLoginCallBack.onLoginSuccess();

            }
            else
            {
                Log.i(TAG, "authLogin onSuccessTrans,  back to thirdparty app...");

                backToApp();
            }

        }
        else
        {
            Log.i(TAG, "the forward appToAppData is null, "
                + "authLogin onSuccessTrans,  call authLoginCallBack onLoginSuccess");
            authLoginCallBack.onLoginSuccess();
        }

        // 下载 emm 配置
        downloadEMMConfig();

    }

    /**
     * 下载 EMM 管理相关配置
     */
    protected void downloadEMMConfig()
    {

        boolean serverHttpsFlag = false;
        String authServerIp = "";
        String authServerPort = "";

        try
        {
            // Only this exact combination uses the saved standalone address: not global, not test,
            // but external. For example, with external and test both true, the code falls through
            // to the global-domain branch.
            if (!GLOBALARRAY_LOGIN && !IS_TEST_ENVIRONMENT && IS_EXTERNAL_ADDRESS_LOGIN)
            { // 0.独立部署

                Log.i(TAG, "downloadEMMConfig external_login address ...");

                SecurityAuthUtils sa = new SecurityAuthUtils(context);
                authServerIp = sa.getSSOAuthLoginIp();
                authServerPort = sa.getSSOAuthLoginPort();
                serverHttpsFlag = sa.getSSOAuthLoginProtocolFlag();

            }
            else if (!GLOBALARRAY_LOGIN && IS_TEST_ENVIRONMENT && !IS_EXTERNAL_ADDRESS_LOGIN)
            { // 1.普通企业版 configxml登录测试

                Log.i(TAG, "downloadEMMConfig configxml_login address ...");
                serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
                authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
                authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());

            }
            else
            { // 2.sp文件中全网云登录地址

                Log.i(TAG, "downloadEMMConfig globalarray_login address ...");
                // This branch always uses plain HTTP. When nothing is stored, it falls back to the
                // default host and port 80.
                serverHttpsFlag = false;
                authServerIp =
                    SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI", "currentDomainSI",
                        "mdm.example");
                authServerPort =
                    SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI", "currentDomainPort", "80");

            }

            EMMConfigManager emmConfigManager = new EMMConfigManager(context);
            emmConfigManager.downloadConfig(getToken(), serverHttpsFlag, authServerIp, authServerPort);

        }
        catch (Exception e)
        {
            Log.w(TAG, "downloadEMMConfig error", e);
        }

    }

    private void addRegNewDevice(String strAcc, SSOLoginHttpResponse loginHttpResponse)
    {

        // Mode "1" is the retry chosen from the device dialog. The original login response is
        // reused, not fetched again.
        authDeviceManager.authDevice(strAcc, "1", loginHttpResponse);

    }

    private void backToApp()
    {

        if (null != appToAppData)
        {
            // Builds a reply addressed back to the app that started the login, by swapping its
            // source package into the target field.
            SSOAppToAppData objSSOAppToAppData = new SSOAppToAppData();

            objSSOAppToAppData.setAction("checkVersion");
            objSSOAppToAppData.setSrcPackageName(context.getPackageName());
            objSSOAppToAppData.setTargetPackageName(appToAppData.getSrcPackageName());
            objSSOAppToAppData.setMethodString("backToApp");

            Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(objSSOAppToAppData.getTargetPackageName());

            // If the source app has no launch intent, nothing is started, but the current Activity
            // is still finished below.
            if (null != launchIntent)
            {
                launchIntent.putExtra("appToAppData", objSSOAppToAppData);

                context.startActivity(launchIntent);
            }

            if (context instanceof Activity)
            {
                ((Activity)context).finish();
            }

        }

    }

    /**
     * 保存用户登录的信息到sp中，为MOA的登录界面提供支撑
     * 
     * @param userId 用户名
     */
    private void saveUserInfoToSP(String userId)
    {
        // The user id is stored as the key with an empty value. Each distinct user adds one entry,
        // and the same user again overwrites their own entry.
        sharedUtil.addOrModify("userInfoSP", userId, "");
    }

    /**
     * 保存独立部署的sso认证登陆地址到sp文件中
     * 
     * @param moaPackageName 独立部署MOA版本包名
     * @param ip 独立部署MOA版本server的IP
     * @param port 独立部署MOA版本server的port
     * @param protocolFlag 独立部署MOA的server协议标签
     */
    private void saveSSOAuthLoginAddressToSP(String moaPackageName, String ip, String port, boolean protocolFlag)
    {
        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoAuthLoginMoaPN", moaPackageName);

        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoAuthLoginIp", ip);

        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoAuthLoginPort", port);

        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoLoginisHttpsProtocol", String.valueOf(protocolFlag));
    }

    /**
     * 用浏览器打开链接
     * 
     * @param url url
     */
    private void openBrowser(String url)
    {
        // A null URL returns before finish(), so the current Activity stays open.
        if (url == null)
        {
            Log.w(TAG, "url is null !");
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);

        // Finishing the Activity ends the login screen once the browser has opened the URL.
        if (context instanceof Activity)
        {
            ((Activity)context).finish();
        }
    }

}
