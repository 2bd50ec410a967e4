package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * 上传终端设备的版本号和手机号码等信息
 */
public class SSODeviceHttpRequest extends SSOHttpRequest {
	
	/**
	 * Targets emm/device with command UploadDeviceInfo. The no-arg constructor takes the server
	 * settings from SSOAuthConfig; the other takes them as arguments.
	 */
	private static final String TAG = SSODeviceHttpRequest.class.getSimpleName();

	private static final long serialVersionUID = 689852894183295107L;

	/**
	 * UId
	 */
	private String UId;

	/**
	 * Tel
	 */
	private String Tel;

	/**
	 * CurVer
	 */
	private String CurVer;


	/**
	 * ChAdd
	 */
	private String ChAdd;

	/**
	 * 构造函数
	 */
	public SSODeviceHttpRequest() {
		super();
		this.webServicePath = "emm/device";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "UploadDeviceInfo";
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
	public SSODeviceHttpRequest(boolean serverHttpsFlag, String serverIp,
			String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);
		this.webServicePath = "emm/device";
		this.webServiceMethod = "service.jssm";
		this.CommandName = "UploadDeviceInfo";
	}

	@Override
	public String genRequestUrl() {
		// A non-empty device URL from SSOAuthConfig overrides the one built from server, path and
		// method. A null or empty value uses the built URL. Each request type reads its own
		// full-URL setting.
		String fullUrl = SSOAuthConfig.getApiServerFullURLDevice();
		if (StringUtil.isNotEmpty(fullUrl)) {
			Log.i(TAG, "Use Full Url");
			return fullUrl;
		}
		Log.i(TAG, "Use genRequest Url");
		return super.genRequestUrl();
	}

	/**
	 * @return the curVer
	 */
	public String getCurVer() {
		return CurVer;
	}

	/**
	 * @param curVer
	 *            the curVer to set
	 */
	public void setCurVer(String curVer) {
		this.CurVer = curVer;
	}


	/**
	 * @return the tel
	 */
	public String getTel() {
		return Tel;
	}

	/**
	 * @param tel
	 *            the tel to set
	 */
	public void setTel(String tel) {
		this.Tel = tel;
	}

	/**
	 * @return the chadd
	 */
	public String getChAdd() {
		return ChAdd;
	}

	/**
	 * @param chadd
	 *            the chadd to set
	 */
	public void setChAdd(String chadd) {
		this.ChAdd = chadd;
	}

	/**
	 * @return the uID: 账号对应的用户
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
}
