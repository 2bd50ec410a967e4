/*
 * Holds single sign-on settings as static state shared by the whole process. A config overload
 * reads an XML resource into a string map, keeps that map for getConfig, copies the known keys
 * into fields, saves a per-app gesture-lock flag to shared preferences and builds the auth server
 * IPPort through configIpUrl. The isInnerNet switch, set by configConnectionType or its two
 * shortcuts, then decides whether the address, port, device-unreg URL and full API URL getters
 * return the inner or the outer value. The auth data file name is derived from the package name
 * that getMoaPackageName resolves.
 */
package cn.com.talletia.android.securityauth.config;

import android.content.Context;

import cn.com.talletia.android.common.http.IPPort;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;
import cn.com.talletia.android.securityauth.util.SecurityAuthUtils;

import java.util.Map;

/**
 * SSOAuth初始化配置
 *
 */
public class SSOAuthConfig {

	private static final String TAG = SSOAuthConfig.class.getSimpleName();

	protected static Context mContext = null;
	public static final String DEFAULT_MOA_PACKAGE_NAME = "com.zte.softda";
	public static final String DEFAULT_MOA_LAUNCHER_ACTIVITY_NAME = "com.zte.softda.moa.StartActivity";

	/**
	 * Starts at the default, but a successful config overwrites it with sso_moa_package_name even
	 * when that key is missing, leaving null, because the empty check only logs.
	 */
	private static String moaPackageName = DEFAULT_MOA_PACKAGE_NAME;
	private static String moaLauncherActvityName = DEFAULT_MOA_LAUNCHER_ACTIVITY_NAME;


	/**
	 * False by default, so every inner/outer getter returns the outer value until configToInnerNet
	 * or configConnectionType(true) runs.
	 */
	private static boolean isInnerNet = false;
	private static boolean authServerHttpsFlag = false;
	/**
	 * Stays null until configIpUrl runs, so getIp and getPort cannot be used before a config or
	 * configIpUrl call.
	 */
	private static IPPort authServerIPPort;
	//内网
	private static String deviceUnregInnerNetUrl ;
	//外网
	private static String deviceUnregOuterNetUrl ;
	private static final String AUTH_DATA_FILE_DIR = ".cn.com.talletia.emm.sso.data";
	public static final String PUSH_DATA_FILE_DIR = ".cn.com.talletia.emm.push.config";
	private static final String AUTH_DATA_FILE_NAME = "sso.auth";
	private static final String AUTH_DATA_DATE_FORMART = "yyyyMMdd HH:mm:ss";
	 
	private static final String SSO_SHARE_FILE_NAME = "zte_app_sso_share_file";
	/**
	 * The whole parsed XML map from the last config that got a non-empty map; an empty result
	 * leaves the previous map in place.
	 */
	protected static Map<String, String> configMap = null;

	private static String apiServerFullURLTokenOuter = null;// 获取token api 外网完整地址
	private static String apiServerFullURLLoginOuter = null;// 获取登录 api 外网完整地址
	private static String apiServerFullURLDeviceOuter = null;// 获取设备unreg api 外网完整地址

	private static String apiServerFullURLTokenInner = null;// 获取token api 内网完整地址
	private static String apiServerFullURLLoginInner = null;// 获取登录 api 内网完整地址
	private static String apiServerFullURLDeviceInner = null;// 获取设备unreg api 内网完整地址


	/**
	 * 读取XML--获取某个属性的值
	 * 通过name的值获取属性值, 如果存在则返回相应得值，不存在则返回null
	 */
	public static String getConfig(String name) {
		// Returns null both for an absent key and for a map that StringUtil.isEmptyObj reports as
		// null or empty.
		if (StringUtil.isEmptyObj(configMap)) {
			return null;
		}
		return configMap.get(name);
	}

	/**
	 * Stores the caller's context, not the application context, in mContext; getMoaPackageName
	 * later needs it on the external-login path, and the four-argument overload does not set it.
	 */
	public static void config(Context context, final String appId, int xmlResourceId) {
		ResourceUtil objResourceUtil = new ResourceUtil(context.getApplicationContext());
		mContext = context;
		config(context, appId, xmlResourceId, objResourceUtil);

	}

	public static void config(Context context, String appId, int xmlResourceId, ResourceUtil objResourceUtil) {

		try {
			Map<String, String> map = objResourceUtil.getResourceHashMap(xmlResourceId);
			// An empty resource map returns before any field changes, so settings from an earlier
			// config call survive.
			if (StringUtil.isEmptyObj(map)) {
				Log.w(TAG, "config Map is  null");
				return;
			}
			// The map is stored before the keys are read, so getConfig works even if a later step
			// throws into the catch below.
			setConfigMap(map);
			String ssoMoaPackageName = map.get("sso_moa_package_name");
			String ssoOpenGestureLockFlag = map.get("sso_open_gusture_lock_flag");
			String ssoServerHttpsFlag = map.get("sso_api_server_https_flag");
			String ssoServerIpOuter = map.get("sso_api_server_ip_outer");
			String ssoServerIpInner = map.get("sso_api_server_ip_inner");
			String ssoServerPortOuter = map.get("sso_api_server_port_outer");
			String ssoServerPortInner = map.get("sso_api_server_port_inner");
			String ssoDeviceUnregOuterUrl = map.get("sso_device_unreg_outer_url");
			String ssoDeviceUnregInnerUrl = map.get("sso_device_unreg_inner_url");

			String ssoFullUrlTokenOuter = map.get("sso_api_server_full_url_token_outer");
			String ssoFullUrlLoginOuter = map.get("sso_api_server_full_url_login_outer");
			String ssoFullUrlDeviceOuter = map.get("sso_api_server_full_url_device_outer");

			String ssoFullUrlTokenInner = map.get("sso_api_server_full_url_token_inner");
			String ssoFullUrlLoginInner = map.get("sso_api_server_full_url_login_inner");
			String ssoFullUrlDeviceInner = map.get("sso_api_server_full_url_device_inner");

			// Missing keys are only logged: each value is still stored below as null.
			if (StringUtil.isEmpty(ssoMoaPackageName)) {
				Log.w(TAG, "sso_moa_package_name is  null");
			}
			if (StringUtil.isEmpty(ssoOpenGestureLockFlag)) {
				Log.w(TAG, "sso_open_gusture_lock_flag is  null");
			}

			if (StringUtil.isEmpty(ssoServerHttpsFlag)) {
				Log.w(TAG, "sso_api_server_https_flag is null");
			}
			if (StringUtil.isEmpty(ssoServerIpOuter)) {
				Log.w(TAG, "sso_api_server_ip_outer is null");
			}
			if (StringUtil.isEmpty(ssoServerIpInner)) {
				Log.w(TAG, "sso_api_server_ip_inner is null");
			}
			if (StringUtil.isEmpty(ssoServerPortOuter)) {
				Log.w(TAG, "sso_api_server_port_outer is null");
			}

			if (StringUtil.isEmpty(ssoServerPortInner)) {
				Log.w(TAG, "sso_api_server_port_inner is  null");
			}
			if (StringUtil.isEmpty(ssoDeviceUnregOuterUrl)) {
				Log.w(TAG, "sso_device_unreg_outer_url is  null");
			}
			if (StringUtil.isEmpty(ssoDeviceUnregInnerUrl)) {
				Log.w(TAG, "sso_device_unreg_inner_url is  null");
			}


			// The six full API URLs are stored unchecked; a missing key makes the matching
			// getApiServerFullURL getter return null.
			setApiServerFullURLDeviceOuter(
					ssoFullUrlDeviceOuter
			);

			setApiServerFullURLLoginOuter(
					ssoFullUrlLoginOuter
			);

			setApiServerFullURLTokenOuter(
					ssoFullUrlTokenOuter
			);

			setApiServerFullURLDeviceInner(
					ssoFullUrlDeviceInner
			);

			setApiServerFullURLLoginInner(
					ssoFullUrlLoginInner
			);

			setApiServerFullURLTokenInner(
					ssoFullUrlTokenInner
			);
			//初始化sso需要打开应用
			setMoaPackageName(ssoMoaPackageName);
			//是否开启手势锁
			boolean useGestureLock = Boolean.valueOf(ssoOpenGestureLockFlag);

			// The gesture flag is saved only for a non-empty appId. Boolean.valueOf gives true
			// only for "true" in any letter case, so "TRUE" saves 1, while "yes" or a missing key
			// saves 0.
			if (StringUtil.isNotEmpty(appId)) {
				setUseGestureLock(context, useGestureLock, appId);
			}
			//初始化APP相关XML信息
			IPPort ipUrl = new IPPort(ssoServerIpOuter, ssoServerIpInner, ssoServerPortOuter, ssoServerPortInner);
			// The https flag is parsed the same way, so a missing value means false; IPPort takes
			// the outer IP, inner IP, outer port and inner port in that order.
			configIpUrl(Boolean.valueOf(ssoServerHttpsFlag),ipUrl,ssoDeviceUnregOuterUrl,ssoDeviceUnregInnerUrl);

		} catch (Exception ex) {
			// Any exception skips the remaining steps, so fields set before the failure keep their
			// new values and later ones keep their old ones.
			Log.w(TAG, "config error", ex);
		}
	}

	/**
	 * The passed ResourceUtil is not used; the call goes through the three-argument overload,
	 * which builds its own ResourceUtil, sets mContext and passes a null appId, so no gesture flag
	 * is saved.
	 */
	public static void config(Context context, int xmlResourceId, ResourceUtil objResourceUtil) {
		try {
			config(context, null, xmlResourceId);
		} catch (Exception ex) {
			Log.w(TAG, "config error", ex);
		}
	}

	public static void config(Context context, ResourceUtil objResourceUtil) {
		try {
			// Resolves the XML resource named map_sso_config by name, then follows the same path
			// as the overload above.
			int xmlResourceId = objResourceUtil.getResourceIdResNameAndResType("map_sso_config", "xml");
			config(context, null, xmlResourceId);
		} catch (Exception ex) {
			Log.w(TAG, "config error", ex);
		}
	}



	/**
	 * Can be called on its own to set the server address and unregister URLs without an XML
	 * resource; each call replaces all four values.
	 */
	public static void configIpUrl(boolean ssoServerHttpsFlag, IPPort ipUrl, String ssoDeviceUnregOuterUrl,
                                   String ssoDeviceUnregInnerUrl) {
		setAuthServerHttpsFlag(ssoServerHttpsFlag);
		setAuthServerIPPort(ipUrl);
		setDeviceUnregInnerNetUrl(ssoDeviceUnregInnerUrl);
		setDeviceUnregOuterNetUrl(ssoDeviceUnregOuterUrl);
	}





	/**
	 * 配置是否使用手势锁, 读写 sharedPreferences方法
	 */

	public static void setUseGestureLock(Context context, boolean isUse, String appId) {
		// Stores the boolean as 1 or 0 under a key built from the app id; for appId "demo" the key
		// is "UseGestureLock_demo" in the shared SSO preferences file.
		int flag = isUse ? 1 : 0;
		SharedPreferencesUtil sharedPreferencesUtils = SharedPreferencesUtil.getInstance(context);
		sharedPreferencesUtils.addOrModifyInt(SSOAuthConfig.getSsoShareFileName(), "UseGestureLock_" + appId, flag);
	}



	/**
	 * 配置是内网还是外网
	 */
	public static void configConnectionType(boolean isInner) {
		setInnerNet(isInner);
	}

	/**
	 * 配置是内网还是外网
	 */
	public static void configToInnerNet() {
		setInnerNet(true);
	}
	/**
	 * 配置是内网还是外网
	 */
	public static void configToOuterNet() {
		setInnerNet(false);
	}

	public static String getDeviceUnregUrl() {
		// Picks the inner URL when isInnerNet is true, otherwise the outer one; either may be null
		// if config found no value.
		return isInnerNet() ? deviceUnregInnerNetUrl : deviceUnregOuterNetUrl;
	}

	public static String getIp() {
		// Passes the current network switch to IPPort, which chooses between the inner and outer
		// address, so the result changes after configToInnerNet or configToOuterNet.
		return getAuthServerIPPort().getIp(isInnerNet);
	}

	public static String getPort() {
		return getAuthServerIPPort().getPort(isInnerNet);
	}

	public static IPPort getAuthServerIPPort() {
		if(authServerIPPort == null){
			Log.w(TAG, "please configIpUrl");
			return null;
		}
		return authServerIPPort;
	}


	public static boolean isInnerNet() {
		return isInnerNet;
	}

	public static void setInnerNet(boolean isInnerNet) {
		SSOAuthConfig.isInnerNet = isInnerNet;
	}

	public static String getAuthDataFileDir() {
		return AUTH_DATA_FILE_DIR;
	}

	public static String getAuthDataDateFormart() {
		return AUTH_DATA_DATE_FORMART;
	}

	public static String getAuthDataFileName() {
		// Built from the resolved package name, for example "com.example.app" gives
		// "com.example.app_sso.auth", so it follows the external-login switch too.
		return getMoaPackageName() + "_" + AUTH_DATA_FILE_NAME;
	}

	public static String getMoaPackageName() {
		String tempMoaPackageName = "";
		// With external-address login, the name comes from SecurityAuthUtils built on mContext,
		// which only the three-argument config sets; otherwise the value stored by config or
		// setMoaPackageName is returned.
		if(SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN){
			SecurityAuthUtils sa = new SecurityAuthUtils(mContext);
			Log.i(TAG,"getMoaPackageName external_login address ...");
			tempMoaPackageName = sa.getSSOAuthLoginMoaPN();
		}else{
			Log.i(TAG,"getMoaPackageName configxml_login address ...");
			tempMoaPackageName =  moaPackageName;
		}
		return tempMoaPackageName;
	}

	/**
	 * No config overload sets this name, so it stays at the default unless
	 * setMoaLauncherActvityName is called.
	 */
	public static String getMoaLauncherActvityName() {
		return moaLauncherActvityName;
	}

	public static String getSsoShareFileName() {
		return SSO_SHARE_FILE_NAME;
	}

	public static boolean getAuthServerHttpsFlag() {
		return authServerHttpsFlag;
	}

	public static void setAuthServerHttpsFlag(boolean authServerHttpsFlag) {
		SSOAuthConfig.authServerHttpsFlag = authServerHttpsFlag;
	}

	public static void setMoaPackageName(String moaPackageName) {
		SSOAuthConfig.moaPackageName = moaPackageName;
	}

	public static void setMoaLauncherActvityName(String moaLauncherActvityName) {
		SSOAuthConfig.moaLauncherActvityName = moaLauncherActvityName;
	}

	public static void setDeviceUnregInnerNetUrl(String deviceUnregInnerNetUrl) {
		SSOAuthConfig.deviceUnregInnerNetUrl = deviceUnregInnerNetUrl;
	}

	public static void setDeviceUnregOuterNetUrl(String deviceUnregOuterNetUrl) {
		SSOAuthConfig.deviceUnregOuterNetUrl = deviceUnregOuterNetUrl;
	}

	public static void setAuthServerIPPort(IPPort authServerIPPort) {
		SSOAuthConfig.authServerIPPort = authServerIPPort;
	}

	public static Map<String, String> getConfigMap() {
		return configMap;
	}

	public static void setConfigMap(Map<String, String> configMap) {
		SSOAuthConfig.configMap = configMap;
	}

	public static String getDeviceUnregInnerNetUrl() {
		return deviceUnregInnerNetUrl;
	}

	public static String getDeviceUnregOuterNetUrl() {
		return deviceUnregOuterNetUrl;
	}

	public static String getApiServerFullURLTokenOuter() {
		return apiServerFullURLTokenOuter;
	}

	public static void setApiServerFullURLTokenOuter(String apiServerFullURLTokenOuter) {
		SSOAuthConfig.apiServerFullURLTokenOuter = apiServerFullURLTokenOuter;
	}

	public static String getApiServerFullURLLoginOuter() {
		return apiServerFullURLLoginOuter;
	}

	public static void setApiServerFullURLLoginOuter(String apiServerFullURLLoginOuter) {
		SSOAuthConfig.apiServerFullURLLoginOuter = apiServerFullURLLoginOuter;
	}

	public static String getApiServerFullURLDeviceOuter() {
		return apiServerFullURLDeviceOuter;
	}

	public static void setApiServerFullURLDeviceOuter(String apiServerFullURLDeviceOuter) {
		SSOAuthConfig.apiServerFullURLDeviceOuter = apiServerFullURLDeviceOuter;
	}

	public static String getApiServerFullURLTokenInner() {
		return apiServerFullURLTokenInner;
	}

	public static void setApiServerFullURLTokenInner(String apiServerFullURLTokenInner) {
		SSOAuthConfig.apiServerFullURLTokenInner = apiServerFullURLTokenInner;
	}

	public static String getApiServerFullURLLoginInner() {
		return apiServerFullURLLoginInner;
	}

	public static void setApiServerFullURLLoginInner(String apiServerFullURLLoginInner) {
		SSOAuthConfig.apiServerFullURLLoginInner = apiServerFullURLLoginInner;
	}

	public static String getApiServerFullURLDeviceInner() {
		return apiServerFullURLDeviceInner;
	}

	public static void setApiServerFullURLDeviceInner(String apiServerFullURLDeviceInner) {
		SSOAuthConfig.apiServerFullURLDeviceInner = apiServerFullURLDeviceInner;
	}

	/**
	 * These three getters pick between the inner and outer full URLs with the same switch used by
	 * getDeviceUnregUrl.
	 */
	public static String getApiServerFullURLDevice() {
		return isInnerNet() ? apiServerFullURLDeviceInner : apiServerFullURLDeviceOuter;
	}
	public static String getApiServerFullURLLogin() {
		return isInnerNet() ? apiServerFullURLLoginInner : apiServerFullURLLoginOuter;
	}

	public static String getApiServerFullURLToken() {
		return isInnerNet() ? apiServerFullURLTokenInner : apiServerFullURLTokenOuter;
	}
}
