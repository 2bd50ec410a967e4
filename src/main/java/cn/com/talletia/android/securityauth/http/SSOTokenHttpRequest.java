package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * SSO Token校验请求。
 */
public class SSOTokenHttpRequest extends SSOHttpRequest {

	/**
	 * Targets emm/token with command CheckSSOToken. IGUI starts as "0", while AppVer and UId start
	 * null.
	 */
	private static final String TAG = SSOTokenHttpRequest.class.getSimpleName();
	
	private static final long serialVersionUID = -2057328379322236199L;

	/**
	 * AppVer
	 */
	private String AppVer;

	/**
	 * UId
	 */
	private String UId;

	/**
	 * IGUI 是否获取用户图标。取值： 0:不需要获取 1:需要获取
	 */
	private String IGUI = "0";

	/**
	 * 构造函数
	 */
	public SSOTokenHttpRequest() {
		super();
		this.webServicePath = "emm/token";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "CheckSSOToken";
	}

	/**
	 * 构造函数
	 * 
	 * @param serverHttpsFlag
	 *            是否为https请求， true——https，false——http
	 * 
	 * @param serverIp
	 *            服务器地址
	 * 
	 * @param serverPort
	 *            服务器端口号
	 */
	public SSOTokenHttpRequest(boolean serverHttpsFlag, String serverIp,
			String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);
		this.webServicePath = "emm/token";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "CheckSSOToken";
	}

	@Override
	public String genRequestUrl() {
		// Reads the token-specific full URL. When it is non-empty, it replaces the URL built from
		// server, path and method.
		String fullUrl = SSOAuthConfig.getApiServerFullURLToken();
		if (StringUtil.isNotEmpty(fullUrl)) {
			Log.i(TAG, "Use Full Url");
			return fullUrl;
		}
		Log.i(TAG, "Use genRequest Url");
		return super.genRequestUrl();
	}

	/**
	 * @return the appVer
	 */
	public String getAppVer() {
		return AppVer;
	}

	/**
	 * @param appVer
	 *            the appVer to set
	 */
	public void setAppVer(String appVer) {
		this.AppVer = appVer;
	}

	/**
	 * @return the uId
	 */
	public String getUId() {
		return UId;
	}

	/**
	 * @param uId
	 *            the uId to set
	 */
	public void setUId(String uId) {
		this.UId = uId;
	}

	/**
	 * @return the iGUI
	 */
	public String getIGUI() {
		return IGUI;
	}

	/**
	 * @param iGUI
	 *            the iGUI to set
	 */
	public void setIGUI(String iGUI) {
		this.IGUI = iGUI;
	}
}
