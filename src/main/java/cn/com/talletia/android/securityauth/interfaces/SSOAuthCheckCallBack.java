/*
 * Receives SSO authentication outcomes, keeping expired-token failure apart from other coded
 * failures, plus notices before app close and when MOA is absent.
 */
package cn.com.talletia.android.securityauth.interfaces;

public interface SSOAuthCheckCallBack extends SSOAuthCallBack {

	/** 认证成功 */
	void onAuthSuccess();

	/** 认证失败--token过期 **/
	void onAuthFailureTrans();

	/** 认证失败--处理其他流程 */
	void onFailure(String strCode);
	
	/** app关闭之前（采用清除token的方式），清理所有的activity **/
	void onAppClosePre();
	
	/**MOA未安装**/
	void onMOANotInstalled();
}
