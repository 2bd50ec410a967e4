/*
 * Registers the device a user has just logged in on with the SSO service and reports the outcome
 * through an SSOAuthDeviceCallBack. authDevice builds an asynchronous response handler and passes
 * it to SSOAppService.device, together with the user ID, the app ID, the check result and the
 * token from the login response. The handler has three paths. Success reports the registration and
 * then saves the login result; failure reports a code and a message; an HTTP error is forwarded to
 * the callback. Context, appId, the dialog flag and resourceUtil come from the SSOAuthManager
 * superclass.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthDeviceCallBack;

/**
 * 认证设备管理类
 * 
 */
public class SSOAuthDeviceManager extends SSOAuthManager
{
    
    private static final String TAG = SSOAuthDeviceManager.class.getSimpleName();
    
    /**
     * 确定添加新设备
     */
    public static final String ADD_DEVICE_FLAG_SURE = "1";
    
    /**
     * 不能确定是否新设备
     */
    public static final String ADD_DEVICE_FLAG_NOT_SURE = "0";
    
    /**
     * The handler calls this without null checks on every outcome, so it must be non-null when
     * authDevice runs.
     */
    private SSOAuthDeviceCallBack authDeviceCallBack;
    
    /**
     * 登录设备管理类，默认在HTTP错误的情况下弹框提示
     *
     * @param context   Context
     * @param appId     appID
     * @param authCallBack   SSOAuthDeviceCallBack
     */
    public SSOAuthDeviceManager(Context context, String appId, SSOAuthDeviceCallBack authCallBack)
    {
        this(context, appId, authCallBack, true);
    }
    
    /**
     * 设备登录管理类
     *
     * @param context   Context
     * @param appId     appID
     * @param authCallBack      认证结果回调接口SSOAuthDeviceCallBack
     * @param isShowDialogFlag          boolean 是否弹出框
     */
    public SSOAuthDeviceManager(Context context, String appId, SSOAuthDeviceCallBack authCallBack,
            boolean isShowDialogFlag)
    {
        super(context, appId, isShowDialogFlag);
        this.authDeviceCallBack = authCallBack;
    }
    
    /**
     * 认证设备
     * 
     * @param userID 用户ID
     * @param checkAddResult  检查新添加设备的结果
     * @param loginHttpResponse    设备登录成功后验证返回的结果
     */
    public void authDevice(final String userID, String checkAddResult,
            final SSOLoginHttpResponse loginHttpResponse)
    {
        SSOAppService ssoAppService = new SSOAppService(context);
        BaseAsyncHttpResponseHandler<SSODeviceHttpResponse> deviceResponseHandler =
                new BaseAsyncHttpResponseHandler<SSODeviceHttpResponse>(isShowDialogFlag)
                {
                    @Override
                    public void onSuccessTrans(SSODeviceHttpResponse responseModelVO)
                    {
                        super.onSuccessTrans(responseModelVO);
                        Log.i(TAG, "authDevice onDeviceRegSuccess...");
                        // The callback runs before saveSSOAuthResultData, so code in
                        // onDeviceRegSuccess cannot count on the login result already being saved.
                        // A null response still reports success but skips the save.
                        authDeviceCallBack.onDeviceRegSuccess(userID);
                        if (responseModelVO != null)
                        {
                            saveSSOAuthResultData(userID, loginHttpResponse);
                        }
                    }
                    
                    @Override
                    public void onFailureTrans(SSODeviceHttpResponse responseModelVO)
                    {
                        super.onFailureTrans(responseModelVO);
                        Log.w(TAG, "authDevice onFailureTrans...");
                        if (responseModelVO == null)
                        {
                            Log.w(TAG, "SSODeviceHttpResponse is null");
                            // When there is no response body, resource strings supply a generic
                            // code and message, so the callback always receives both.
                            String strCode = resourceUtil.getResourceString("error_sso_common_code");
                            String strMsg = resourceUtil.getResourceString("error_sso_common_msg");
                            authDeviceCallBack.onDeviceRegFail(userID, strCode, strMsg,
                                    loginHttpResponse);
                            return;
                        }
                        // Otherwise the server's RC and RM values are passed through unchanged,
                        // together with the original login response.
                        authDeviceCallBack.onDeviceRegFail(userID, responseModelVO.getRC(),
                                responseModelVO.getRM(), loginHttpResponse);
                    }
                    
                    // Forwards HTTP errors to the callback with the code and message only; the
                    // title is not passed on.
                    public void onPopUpHttpErrorDialogPre(String strTitle, String strCode,
                            String strMsg)
                    {
                        Log.w(TAG, "authLogin onHttpError...");
                        authDeviceCallBack.onHttpError(strCode, strMsg);
                    }
                };
        // loginHttpResponse must be non-null. Its token is read here at once, and the handler
        // keeps a reference to it for the save on success and for the failure callback.
        ssoAppService.device(userID, appId, checkAddResult, loginHttpResponse.getToken(),
                deviceResponseHandler);
    }
}
