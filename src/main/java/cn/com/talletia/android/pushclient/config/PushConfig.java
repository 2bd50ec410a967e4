/*
 * Holds process-wide push settings in static fields: inner and outer server URLs, an environment
 * string, two app ids and a key/value map. getPushServerUrl picks one URL by the isInnerNet flag.
 * Nothing is filled in here, so every getter returns null until its setter has run.
 */
package cn.com.talletia.android.pushclient.config;

import cn.com.talletia.android.common.util.StringUtil;

import java.util.Map;

public class PushConfig {
    private static final String TAG = PushConfig.class.getSimpleName();
    private static String pushEnv;
    /**
     * Defaults to false, so getPushServerUrl returns the outer URL until one of the config methods
     * switches it.
     */
    protected static boolean isInnerNet = false;
	private static String pushServerInnerNetUrl;
	private static String pushServerOuterNetUrl;
	private static String pushReceiveAppId;
	private static String pushMasterAppId;
	
	/**
	 * Protected so subclasses and package classes can fill it directly as well as through
	 * setConfigMap.
	 */
	protected static Map<String, String> configMap = null;
	
	
	/**
	 * There is no fallback: with isInnerNet true and no inner URL set, this returns null even if
	 * the outer URL is set.
	 */
	public static String getPushServerUrl(){
		if (isInnerNet) {
			return pushServerInnerNetUrl;
		}
		
		return pushServerOuterNetUrl;
	}
	
	// 获得配置信息
	public static String getConfig(String configKey) {
		// Returns null when StringUtil.isEmptyObj judges the map empty; otherwise a missing key
		// also gives null.
		if (StringUtil.isEmptyObj(configMap)) {
			return null;
		}
		return configMap.get(configKey);
	}

	
	// ## 设置PUSH终端使用内外网模式 ##
	public static void configConnectionType(boolean isInnerNet) {
		setInnerNet(isInnerNet);
	}

	public static void configToInnerNet() {
		setInnerNet(true);
	}

	public static void configToOuterNet() {
		setInnerNet(false);
	}

	public static String getPushServerInnerNetUrl() {
		return pushServerInnerNetUrl;
	}

	public static void setPushServerInnerNetUrl(String pushServerInnerNetUrl) {
		PushConfig.pushServerInnerNetUrl = pushServerInnerNetUrl;
	}

	public static String getPushServerOuterNetUrl() {
		return pushServerOuterNetUrl;
	}

	public static void setPushServerOuterNetUrl(String pushServerOuterNetUrl) {
		PushConfig.pushServerOuterNetUrl = pushServerOuterNetUrl;
	}

	public static boolean isInnerNet() {
		return isInnerNet;
	}

	public static void setInnerNet(boolean isInnerNet) {
		PushConfig.isInnerNet = isInnerNet;
	}

	public static Map<String, String> getConfigMap() {
		return configMap;
	}

	public static void setConfigMap(Map<String, String> configMap) {
		PushConfig.configMap = configMap;
	}

	public static String getPushEnv() {
		return pushEnv;
	}

	public static void setPushEnv(String pushEnv) {
		PushConfig.pushEnv = pushEnv;
	}

	public static String getPushReceiveAppId() {
		return pushReceiveAppId;
	}

	public static void setPushReceiveAppId(String pushReceiveAppId) {
		PushConfig.pushReceiveAppId = pushReceiveAppId;
	}

	public static String getPushMasterAppId() {
		return pushMasterAppId;
	}

	public static void setPushMasterAppId(String pushMasterAppId) {
		PushConfig.pushMasterAppId = pushMasterAppId;
	}
}
