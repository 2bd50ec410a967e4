/*
 * Base class for the SSO requests: it carries the token, app id, language and device fields shared
 * by every SSO call, along with a public command name. The no-arg constructor reads the server
 * settings from SSOAuthConfig, while the other takes them from the caller. Subclasses call one of
 * them and then set webServicePath, webServiceMethod and CommandName. Some subclasses also
 * override genRequestUrl to prefer a configured full URL.
 */
package cn.com.talletia.android.securityauth.http;

import android.os.Build;

import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * SSO请求基类，定义各请求共用的参数字段。
 */
public class SSOHttpRequest extends BaseHttpRequest {
	
	private static final long serialVersionUID = 6454847009196970566L;

	/**
	 * Token
	 */
	private String Token;

	/**
	 * AppId
	 */
	private String AppId;

	/**
	 * LangId
	 */
	protected String LangId = LocaleUtil.getLocaleID();

	/**
	 * DN
	 */
	protected String DN = Build.MODEL;

	/**
	 * DT:1 iPhone 2 Android 3 WP
	 */
	protected String DT = "2";

	/**
	 * DM
	 */
	protected String DM = Build.MODEL;

	/**
	 * OSVer
	 */
	protected String OSVer = android.os.Build.VERSION.RELEASE;

	/**
	 * Br
	 */
	protected String Br = Build.BRAND;

	/**
	 * Net
	 */
	protected String Net;

	/**
	 * MON
	 */
	protected String MON;
	
	/**
	 * CommandName
	 */
	public String CommandName;
	
	
	/**
	 * 构造函数
	 */
	public SSOHttpRequest() {
		// The HTTPS flag, address and port are read from SSOAuthConfig once, at construction, and
		// passed to BaseHttpRequest.
		super(SSOAuthConfig.getAuthServerHttpsFlag(), SSOAuthConfig.getIp(),
				SSOAuthConfig.getPort());
	}

	/**
	 * 构造函数
	 * 
	 * @param serverHttpsFlag
	 *            是否为https请求， true——https，false——http
	 * @param serverIp
	 *            服务器地址
	 * @param serverPort
	 *            服务器端口号
	 */
	public SSOHttpRequest(boolean serverHttpsFlag, String serverIp,
			String serverPort) {
		// Initializers such as LangId and the Build values run after this call returns, so the
		// superclass constructor sees those fields as null.
		super(serverHttpsFlag, serverIp, serverPort);
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		this.Token = token;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public String getLangId() {
		return LangId;
	}

	public void setLangId(String langId) {
		this.LangId = langId;
	}

	public String getDN() {
		return DN;
	}

	public void setDN(String dN) {
		this.DN = dN;
	}

	public String getDT() {
		return DT;
	}

	public void setDT(String dT) {
		this.DT = dT;
	}

	public String getDM() {
		return DM;
	}

	public void setDM(String dM) {
		this.DM = dM;
	}

	public String getOSVer() {
		return OSVer;
	}

	public void setOSVer(String oSVer) {
		this.OSVer = oSVer;
	}

	public String getBr() {
		return Br;
	}

	public void setBr(String br) {
		this.Br = br;
	}

	public String getNet() {
		return Net;
	}

	public void setNet(String net) {
		this.Net = net;
	}

	/**
	 * 获取接口名
	 * @return 接口名
	 */
	public String getCommandName() {
		// CommandName is null here until a subclass constructor or a caller sets it.
		return CommandName;
	}

	/**
	 * 设置接口名
	 * @param commandName 接口名
	 */
	public void setCommandName(String commandName) {
		this.CommandName = commandName;
	}

	/**
	 * @return the mON
	 */
	public String getMON() {
		// MON has no default and stays null until setMON is called.
		return MON;
	}

	/**
	 * @param mon
	 *            the mON to set
	 */
	public void setMON(String mon) {
		this.MON = mon;
	}

}
