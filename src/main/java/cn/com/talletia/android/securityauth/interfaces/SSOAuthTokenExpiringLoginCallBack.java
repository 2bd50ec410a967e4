package cn.com.talletia.android.securityauth.interfaces;

/**
 * 本地token过期后通过证书密码重新登录的回调
 */
public interface SSOAuthTokenExpiringLoginCallBack {

	/**
	 * 重新登录成功
	 * 
	 * @param loginSuccessToken
	 *            登录成功后的token
	 */
	void loginByCryptoPasswordSuccess(String loginSuccessToken);
}
