/*
 * Describes the device registration call to path "MDMPlatformServer/mdm/android" with method
 * "deviceRegister.do". It extends BaseHttpRequest directly, so no SSOAuthConfig address or
 * full-URL override applies. A fixed type code and the model, brand and OS version from
 * android.os.Build are filled in when the object is built. Every other field starts null and is
 * filled through the setters. commandName starts as an empty string rather than null.
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;
import android.os.Build;

import cn.com.talletia.android.http.model.BaseHttpRequest;

/**
 * 设备绑定注册服务接口定义
 * 
 */
public class MDMLoginHttpRequest extends BaseHttpRequest {

	/**
	 * dT:1 iPhone 2 Android 3 WP
	 */
	protected String dT = "2";

	/**
	 * dN
	 */
	protected String dN = Build.MODEL;

	/**
	 * Br
	 */
	protected String br = Build.BRAND;

	/**
	 * oSVer
	 */
	protected String oSVer = Build.VERSION.RELEASE;

	/**
	 * 命令名称
	 */
	public String commandName;

	/**
	 * uId
	 */
	protected String uId;

	/**
	 * appId
	 */
	private String appId;

	/**
	 * appVer
	 */
	private String appVer;

	/**
	 * dMc
	 */
	private String dMc;

	/**
	 * tel
	 */
	protected String tel;

	/**
	 * dIM
	 */
	private String dIM;

	/**
	 * tk
	 */
	private String tK;

	/**
	 * dId
	 */
	private String dId;

	/**
	 * dAS
	 */
	private String dAS;

	/**
	 * 构造函数
	 * 
	 */
	public MDMLoginHttpRequest() {
		// The server address here is whatever BaseHttpRequest's no-arg constructor sets; only the
		// path, method and command name are fixed afterwards.
		super();
		this.webServicePath = "MDMPlatformServer/mdm/android";
		this.webServiceMethod = "deviceRegister.do";
		commandName = "";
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
	public MDMLoginHttpRequest(Context context, boolean serverHttpsFlag,
			String serverIp, String serverPort) {
		// Path and method are assigned after super returns, so they replace any values
		// BaseHttpRequest gave these fields.
		super(serverHttpsFlag, serverIp, serverPort);
		this.webServicePath = "MDMPlatformServer/mdm/android";
		this.webServiceMethod = "deviceRegister.do";
		// Readers of getcommandName get an empty string, not null, unless setcommandName is called
		// later.
		commandName = "";
	}

	public String getdT() {
		return dT;
	}

	public void setdT(String dT) {
		this.dT = dT;
	}

	/**
	 * @return the br
	 */
	public String getbr() {
		// The getter is spelled getbr while the setter is setBr; any code that pairs accessors by
		// name must use these exact spellings.
		return br;
	}

	/**
	 * @param br
	 *            the br to set
	 */
	public void setBr(String br) {
		this.br = br;
	}

	public String getoSVer() {
		return oSVer;
	}

	public void setoSVer(String oSVer) {
		this.oSVer = oSVer;
	}

	/**
	 * @return the commandName
	 */
	public String getcommandName() {
		return commandName;
	}

	/**
	 * @param commandName
	 *            the commandName to set
	 */
	public void setcommandName(String commandName) {
		this.commandName = commandName;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getappId() {
		return appId;
	}

	public void setappId(String appId) {
		this.appId = appId;
	}

	public String getdN() {
		return dN;
	}

	public void setdN(String dN) {
		this.dN = dN;
	}

	public String gettel() {
		return tel;
	}

	public void settel(String tel) {
		this.tel = tel;
	}

	public String getdMc() {
		return dMc;
	}

	public void setdMc(String dMc) {
		this.dMc = dMc;
	}

	public String getappVer() {
		return appVer;
	}

	public void setappVer(String appVer) {
		this.appVer = appVer;
	}

	public String getdIM() {
		return dIM;
	}

	public void setdIM(String dIM) {
		this.dIM = dIM;
	}

	public String gettK() {
		return tK;
	}

	public void settK(String tK) {
		this.tK = tK;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getdAS() {
		return dAS;
	}

	public void setdAS(String dAS) {
		this.dAS = dAS;
	}

}
