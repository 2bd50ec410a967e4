package cn.com.talletia.android.securityauth.interfaces;

import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;

/**
 * SSO设备请求回调
 * 
 */
public interface SSOAuthDeviceCallBack extends SSOAuthCallBack {
    /**
     * 成功
     * 
     * @param userId
     *            用户ID
     */
	void onDeviceRegSuccess(String userId);
	
	
	/**
	 * 失败
	 * 
	 * @param strCode
	 *            响应码
	 * @param strMsg
	 *            相应警告信息
	 */
	void onDeviceRegFail(String userId, String strCode, String strMsg, SSOLoginHttpResponse loginHttpResponse);
	

}
