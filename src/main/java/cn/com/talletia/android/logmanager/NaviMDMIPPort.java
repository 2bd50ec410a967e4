/*
 * Adds nothing to MDMIPPort; ip, port and the https flag pass through unchanged as strings.
 */
package cn.com.talletia.android.logmanager;

import cn.com.talletia.android.common.http.MDMIPPort;

/**
 * NaviMDMIPPortConfig 保存的服务器地址
 */
public class NaviMDMIPPort extends MDMIPPort {

	public NaviMDMIPPort(String ip, String port, String httpsFlag) {
		super(ip, port, httpsFlag);
	}
}
