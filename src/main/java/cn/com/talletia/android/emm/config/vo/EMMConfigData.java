/*
 * Holds the server address typed on the first setup screen, the inner- and outer-network package
 * and icon paths, and an expiry timestamp. Callers pick a path by passing a network flag, and
 * isExpiring compares the stored timestamp text with the current clock.
 */
package cn.com.talletia.android.emm.config.vo;

import cn.com.talletia.android.common.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EMMConfigData {

	// 存放首次配置界面填写的Server的IP
	private String configServerIp;
	
	// 存放首次配置界面填写的Server的端口
	private String configServerPort;
	
	//内网中Package的路径
	private String PPIn;
	
	// 外网中Package的路径
	private String PPOu;
	
	// 内网 ICon的路径
	private String IPIn;
	
	// 外网 ICon的路径
	private String IPOu;

	/**
	 * Expiry moment as text in CONF_DATA_DATE_FORMAT, for example "20160801 08:12:20".
	 */
	private String timestamp;

	private static final String CONF_DATA_DATE_FORMAT = "yyyyMMdd HH:mm:ss";

	private static final String TAG = EMMConfigData.class.getSimpleName();

	/**
	 * A true flag selects the inner-network icon path and false the outer one; either may be null
	 * if never set.
	 */
	public String getIconPath(boolean isInnerNetFlag) {
		if(isInnerNetFlag) {
			return IPIn;
		}else {
			return IPOu;
		}
	}
	
	public String getPackagePath(boolean isInnerNetFlag) {
		if(isInnerNetFlag) {
			return PPIn;
		}else {
			return PPOu;
		}
	}
	/**
	 * timestamp 早于当前时间即视为过期；timestamp 为空或无法解析时也视为过期。
	 * @return
	 */
	public boolean isExpiring() {
		// Starts as expired, so a null or empty timestamp returns true without parsing.
		boolean isExpired = true;
		if (timestamp != null && timestamp.length() > 0) {
			try {
				// 时间格式：20160801 08:12:20
				SimpleDateFormat df = new SimpleDateFormat(CONF_DATA_DATE_FORMAT);
				// The text is read in the device's default time zone; text not matching the
				// pattern throws and is treated as expired below.
				Date date = df.parse(timestamp);
				long timeCreated = date.getTime();
				long timeNow = System.currentTimeMillis();
				long diffMilSecs = timeNow - timeCreated;
				Log.i(TAG,"diffMilSecs: " + String.valueOf(diffMilSecs));
				// A timestamp equal to now gives 0 and counts as not expired; one second in the
				// past gives 1000, so it is expired.
				isExpired = diffMilSecs > 0;
			} catch (Exception e) {
				isExpired = true;
				Log.e(TAG, "parse  Date Exception", e);
			}
		}
		return isExpired;
	}

	public String getPPIn() {
		return PPIn;
	}

	public void setPPIn(String pPIn) {
		PPIn = pPIn;
	}

	public String getPPOu() {
		return PPOu;
	}

	public void setPPOu(String pPOu) {
		PPOu = pPOu;
	}

	public String getIPIn() {
		return IPIn;
	}

	public void setIPIn(String iPIn) {
		IPIn = iPIn;
	}

	public String getIPOu() {
		return IPOu;
	}

	public void setIPOu(String iPOu) {
		IPOu = iPOu;
	}

	public String getConfigServerIp() {
		return configServerIp;
	}

	public void setConfigServerIp(String configServerIp) {
		this.configServerIp = configServerIp;
	}

	public String getConfigServerPort() {
		return configServerPort;
	}

	public void setConfigServerPort(String configServerPort) {
		this.configServerPort = configServerPort;
	}

	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Lets callers write timestamps in the same pattern that isExpiring parses.
	 */
	public static String getConfDataDateFormart() {
		return CONF_DATA_DATE_FORMAT;
	}

}
