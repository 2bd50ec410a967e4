/*
 * Runs the single sign-on check for a client app and, when no usable session exists, hands the
 * user to the MOA app to log in. check() confirms MOA is installed and reads stored auth data on a
 * worker thread. It then does one of three things: validates a fresh token with the server,
 * re-logs in by crypto password when the token is expiring, or falls back to needLoginByMOA.
 * Results go to the SSOAuthCheckCallBack given at construction, and onAuthSuccess records a
 * first-run flag and the app version in shared preferences. Handing off to MOA tries an explicit
 * launcher activity first and a broadcast second.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthTokenExpiringLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.util.SecurityAuthUtils;

/**
 * 提供单点登录 check() 的入口
 */
public class SSOAuthCheckManager extends SSOAuthManager {
    private static final String TAG = SSOAuthCheckManager.class.getSimpleName();
    /**
     * Broadcast action used only by startActByBroadcast, the last fallback for reaching MOA.
     */
    private static final String APP_TO_MOA_BROADCAST_ACTION = "cn.com.talletia.emm.sso.receivers.applogin";
    /**
     * Appended to MOA's package name to form the implicit activity action in startActByIntent.
     */
    private static final String APP_TO_MOA_INTENT_ACTION_SUFFIX = ".sso";

    /**
     * Receives the results of check(). Most paths call it without a null check, so it must be set
     * before check() runs.
     */
    private SSOAuthCheckCallBack authCheckCallBack;
    /**
     * Built in initAuthAutoLoginManager. It does the crypto-password re-login when
     * AuthDataCheckTask finds an expiring token or authToken sees a server rejection.
     */
    private SSOAuthLoginManager authAutoLoginManager;
    private SSOAuthLoginCallBack authAutoLoginCallBack;
    /**
     * Int flag in the SSO share file. 0, which is also the value read when the key is absent,
     * means first run; setAppHasRun writes 1.
     */
    private static final String IS_APP_FIRST_RUN_KEY = "sso_app_first_run_flag";
    /**
     * Set by getTokenFromDisk on each call. Its re-login success path uses the method parameter,
     * not this field.
     */
    private SSOAuthTokenExpiringLoginCallBack tokenExpiringLoginCallBack;

    private String localToken = null;

    public SSOAuthCheckManager(Context context, String appId, SSOAuthCheckCallBack authCheckCallBack) {
        // Dialogs are shown by default with this form.
        this(context, appId, authCheckCallBack, true);
        this.context = context;
    }

    public SSOAuthCheckManager(Context context, String appId, SSOAuthCheckCallBack authCheckCallBack, boolean isShowDialogFlag) {
        super(context, appId, isShowDialogFlag);
        this.authCheckCallBack = authCheckCallBack;
        this.context = context;

        // Must follow the super call, because the auto-login manager is built with the inherited
        // isShowDialogFlag and forwards to the callback assigned above.
        initAuthAutoLoginManager(context, appId);
        // Persists the app id through sharedUtil under the name ssoAppID.
        sharedUtil.addOrModify("ssoAppID", "ssoAppID", appId);
    }

    public SSOAuthCheckManager(Context context) {
        // Leaves authCheckCallBack and authAutoLoginManager null, so check() and the
        // token-validation paths need one of the other constructors.
        super(context);
    }

    private void initAuthAutoLoginManager(Context context, String appId) {
        // Maps login results onto the check callback. MOA missing and HTTP errors are forwarded,
        // success finishes the check, and a failed login sends the user to MOA.
        authAutoLoginCallBack = new SSOAuthLoginCallBack() {
            @Override
            public void onMOANotInstalled() {
                Log.w(TAG, "authAutoLoginCallBack onMOANotInstalled to call authCheckCallBack");
                authCheckCallBack.onMOANotInstalled();
            }

            @Override
            public void onHttpError(String strCode, String strMsg) {
                Log.w(TAG, "authAutoLoginCallBack onHttpError to call authCheckCallBack");
                authCheckCallBack.onHttpError(strCode, strMsg);
            }

            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "authAutoLoginCallBack onLoginSuccess to call authCheckCallBack onAuthSuccess");
                onAuthSuccess();
            }

            @Override
            public void onLoginFail(String strCode, String strMsg) {
                Log.w(TAG, "authAutoLoginCallBack onLoginFail to call needLoginByMOA");
                needLoginByMOA();
            }
        };
        // Receives a null second argument and the inherited isShowDialogFlag.
        authAutoLoginManager = new SSOAuthLoginManager(context, null, appId, authAutoLoginCallBack, isShowDialogFlag);
    }

    /**
     * 启动检查程序；如果MOA存在，则打开MOA的检查程序；如果不存在，则提示用户，并直接退出
     */
    public void check() {
        // hasMOAInstalled is inherited. When it is false, the caller is told and onAppClosePre is
        // raised through onMOANotInstalled.
        if (hasMOAInstalled()) {
            checkAuthData();
        } else {
            onMOANotInstalled();
        }
    }

    /**
     * 返回 token 字符串
     */
    public String getTokenObject(Context mContext) {
        // A one-slot array lets the anonymous callback write a result that the enclosing method
        // can read.
        final Object[] objs = new Object[1];
        getTokenFromDisk(mContext, new SSOAuthTokenExpiringLoginCallBack() {
            @Override
            public void loginByCryptoPasswordSuccess(String loginSuccessToken) {
                objs[0] = loginSuccessToken;
            }
        });
        // Only a callback run before getTokenFromDisk returns fills the slot, as on the
        // not-expiring path. Otherwise objs[0] stays null and String.valueOf returns the text
        // "null".
        return String.valueOf(objs[0]);
    }

    private void getTokenFromDisk(final Context mContext, final SSOAuthTokenExpiringLoginCallBack tokenExpiringLoginCallBack) {
        this.tokenExpiringLoginCallBack = tokenExpiringLoginCallBack;

        SSOAuthDataFileManager ssoAuthDataFileManager = new SSOAuthDataFileManager(mContext);
        // Reads synchronously on the calling thread, unlike check(), which reads inside an
        // AsyncTask.
        SSOAuthResultData ssoAuthResultData = ssoAuthDataFileManager.readAuthDataFromFile();

        if (ssoAuthResultData != null) {
            if (!ssoAuthResultData.isExpiring()) {
                Log.i(TAG, "token is not Expiring");
                tokenExpiringLoginCallBack.loginByCryptoPasswordSuccess(ssoAuthResultData.getToken());
            } else {
                Log.i(TAG, "token expiring...relogin...start");
                // A separate login manager built from the context alone, not authAutoLoginManager.
                SSOAuthLoginManager loginManager = new SSOAuthLoginManager(mContext);

                ResourceUtil rUtil = new ResourceUtil(mContext);
                loginManager.localTokenExpiringLoginByCryptoPassword(new SSOAuthLoginCallBack() {
                    @Override
                    public void onHttpError(String strCode, String strMsg) {
                        Log.e(TAG, "getToken login by crypto onHttpError." +
                                "strCode = " + strCode + " strMsg = " + strMsg);
                        needLoginByMOA();
                    }

                    @Override
                    public void onMOANotInstalled() {
                        Log.e(TAG, "login by crypto MOA not installed...");
                        // Calls the check callback directly, so this path raises no onAppClosePre.
                        authCheckCallBack.onMOANotInstalled();
                    }

                    @Override
                    public void onLoginSuccess() {
                        Log.i(TAG, "get token.token expiring relogin succ...");
                        SSOAuthDataFileManager fileManager = new SSOAuthDataFileManager(mContext);
                        // Reads the file again after re-login to get the token. Null data sends
                        // the user to MOA instead.
                        SSOAuthResultData data = fileManager.readAuthDataFromFile();
                        if (data != null) {
                            tokenExpiringLoginCallBack.loginByCryptoPasswordSuccess(data.getToken());
                        } else {
                            Log.e(TAG, "get token.token expiring relogin succ, but token is null...");
                            needLoginByMOA();
                        }
                    }

                    @Override
                    public void onLoginFail(String strCode, String strMsg) {
                        Log.e(TAG, "login by crypto onLoginFail." +
                                "strCode = " + strCode + "strMsg = " + strMsg);
                        needLoginByMOA();
                    }
                });
            }
        } else {
            // With no stored auth data the user goes straight to MOA login and the token callback
            // is never called.
            needLoginByMOA();
        }
    }

    /**
     * Unlike the inner login callbacks, which only forward onMOANotInstalled, this also raises
     * onAppClosePre.
     */
    protected void onMOANotInstalled() {
        authCheckCallBack.onMOANotInstalled();
        finishApp();
    }

    /**
     * Reads stored auth data off the main thread. On the main thread it then chooses between
     * server validation, crypto-password re-login and MOA login.
     */
    private class AuthDataCheckTask extends AsyncTask<String, Integer, SSOAuthResultData> {

        @Override
        protected SSOAuthResultData doInBackground(String... params) {
            // readAuthData is inherited. A null result sends the flow to needLoginByMOA.
            return readAuthData();
        }

        protected void onPostExecute(SSOAuthResultData authData) {
            if (authData != null) {
                boolean isExpiring = authData.isExpiring();
                if (!isExpiring) {
                    Log.d(TAG, "authToken is not Expiring, onAuthSuccess ...");
                    // A token that is not expiring is still checked with the server before success
                    // is reported.
                    authToken(authData);
                } else {
                    Log.d(TAG, "authToken token is Expiring, auto loginByCryptoPassword ...");
                    // Unlike the callback built in initAuthAutoLoginManager, this one sends the
                    // user to MOA on HTTP errors instead of forwarding them.
                    authAutoLoginManager.localTokenExpiringLoginByCryptoPassword(new SSOAuthLoginCallBack() {
                        @Override
                        public void onMOANotInstalled() {
                            Log.e(TAG, "authToken login by crypto MOA not installed...");
                            authCheckCallBack.onMOANotInstalled();
                        }

                        @Override
                        public void onLoginSuccess() {
                            Log.i(TAG, "authToken login by crypto Success...");
                            onAuthSuccess();
                        }

                        @Override
                        public void onLoginFail(String strCode, String strMsg) {
                            Log.e(TAG, "authToken login by crypto onLoginFail. " +
                                    "strCode = " + strCode + "strMsg = " + strMsg);
                            needLoginByMOA();
                        }

                        @Override
                        public void onHttpError(String strCode, String strMsg) {
                            Log.e(TAG, "authToken login by crypto onHttpError. strCode = " + strCode + " strMsg = " + strMsg);
                            needLoginByMOA();
                        }
                    });
                }
            } else {
                Log.d(TAG, "needLoginByMOA...");
                needLoginByMOA();
            }

        }
    }

    protected void checkAuthData() {
        Log.i(TAG, "authToken start sso check()....");
        // doInBackground ignores the string argument. AsyncTask.execute must be called from the
        // main thread.
        new AuthDataCheckTask().execute("");
    }

    /**
     * Validates the stored user id and token for this appId with the server. On rejection it tries
     * one crypto-password re-login before falling back to MOA.
     */
    private void authToken(final SSOAuthResultData result) {
        SSOAppService ssoAppService = new SSOAppService(context);

        BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> responseHandler = new BaseAsyncHttpResponseHandler<SSOTokenHttpResponse>(
                isShowDialogFlag) {

            @Override
            public void onSuccessTrans(SSOTokenHttpResponse responseModelVO) {
                super.onSuccessTrans(responseModelVO);
                Log.i(TAG, "authToken onAuthSuccess...");
                SSOAuthCheckManager.this.onAuthSuccess();
            }

            @Override
            public void onFailureTrans(SSOTokenHttpResponse responseModelVO) {
                super.onFailureTrans(responseModelVO);

                if (responseModelVO == null) {
                    Log.w(TAG, "authToken SSOTokenHttpResponse is null");
                    // A null failure body ends the flow here without raising any callback.
                    return;
                }
                // The caller is told of the rejection before the re-login starts, so it may
                // receive onAuthFailureTrans followed by onAuthSuccess.
                authCheckCallBack.onAuthFailureTrans();

                Log.i(TAG, "authToken error, auto login By CryptoPassword ...");
                authAutoLoginManager.localTokenExpiringLoginByCryptoPassword(new SSOAuthLoginCallBack() {
                    @Override
                    public void onMOANotInstalled() {
                        Log.e(TAG, "login by crypto MOA not installed...");
                        authCheckCallBack.onMOANotInstalled();
                    }

                    @Override
                    public void onLoginSuccess() {
                        Log.i(TAG, "login by crypto Success...");
                        SSOAuthCheckManager.this.onAuthSuccess();
                    }

                    @Override
                    public void onLoginFail(String strCode, String strMsg) {
                        Log.e(TAG, "login by crypto onLoginFail." +
                                "strCode = " + strCode + "strMsg = " + strMsg);
                        needLoginByMOA();
                    }

                    @Override
                    public void onHttpError(String strCode, String strMsg) {
                        Log.e(TAG, "login by crypto onHttpError." +
                                "strCode = " + strCode + " strMsg = " + strMsg);
                        needLoginByMOA();
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                Log.d(TAG, "authToken has http error...");
                // Transport failures are passed on without a retry or MOA fallback.
                authCheckCallBack.onFailure(responseString);
            }

            // Has no @Override, so it only takes effect if the base handler declares this exact
            // signature. It forwards the code and message and drops the title.
            public void onPopUpHttpErrorDialogPre(String errorTitle, String errorCode, String errorMessage) {
                Log.d(TAG, "authToken onHttpError ...");
                authCheckCallBack.onHttpError(errorCode, errorMessage);
            }
        };
        ssoAppService.token(result.getUserId(), result.getToken(), appId, responseHandler);
    }

    /**
     * 用于AppCenter中APP和WebAPP的单点登录
     */
    public void authAppCenterWebAppToken(final SSOAuthResultData result, String appcenterAppId) {
        SSOAppService ssoAppService = new SSOAppService(context);

        // Validates the token against another app id. Every handler below only logs, so no result
        // reaches authCheckCallBack and onAuthSuccess is not called.
        BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> responseHandler = new BaseAsyncHttpResponseHandler<SSOTokenHttpResponse>(
                isShowDialogFlag) {

            @Override
            public void onSuccessTrans(SSOTokenHttpResponse responseModelVO) {
                super.onSuccessTrans(responseModelVO);
                Log.i(TAG, "authAppCenterWebAppToken onAuthSuccess...");
            }

            @Override
            public void onFailureTrans(SSOTokenHttpResponse responseModelVO) {
                super.onFailureTrans(responseModelVO);
                Log.i(TAG, "authAppCenterWebAppToken error onFailureTrans ...");
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                Log.d(TAG, "authAppCenterWebAppToken has http error...");
            }

            public void onPopUpHttpErrorDialogPre(String errorTitle, String errorCode, String errorMessage) {
                Log.d(TAG, "authAppCenterWebAppToken onHttpError ...");
            }
        };
        ssoAppService.token(result.getUserId(), result.getToken(), appcenterAppId, responseHandler);

    }

    protected void onAuthSuccess() {
        // Marks the app as run and caches its version before the caller is notified.
        setAppHasRun();

        // Both outcomes of the inherited ifUseGestureLock call the same callback.
        if (ifUseGestureLock()) {
            authCheckCallBack.onAuthSuccess();
        } else {
            authCheckCallBack.onAuthSuccess();
        }
    }

    public void needLoginByMOA() {
        //启动MOA登陆
        appToMOALogin();
    }

    private void finishApp() {
        // The null check lets the context-only constructor reach this path without a
        // NullPointerException.
        if (authCheckCallBack != null) {
            authCheckCallBack.onAppClosePre();
        }
    }

    private boolean isAppFirstRun() {
        int iAppFirstRun = SharedPreferencesUtil.getInstance(context).getInt(SSOAuthConfig.getSsoShareFileName(),
                IS_APP_FIRST_RUN_KEY, 0);
        // An absent key reads as 0, so a flag that was never written counts as a first run.
        if (iAppFirstRun == 0) {
            return true;
        }
        return false;
    }

    private void setAppHasRun() {
        // Writes 1 every time; no code here resets it to 0.
        SharedPreferencesUtil.getInstance(context).addOrModifyInt(SSOAuthConfig.getSsoShareFileName(),
                IS_APP_FIRST_RUN_KEY, 1);
        saveAppVersionToCache();
    }

    public void saveAppVersionToCache() {
        SecurityAuthUtils sau = new SecurityAuthUtils(context);
        String currentAppVersion = sau.getAppVersion();
        // Uses the two-argument form, without the SSO share file name that the first-run flag
        // uses.
        SharedPreferencesUtil.getInstance(context).addOrModify("oldAppVersion", currentAppVersion);
    }

    public String getAppVersionFromCache() {
        String cacheVersion;
        String _tempCacheVer = "";

        try {
            cacheVersion = SharedPreferencesUtil.getInstance(context).getString("oldAppVersion", "");
            // An empty value and a failed read both return an empty string.
            if (!cacheVersion.equals("")) {
                _tempCacheVer = cacheVersion;
            }
        } catch (Exception e) {
            Log.i(TAG, "getVersionFromCache error...");
        }

        return _tempCacheVer;
    }

    /**
     * Returns true only when currentVer is strictly newer. Equal versions yield false, and so do
     * thrown exceptions, such as an empty cacheVer (which splits into one empty part) or a null
     * argument.
     */
    public boolean compareAppVersion(String cacheVer, String currentVer) {
        boolean _tempCurrentVerIsLargeCacheVer = false;
        Log.d(TAG, "cacheVer: " + cacheVer + ", currentVer: " + currentVer);
        try {
            String[] arrayLocalVer = cacheVer.split("\\.");
            String[] arrayCurrVer = currentVer.split("\\.");

            int iCacheVerNum = computeVersionNum(arrayLocalVer);
            int iCurrentVerNum = computeVersionNum(arrayCurrVer);
            Log.d(TAG, "iLocalVerNum: " + iCacheVerNum + ", iCurrentVerNum: " + iCurrentVerNum);
            // Example: a cache of 1.2.3 gives 1,020,300 and a current 1.10.0 gives 1,100,000, so
            // the result is true.
            _tempCurrentVerIsLargeCacheVer = iCurrentVerNum > iCacheVerNum;
        } catch (NumberFormatException e) {
            Log.w(TAG, "check new version NumberFormatException", e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.w(TAG, "check new version error", e);
            e.printStackTrace();
        }
        return _tempCurrentVerIsLargeCacheVer;
    }

    protected int computeVersionNum(String[] strVersionArray) {
        Integer computeNumber = new Integer(0);
        for (int i = 0; i < strVersionArray.length; i++) {
            if (i < 3) {
                String strTemp = strVersionArray[i];
                Integer iTemp = Integer.valueOf(strTemp);
                double dTemp = iTemp.intValue() * Math.pow(100, 3 - i);
                // The double-to-int cast saturates at Integer.MAX_VALUE, so any leading part above
                // 2147 gives that same value.
                int iPowTemp = (int) dTemp;
                computeNumber = computeNumber + iPowTemp;
            } else {
                break;
            }
        }
        return computeNumber;
    }

    /**
     * APP登录到MOA的入口函数
     */
    public void appToMOALogin() {
        // A new task is made on each call, because an AsyncTask instance can run only once. Any
        // exception from execute is printed and dropped.
        try {
            new AppToMOALoginTask().execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the MOA login activity in a worker thread, then closes this app. Uses AsyncTask.
     */
    private class AppToMOALoginTask extends AsyncTask<String, Integer, SSOAppToAppData> {

        @Override
        protected SSOAppToAppData doInBackground(String... params) {
            // Starts the activity from the worker thread. onPostExecute does not use the returned
            // data.
            return startMOALoginActivity();
        }

        /**
         * Runs on the main thread after every launch attempt, because the fallbacks catch their
         * own exceptions. It marks the app as run and raises onAppClosePre.
         */
        protected void onPostExecute(SSOAppToAppData appToAppData) {
            setAppHasRun();
            finishApp();
        }
    }

    /**
     * Builds the request for MOA: MOA's package as target, this app's package as source, action
     * login, the app id and a method name. The same data rides on the outgoing intent under
     * appToAppData.
     */
    public SSOAppToAppData startMOALoginActivity() {
        String moaPackageName = SSOAuthConfig.getMoaPackageName();

        Intent intent = new Intent();
        SSOAppToAppData appData = new SSOAppToAppData();
        appData.setTargetPackageName(moaPackageName);
        appData.setSrcPackageName(context.getPackageName());
        appData.setAction("login");
        appData.setAppId(appId);
        appData.setMethodString("startMOALoginActivity");
        intent.putExtra("appToAppData", appData);

        // Goes straight to the explicit-component launch; startActByIntent is not called here.
        startActByIntentForPackage(intent, appData);

        return appData;
    }

    /**
     * Launches MOA by the implicit action <MOA package>.sso, with FLAG_ACTIVITY_NEW_TASK so a
     * non-activity context can start it. If no activity matches, it falls back to the explicit
     * launcher component.
     */
    protected void startActByIntent(Intent intent, SSOAppToAppData appData) {
        try {
            String moaPackageName = SSOAuthConfig.getMoaPackageName();
            String strAction = moaPackageName + APP_TO_MOA_INTENT_ACTION_SUFFIX;
            intent.setAction(strAction);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "AppToMOALoginTask startActByIntent error", e);
            Log.w(TAG, "AppToMOALoginTask try to startActByIntentForPackage");
            startActByIntentForPackage(intent, appData);
        }
    }

    protected void startActByIntentForPackage(Intent intent, SSOAppToAppData appData) {
        context.getPackageManager();
        String moaPackageName = SSOAuthConfig.getMoaPackageName();
        String moaLauncherActvityName = SSOAuthConfig.getMoaLauncherActvityName();
        Log.i(TAG, "moaPackageName = " + moaPackageName + " moaLauncherActvityName = " + moaLauncherActvityName);
        try {
            // Source equals target when the caller is MOA itself. Both branches send the same
            // explicit intent to MOA's launcher activity and differ only in the log line.
            if (appData.getSrcPackageName().equals(appData.getTargetPackageName())) {
                // the caller is the MOA package itself
                Log.i(TAG, "SSO cannot be found, AppCenter try to SSO...");

                Intent mIntent = new Intent();
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setComponent(new ComponentName(moaPackageName, moaLauncherActvityName));
                mIntent.putExtra("appToAppData", appData);
                Log.i(TAG, "send SSO IntentForPackage:" + JsonUtil.toJson(appData));
                context.startActivity(mIntent);
            } else {
                Log.i(TAG, "SSO cannot be found, ThirdApp try to SSO...");

                Intent mIntent = new Intent();
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setComponent(new ComponentName(moaPackageName, moaLauncherActvityName));
                mIntent.putExtra("appToAppData", appData);
                Log.i(TAG, "send SSO IntentForPackage:" + JsonUtil.toJson(appData));
                context.startActivity(mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "AppToMOALoginTask startActByIntentForPackage error", e);
            Log.w(TAG, "AppToMOALoginTask try to startActByBroadcast");
            // Any failure, including a missing activity, retries by broadcast with the original
            // intent, which still carries appToAppData.
            startActByBroadcast(intent, appData);
        }
    }

    protected void startActByBroadcast(Intent intent, SSOAppToAppData appData) {
        // Reuses the caller's intent, so its appToAppData extra travels with the broadcast.
        intent.setAction(APP_TO_MOA_BROADCAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // setFlags replaces all earlier flags, including any FLAG_ACTIVITY_NEW_TASK. Both SDK
            // branches set the same flag, which lets the broadcast reach packages in the stopped
            // state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        } else {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        Log.i(TAG, "send SSO Broadcast:" + JsonUtil.toJson(appData));
        try {
            // A failed send is only printed, and nothing is reported back to the caller.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 这个API是用于切换MOA和SSO Server连接地址，参数保存到本地配置中。
     *
     * @param appPackageName MoA应用包名
     * @param ssoAuthCheckIp 服务器 IP
     * @param ssoAuthCheckPort 服务器 Port
     * @param isHttpsProtocol 是否使用 https 传输。 true：使用；false：不使用
     * @param isExternalSSOLoginIp 是否使用外部传入的登录地址
     */
    public void setSSOAuthCheckAddress(String appPackageName, String ssoAuthCheckIp, String ssoAuthCheckPort,
                                       boolean isHttpsProtocol, boolean isExternalSSOLoginIp) {
        // A static flag, so it applies to every SSOAuthLoginManager in the process, not only to
        // this instance.
        SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN = isExternalSSOLoginIp;
        saveSSOAuthCheckAddressToSP(appPackageName, ssoAuthCheckIp, ssoAuthCheckPort, isHttpsProtocol);
    }

    private void saveSSOAuthCheckAddressToSP(String appPackageName, String ip, String port, boolean protocolFlag) {
        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoAuthLoginMoaPN", appPackageName);
        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoAuthLoginIp", ip);
        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoAuthLoginPort", port);
        // The boolean is stored as the text true or false.
        sharedUtil.addOrModify("ssoAuthLoginAddressSP", "ssoLoginisHttpsProtocol", String.valueOf(protocolFlag));
    }
}
