/*
 * Receives the result of an MDM device check: success with an enabled flag and a state string, or
 * failure with a code and message.
 */
package cn.com.talletia.android.securityauth.interfaces;

public interface MDMAuthCheckCallBack extends SSOAuthCallBack {

	/**
	 * mdm检查终端成功
	 * 
	 * @param deviceIsEnable
	 */
	void onMDMCheckSuccess(boolean deviceIsEnable, String deviceState);
	/**
	 * mdm检查终端失败
	 * 
	 */
	void onMdmCheckFail(String strCode, String strMsg);

}
