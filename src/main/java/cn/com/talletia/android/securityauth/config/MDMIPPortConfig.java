/*
 * Keeps one process-wide MDMIPPort in a static field: initMdmIPConfig stores it, and the getters
 * read back whatever value was stored last.
 */
package cn.com.talletia.android.securityauth.config;

import android.content.Context;

import cn.com.talletia.android.common.http.MDMIPPort;
import cn.com.talletia.android.common.log.Log;

public class MDMIPPortConfig {
	
	private  static final String TAG = MDMIPPortConfig.class.getSimpleName();
	protected static Context mContext = null;
	private static MDMIPPort mdmServerIPPort = null ;

	public static void initMdmIPConfig(MDMIPPort ipConfig) {
		setMdmServerIPPort(ipConfig);
	}
	
	
	
	/**
	 * Needs initMdmIPConfig to have stored a non-null value first, because getMdmServerIPPort
	 * otherwise returns null and this chained call throws a NullPointerException; the same holds
	 * for getPort.
	 */
	public static String getIp(){
		return getMdmServerIPPort().getMdmServerIp();
	}
	public static String getPort(){
		return getMdmServerIPPort().getMdmServerPort();
	}
	
	
	
	
	
	public static MDMIPPort getMdmServerIPPort() {
		if(mdmServerIPPort == null){
			Log.w(TAG, "please configIpUrl");
			return null;
		}
		return mdmServerIPPort;
	}

	public static void setMdmServerIPPort(MDMIPPort mdmServerIPPort) {
		MDMIPPortConfig.mdmServerIPPort = mdmServerIPPort;
	}
	

	
}
