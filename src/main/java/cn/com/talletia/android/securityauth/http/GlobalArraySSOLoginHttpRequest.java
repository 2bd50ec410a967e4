/*
 * Describes an SSO login call built on the shared SSOHttpRequest fields. Both constructors fix the
 * service path, method and command name once the superclass constructor has run. genRequestUrl
 * lets a full login URL from SSOAuthConfig take the place of the URL the superclass would build.
 * EToken, LF and AppVer are plain values that callers fill in.
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * GlobalArray版本的SSO登录请求。
 */
public class GlobalArraySSOLoginHttpRequest extends SSOHttpRequest {

	private static final String TAG = GlobalArraySSOLoginHttpRequest.class.getSimpleName();
	
	private static final long serialVersionUID = 689852894183295107L;

	/**
	 * Being transient, Java serialization skips this field, so it is null after deserialization;
	 * the no-arg constructor also leaves it null.
	 */
	private transient SharedPreferencesUtil sharedPreferencesUtil;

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
	public GlobalArraySSOLoginHttpRequest() {
		// The SSOHttpRequest no-arg constructor supplies the HTTPS flag, address and port from
		// SSOAuthConfig.
		super();
		webServicePath = "emm/login";
		webServiceMethod = "service.jssm";
		CommandName = "GetSecurityCode";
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
	public GlobalArraySSOLoginHttpRequest(Context context, boolean serverHttpsFlag,
			String serverIp, String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		this.webServicePath = "emm/login";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "GetSecurityCode";
	}

	@Override
	public String genRequestUrl() {
		// A non-empty configured full URL is returned unchanged, so neither the constructor's
		// server address nor the path and method fields shape it; otherwise the superclass builds
		// the URL.
		String fullUrl = SSOAuthConfig.getApiServerFullURLLogin();
		if (StringUtil.isNotEmpty(fullUrl)) {
			Log.i(TAG, "Use Full Url");
			return fullUrl;
		}
		Log.i(TAG, "Use genRequestUrl");
		return super.genRequestUrl();
	}
	
	public String getEToken() {
		return EToken;
	}

	public String getLF() {
		return LF;
	}

	public void setLF(String lF) {
		LF = lF;
	}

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
