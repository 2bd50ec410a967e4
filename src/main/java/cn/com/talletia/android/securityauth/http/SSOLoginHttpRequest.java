package cn.com.talletia.android.securityauth.http;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * SSO登录请求。
 */
public class SSOLoginHttpRequest extends SSOHttpRequest {

	/**
	 * Uses the same endpoint, command and URL override as GlobalArraySSOLoginHttpRequest. Keep
	 * them in step if the login endpoint changes.
	 */
	private static final String TAG = SSOLoginHttpRequest.class.getSimpleName();
	
	private static final long serialVersionUID = 689852894183295107L;

	/**
	 * EToken
	 */
	private String EToken;

	/**
	 * LF
	 */
	private String LF;

	/**
	 * AppVer
	 */
	private String AppVer;

	/**
	 * 构造函数
	 */
	public SSOLoginHttpRequest() {
		super();
		this.webServicePath = "emm/login";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "GetSecurityCode";
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param serverHttpsFlag
	 *            serverHttpsFlag
	 * @param serverIp
	 *            serverIp
	 * @param serverPort
	 *            serverPort
	 */
	public SSOLoginHttpRequest(Context context, boolean serverHttpsFlag,
			String serverIp, String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);
		this.webServicePath = "emm/login";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "GetSecurityCode";
	}

	@Override
	public String genRequestUrl() {
		// A non-empty login URL from SSOAuthConfig wins. A null or empty value falls back to the
		// URL built from server, path and method.
		String fullUrl = SSOAuthConfig.getApiServerFullURLLogin();
		if (StringUtil.isNotEmpty(fullUrl)) {
			Log.i(TAG, "Use Full Url");
			return fullUrl;
		}
		Log.i(TAG, "Use genRequestUrl");
		return super.genRequestUrl();
	}
	/**
	 * @return the eToken
	 */
	public String getEToken() {
		return EToken;
	}

	/**
	 * @return the lF
	 */
	public String getLF() {
		return LF;
	}

	/**
	 * @param lF
	 *            the lF to set
	 */
	public void setLF(String lF) {
		LF = lF;
	}

	/**
	 * @param eToken
	 *            the eToken to set
	 */
	public void setEToken(String eToken) {
		this.EToken = eToken;
	}

	/**
	 * @return the appver
	 */
	public String getAppVer() {
		return AppVer;
	}

	/**
	 * @param appver
	 *            the appver to set
	 */
	public void setAppVer(String appver) {
		this.AppVer = appver;
	}
}
