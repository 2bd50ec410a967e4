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
     * @param UDID
     *            终端Id（UDID）
     */
	void onDeviceRegSuccess(String UDID);
	
	
	/**
	 * 失败
	 * 
	 * @param strCode
	 *            响应码
	 * @param msg
	 *            相应警告信息
	 */
	void onDeviceRegFail(String strCode, String msg, String extInfo, SSOLoginHttpResponse ssoDeviceHttpResponse);
	

}
