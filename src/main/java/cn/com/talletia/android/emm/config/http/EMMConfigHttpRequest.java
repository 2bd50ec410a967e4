/*
 * Request body for fetching the server configuration. The constructor stores the token and server
 * address and fixes the service path, method and command name. The device fields are filled from
 * Build and the current locale when the object is created. AppId, CurVer and packageName stay null
 * unless their setters are called.
 */
package cn.com.talletia.android.emm.config.http;

import android.os.Build;

import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.http.model.BaseHttpRequest;

public class EMMConfigHttpRequest extends BaseHttpRequest {
	private static final long serialVersionUID = -7529110635029886082L;
	/**
	 * Field initializers run at construction, so LangId reflects the locale at the moment the
	 * request is built, not when it is sent.
	 */
	protected String LangId = LocaleUtil.getLocaleID();
	protected String DN = Build.MODEL;
	protected String DT = "2";
	protected String DM = Build.MODEL;
	protected String OSVer = Build.VERSION.RELEASE;		// 操作系统的版本号
	protected String CommandName;

	protected String Token;
	protected String AppId;
	protected String CurVer;
	protected String packageName;

	/**
	 * The HTTPS flag, IP and port go to the superclass. The path, method and command are
	 * overwritten here on every construction.
	 */
	public EMMConfigHttpRequest(String Token, boolean serverHttpsFlag, String serverIp, String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);

		this.Token = Token;
		this.webServicePath = "emm/appExchange";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "GetSvrConfig";
	}

	public String getLangId() {
		return LangId;
	}

	public void setLangId(String langId) {
		LangId = langId;
	}

	public String getDN() {
		return DN;
	}

	public void setDN(String dN) {
		DN = dN;
	}

	public String getDT() {
		return DT;
	}

	public void setDT(String dT) {
		DT = dT;
	}

	public String getDM() {
		return DM;
	}

	public void setDM(String dM) {
		DM = dM;
	}

	public String getOSVer() {
		return OSVer;
	}

	public void setOSVer(String oSVer) {
		OSVer = oSVer;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getCurVer() {
		return CurVer;
	}

	public void setCurVer(String curVer) {
		CurVer = curVer;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


}
