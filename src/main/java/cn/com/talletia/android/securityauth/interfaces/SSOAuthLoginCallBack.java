package cn.com.talletia.android.securityauth.interfaces;

/**
 * SSO登录请求回调接口
 * 
 */
public interface SSOAuthLoginCallBack extends SSOAuthCallBack {
	/** 成功 **/
	void onLoginSuccess();

	/**
	 * 失败
	 * 
	 * @param strCode
	 *            响应码
	 * @param strMsg
	 *            相应警告信息
	 */
	void onLoginFail(String strCode, String strMsg);

}
