/*
 * Holds the parameters of one request to a server given by an explicit HTTPS flag, address and
 * port, on top of BaseHttpRequest, which receives that address. Device name, model, OS version and
 * brand come from android.os.Build, and the language id from LocaleUtil, each time an instance is
 * built. Token, app id, network, LUT and CN stay null until a caller sets them. The class assigns
 * no service path or method of its own.
 */
package cn.com.talletia.android.securityauth.http;

import android.os.Build;

import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.http.model.BaseHttpRequest;

public class DomainHttpRequest extends BaseHttpRequest {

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
	 * LUT
	 */
	protected String LUT;

	/**
	 * CN
	 */
	public String CN;

	/**
	 * 构造函数
	 * 
	 * @param serverHttpsFlag
	 *            是否为https请求 true——https，false——http
	 * @param serverIp
	 *            服务器地址
	 * @param serverPort
	 *            服务器端口号
	 */
	public DomainHttpRequest(boolean serverHttpsFlag, String serverIp,
			String serverPort) {
		// The field initializers above run only after this super call returns, so the superclass
		// constructor still sees those fields as null.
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
	 * There is no CommandName field in this class: this accessor pair reads and writes the public
	 * field CN, which stays null until set.
	 */
	public String getCommandName() {
		return CN;
	}

	public void setCommandName(String CN) {
		this.CN = CN;
	}

	public String getLUT() {
		return LUT;
	}

	public void setLUT(String lUT) {
		this.LUT = lUT;
	}

}
