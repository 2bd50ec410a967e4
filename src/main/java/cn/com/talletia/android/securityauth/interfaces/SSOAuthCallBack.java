package cn.com.talletia.android.securityauth.interfaces;

/**
 * SSO回调基类接口
 */
public interface SSOAuthCallBack {

	/** MOA未安装 */
	void onMOANotInstalled();

	/**
	 * HTTP错误
	 * 
	 * @param strCode
	 *            错误码
	 * @param strMsg
	 *            错误信息
	 */
	void onHttpError(String strCode, String strMsg);
}
