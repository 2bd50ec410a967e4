/*
 * Holds process-wide settings for reaching the update server and chooses the host and port that
 * the version check uses. All fields are static, so configIpPort, configConnectionType and
 * setConfigMap change what every instance sees. In test mode getIp and getPort read the configured
 * IPPort for the inner or outer network. Otherwise they ask the SSOAuthManager stored by the
 * latest constructor call and fall back to fixed defaults. In test mode, configIpPort must be
 * called before getIp or getPort.
 */
package cn.com.talletia.android.appupdate.config;

import android.content.Context;

import cn.com.talletia.android.appupdate.AppUpdateManager;
import cn.com.talletia.android.common.http.IPPort;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.securityauth.manager.SSOAuthManager;

import java.util.Map;

/**
 * Feature:负责check新版本的服务器的地址以及端口配置
 */
public class UpdateServerConfig {
	// -- Fields
	private static final String TAG = UpdateServerConfig.class.getSimpleName();

	/**
	 * 是否使用Https调用更新服务
	 */
	private static boolean serverHttpsFlag = false;

	/**
	 * Feature:服务器IP和端口
	 */
	protected static IPPort serverIPPort;
	
	/**
	 * Feature:是否是内网环境，默认标志：否
	 */
	protected static boolean isInnerNet = false;

	/**
	 * Optional key-value settings read by getConfig; stays null until setConfigMap is called.
	 */
	protected static Map<String, String> configMap = null;

	/**
	 * Static but assigned on every constructor call, so creating any instance replaces the manager
	 * used by all instances.
	 */
	private static SSOAuthManager ssoAuthManager;

	public static String getConfig(String configKey) {
		// An unset map, or one that StringUtil.isEmptyObj reports as empty, gives null, the same
		// result as a missing key.
		if (StringUtil.isEmptyObj(configMap)) {
			return null;
		}
		return configMap.get(configKey);
	}

	public UpdateServerConfig(Context context) {
		ssoAuthManager = new SSOAuthManager(context);
	}

	/**
	 * Feature:配置连接类型（内网/外网）
	 */
	public static void configConnectionType(boolean isInnerNet) {
		setInnerNet(isInnerNet);
	}
	
	public static void configToInnerNet() {
		setInnerNet(true);
	}
	
	public static void configToOuterNet() {
		setInnerNet(false);
	}
	
	/**
	 * Feature:配置服务器地址以及端口
	 */
	public static void configIpPort(boolean serverHttpsFlag,IPPort authIPPort) {
		setServerHttpsFlag(serverHttpsFlag);
		setServerIPPort(authIPPort);
	}
	
	/**
	 * Feature: 获取服务器地址
	 */
	public String getIp() {
		if(AppUpdateManager.IS_TEST_ENVIRONMENT) {
			// Precondition: configIpPort has run; otherwise getServerIPPort returns null and this
			// call has no IPPort to read from.
			return getServerIPPort().getIp(isInnerNet);
		}else {
			String _tempCurrentUrl ="mdm.vendor.example";
			try {
				  String _ssoCurrentUrl = ssoAuthManager.getCurrentUrl(); // 获取有效地址
				// A null result throws here and is caught below, so both null and empty keep the
				// default host.
				if(!_ssoCurrentUrl.equals("")){
					_tempCurrentUrl=_ssoCurrentUrl;
				}
			} catch (Exception e) {
				Log.i(TAG, "app update get url from ssoAuthManager error");
				e.printStackTrace();
			}
		    Log.i(TAG, "app update url = " + _tempCurrentUrl);
			return _tempCurrentUrl; // 获取有效地址
		}
	}
	/**
	 * Feature: 获取端口
	 */
	public String getPort() {
		if(AppUpdateManager.IS_TEST_ENVIRONMENT) {
			return getServerIPPort().getPort(isInnerNet);
		}else {
			// Default used when the SSO manager returns an empty port or its lookup throws; a null
			// port also throws at the equals call and lands in the catch.
			String _tempCurrentPort = "80";
			try {
				String _ssoCurrentPort = ssoAuthManager.getCurrentPort();
				if(!_ssoCurrentPort.equals("")){
					_tempCurrentPort=_ssoCurrentPort;
				}
			} catch (Exception e) {
				Log.i(TAG, "app update get port from ssoAuthManager error");
				e.printStackTrace();
			}
			Log.i(TAG, "app update port = " + _tempCurrentPort);
			return _tempCurrentPort;
		}
	}
	
	public static IPPort getServerIPPort() {
		if(serverIPPort == null) {
			Log.w(TAG, "please configIpPort");
			return null;
		}
		return serverIPPort;
	}
	
	public static boolean isInnerNet() {
		return isInnerNet;
	}

	public static void setInnerNet(boolean isInnerNet) {
		UpdateServerConfig.isInnerNet = isInnerNet;
	}

	public static boolean getServerHttpsFlag() {
		return serverHttpsFlag;
	}

	public static void setServerHttpsFlag(boolean serverHttpsFlag) {
		UpdateServerConfig.serverHttpsFlag = serverHttpsFlag;
	}

	public static void setServerIPPort(IPPort serverIPPort) {
		UpdateServerConfig.serverIPPort = serverIPPort;
	}

	public static Map<String, String> getConfigMap() {
		return configMap;
	}

	public static void setConfigMap(Map<String, String> configMap) {
		UpdateServerConfig.configMap = configMap;
	}
}
