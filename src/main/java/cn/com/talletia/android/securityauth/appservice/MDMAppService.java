/*
 * Builds and posts asynchronous device-management requests: a deprecated activation check, a login
 * that reports activation status, and feedback on executed commands, plus a phone-number lookup.
 * Each request method first resolves an HTTPS flag, host and port, then fills a request object and
 * hands it with the caller's handler to HttpManager.post. The address comes either from the static
 * SSO login flags with config or stored preferences, or from the MDM server settings. Results
 * arrive only through the handler, never as return values, and the Context given at construction
 * is the only shared state.
 */
package cn.com.talletia.android.securityauth.appservice;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.com.talletia.android.common.util.DeviceUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.config.MDMIPPortConfig;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.MDMCheckDeviceHttpRequest;
import cn.com.talletia.android.securityauth.http.MDMCheckDeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.MDMCommandOperateFeedbackHttpResponse;
import cn.com.talletia.android.securityauth.http.MDMCommandOperateResultFeedbackHttpRequest;
import cn.com.talletia.android.securityauth.http.MDMLoginHttpRequest;
import cn.com.talletia.android.securityauth.http.MDMLoginHttpResponse;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;
import cn.com.talletia.android.securityauth.manager.SSOAuthManager;
import cn.com.talletia.android.securityauth.model.MDMAppCommandOperateResult;
import cn.com.talletia.android.securityauth.util.SecurityAuthUtils;

import java.util.List;

/**
 * MDM应用层服务对象
 */
public class MDMAppService {
    /**
     * 应用TAG字符串
     */
    private static final String TAG = MDMAppService.class.getSimpleName();

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 构造函数
     * 
     * @param context
     *            Context 传入的Context对象
     */
    public MDMAppService(Context context)
    {
        // Kept for the object's lifetime and passed to every request, helper and system-service
        // lookup made by this class.
        this.context = context;
    }

    /**
     * 使用SSO令牌登录后，检测设备的SSO客户端激活状态，激活后才允许登录操作，未激活用户需要确认是否激活，如放弃登录则直接退出应用.
     * 
     * @param deviceId
     *            String 设备的唯一标识，用于标识该设备
     * @param mdmResponseHandler
     *            BaseAsyncHttpResponseHandler 请求返回的委托对象
     */
    @Deprecated
    public void checkDeviceStatusLogin(String deviceId,
            BaseAsyncHttpResponseHandler<MDMCheckDeviceHttpResponse> mdmResponseHandler)
    {
        /**
         * 服务器地址、端口及协议
         */
        boolean serverHttpsFlag = false;
        String authServerIp = "";
        String authServerPort = "";
        // The branch depends only on static flags read at call time: test mode with global-array
        // login off uses the configured auth server, and production with external-address login on
        // uses the stored external settings. Every other combination, including any with
        // GLOBALARRAY_LOGIN true, falls back to the saved current domain. Unlike the SSOAppService
        // variants, this first branch ignores IS_EXTERNAL_ADDRESS_LOGIN.
        if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN) && (true == SSOAuthLoginManager.IS_TEST_ENVIRONMENT))
        {
            serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
            authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
            authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());
        }
        else if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN) &&
                (false == SSOAuthLoginManager.IS_TEST_ENVIRONMENT) &&
                (true == SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN))
        {
            SecurityAuthUtils sa = new SecurityAuthUtils(context);
            authServerIp = sa.getSSOAuthLoginIp();
            authServerPort = sa.getSSOAuthLoginPort();
            serverHttpsFlag = sa.getSSOAuthLoginProtocolFlag();
        }
        else
        {
            // The saved-domain path is always plain HTTP, and each read's last argument matches
            // the hard-coded defaults, mdm.example on port 80.
            serverHttpsFlag = false;
            authServerIp = SharedPreferencesUtil.getInstance(context).getString(
                    "currentDomainSPSI",
                    "currentDomainSI",
                    "mdm.example");
            authServerPort = SharedPreferencesUtil.getInstance(context).getString(
                    "currentDomainSPSI",
                    "currentDomainPort",
                    "80");
        }

        /**
         * 1、新建登录请求对象
         * 2、设置请求参数
         * 3、异步执行请求（校验是否激活过）
         */
        MDMCheckDeviceHttpRequest objRequst = new MDMCheckDeviceHttpRequest(
                context, serverHttpsFlag,
                authServerIp, authServerPort);
        // The caller's deviceId is used as given, whereas the other requests in this class compute
        // the id through DeviceUtil.
        objRequst.setdId(deviceId);
        HttpManager.post(context, objRequst, mdmResponseHandler);
    }

    /**
     * 使用SSO令牌登录后，检测设备的SSO客户端激活状态，激活后才允许登录操作，未激活用户需要确认是否激活，如放弃登录则直接退出应用.
     * 
     * @param appId
     *            String 应用编号
     * @param userId
     *            String 用户登录名
     * @param deviceActivitionStatus
     *            String 激活状态激活成功标识
     * @param mdmResponseHandler
     *            BaseAsyncHttpResponseHandler 请求返回的委托对象
     */
    public void checkDeviceStatusLoginToMDM(String appId, String userId,
            String deviceActivitionStatus, BaseAsyncHttpResponseHandler<MDMLoginHttpResponse> mdmResponseHandler)
    {
        /**
         * MDM服务的IP地址，端口和是否HTTPS协议
         */
        boolean serverHttpsFlag = MDMIPPortConfig.getMdmServerIPPort().isMdmServerHttpsFlagBoolean();
        // These MDM requests never consult the SSO login flags; scheme, host and port come only
        // from MDMIPPortConfig.
        String authServerIp = MDMIPPortConfig.getMdmServerIPPort().getMdmServerIp();
        String authServerPort = MDMIPPortConfig.getMdmServerIPPort().getMdmServerPort();

        /**
         * 1、新建登录请求对象
         * 2、设置请求参数
         * 3、异步执行请求（校验是否激活过）
         */
        MDMLoginHttpRequest objRequst = new MDMLoginHttpRequest(context, serverHttpsFlag,
                authServerIp, authServerPort);
        new SecurityAuthUtils(context);

        DeviceUtil du = new DeviceUtil(context);
        // The id is computed locally, so this request and feedbackOperateResult send the same
        // device identifier.
        String udid = du.getDeviceUniqueId(context);

        SSOAuthManager sm = new SSOAuthManager(context);
        // The token is whatever SSOAuthManager holds when this method runs, so call it after the
        // SSO login has completed.
        String token = sm.getToken();

        /**
         * 电话号码、IMSI及MAC地址传空值，设备标识取本机唯一标识，令牌从SSO认证中获取
         */
        objRequst.setuId(userId);
        objRequst.setappId(appId);
        // The app version is a fixed literal here, not the installed version that the SSO requests
        // read through SecurityAuthUtils.
        objRequst.setappVer("1.0.0");
        objRequst.settel("");
        objRequst.setdId(udid);
        objRequst.setdIM("");
        objRequst.setdMc("");
        // The activation status is passed through as received, without any check here.
        objRequst.setdAS(deviceActivitionStatus);
        objRequst.settK(token);
        HttpManager.post(context, objRequst, mdmResponseHandler);
    }

    /**
     * 反馈设备操作命令执行结果.
     * 
     * @param operateCommandId
     *            String 操作命令编号
     * @param acorList
     *            List 操作命令执行结果列表
     * @param mdmResponseHandler
     *            BaseAsyncHttpResponseHandler要执行HTTP请求的回调
     */
    public void feedbackOperateResult(String operateCommandId, List<MDMAppCommandOperateResult> acorList,
            BaseAsyncHttpResponseHandler<MDMCommandOperateFeedbackHttpResponse> mdmResponseHandler)
    {
        /**
         * MDM服务的IP地址，端口和是否HTTPS协议
         */
        boolean serverHttpsFlag = MDMIPPortConfig.getMdmServerIPPort().isMdmServerHttpsFlagBoolean();
        String authServerIp = MDMIPPortConfig.getMdmServerIPPort().getMdmServerIp();
        String authServerPort = MDMIPPortConfig.getMdmServerIPPort().getMdmServerPort();

        /**
         * 1、新建反馈请求对象
         * 2、设置请求参数
         * 3、异步执行请求
         */
        MDMCommandOperateResultFeedbackHttpRequest objRequst = new MDMCommandOperateResultFeedbackHttpRequest(
                context, serverHttpsFlag,
                authServerIp, authServerPort);
        DeviceUtil du = new DeviceUtil(context);
        String udid = du.getDeviceUniqueId(context);
        objRequst.setdId(udid);
        // A single request carries every result in acorList for the one command named by
        // operateCommandId.
        objRequst.setcID(operateCommandId);
        objRequst.setcOR(acorList);
        HttpManager.post(context, objRequst, mdmResponseHandler);
    }

    /**
     * 获取本机的电话号码
     * 
     * @return String
     */
    public String getNativePhoneNumber()
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.
                                                          getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }
}
