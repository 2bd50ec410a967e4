/*
 * Describes the device verification call and extends BaseHttpRequest directly, so no SSOAuthConfig
 * address or URL override applies. It carries a type code and the brand and OS version read from
 * android.os.Build, plus a device id and a command name. Both constructors fix the path, the
 * method "services.jssm" and the command "VerifyDevice".
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;
import android.os.Build;

import cn.com.talletia.android.http.model.BaseHttpRequest;

/**
 * 设备绑定校验服务接口定义
 */
public class MDMCheckDeviceHttpRequest extends BaseHttpRequest {

	/**
	 * DT:1 iPhone 2 Android 3 WP
	 */
	protected String DT = "2";

	/**
	 * Br
	 */
	protected String Br = Build.BRAND;

	/**
	 * OSVer
	 */
	protected String OSVer = Build.VERSION.RELEASE;

	/**
	 * Being public, the command name can be changed directly as well as through setCommandName.
	 */
	public String CommandName;

	/**
	 * dId
	 */
	private String dId;

	/**
	 * 构造函数
	 * 
	 */
	public MDMCheckDeviceHttpRequest() {
		// Unlike the SSO requests, this form takes no address from SSOAuthConfig; the server
		// settings are whatever BaseHttpRequest's no-arg constructor leaves.
		super();
		this.webServicePath = "emm/verifyDevice";
		this.webServiceMethod = "services.jssm";
		this.CommandName = "VerifyDevice";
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
	public MDMCheckDeviceHttpRequest(Context context, boolean serverHttpsFlag,
			String serverIp, String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);
		this.webServicePath = "emm/verifyDevice";
		this.webServiceMethod = "services.jssm";
		this.CommandName = "VerifyDevice";
	}

	public String getDT() {
		return DT;
	}

	public void setDT(String dT) {
		this.DT = dT;
	}

	public String getBr() {
		return Br;
	}

	public void setBr(String br) {
		this.Br = br;
	}

	public String getOSVer() {
		return OSVer;
	}

	public void setOSVer(String oSVer) {
		this.OSVer = oSVer;
	}

	public String getCommandName() {
		return this.CommandName;
	}

	public void setCommandName(String commandName) {
		this.CommandName = commandName;
	}

	/**
	 * dId has no default and stays null until setdId is called.
	 */
	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}
}
