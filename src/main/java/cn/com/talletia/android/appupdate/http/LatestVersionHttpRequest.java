/*
 * Builds the parameter set for the version-check call. The constructors fill device, locale and
 * app fields and point the inherited endpoint fields at a fixed path, method and command name. The
 * base request gets its scheme, host and port from UpdateServerConfig at construction, so that
 * config must be set up beforehand. The two-argument form leaves Token and CurVer null, and the
 * four-argument form sets both.
 */
package cn.com.talletia.android.appupdate.http;

import android.content.Context;
import android.os.Build;

import cn.com.talletia.android.appupdate.config.UpdateServerConfig;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.http.model.BaseHttpRequest;

/**
 * Feature: 检查最新版本的HTTP请求参数
 */
public class LatestVersionHttpRequest extends BaseHttpRequest {
	private static final long serialVersionUID = -7529110635029886082L;

	protected String LangId;

	protected String DN;

	protected String DT;

	protected String DM;

	protected String OSVer;
	
	protected String Token;

	protected String AppId;
	
	protected String UId;

	protected String CurVer;
	
	protected String packageName; 
	
	protected String CommandName; 
	
	/**
	 * Creates a fresh UpdateServerConfig, which also replaces the static SSO manager held by that
	 * class.
	 */
	public LatestVersionHttpRequest(String AppId, Context mContext) {
		this(AppId,null, mContext,new UpdateServerConfig(mContext));
	}
	/**
	 * Feature: 检查最新版本的HTTP请求参数
	 * @param updateServerConfig 服务器地址及端口配置
	 */
	public LatestVersionHttpRequest(String AppId,String Token, Context mContext,UpdateServerConfig updateServerConfig) {
		super(UpdateServerConfig.getServerHttpsFlag(), updateServerConfig.getIp(),updateServerConfig.getPort());
		// getIp and getPort are called again for this log, so outside test mode the SSO lookup and
		// its logging run twice per request.
		Log.i("LatestVersionHttpRequest","AppId = " + AppId + " AppUpdateIp = " + updateServerConfig.getIp() + " Port = " + updateServerConfig.getPort());
		this.LangId = LocaleUtil.getLocaleID();
		this.DN = Build.MODEL;
		// DT is always the fixed value 2, and DN and DM both carry the device model.
		this.DT = "2";
		this.DM = Build.MODEL;
		this.OSVer = android.os.Build.VERSION.RELEASE;
		this.Token = Token;
		this.AppId = AppId;
		this.webServicePath ="emm/appExchange";
		this.webServiceMethod="service.jssm";
		this.CommandName="GetAppVersion";
	}

	/**
	 * Feature: 检查最新版本的HTTP请求参数
	 * @param Token 认证token
	 * @param CurVer 当前安装版本
	 * @param AppId appId
	 */
	public LatestVersionHttpRequest(String AppId,String Token, String CurVer, Context mContext) {
		 this(AppId,Token,mContext,new UpdateServerConfig(mContext));
		// Set after delegation because this() must come first; without this constructor CurVer
		// stays null.
		this.CurVer = CurVer;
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
	
	@Override
	public String getCommandName() {
		return this.CommandName;
	}

	public String getUId() {
		return UId;
	}
	
	public void setUId(String uId) {
		UId = uId;
	}
	
}
