/*
 * Holds the MDM server's host, port and https flag exactly as given, all three as strings.
 */
package cn.com.talletia.android.common.http;

/**
 * The MDM server address.
 */
public class MDMIPPort {

	private String mdmServerIp;
	private String mdmServerPort;
	private String mdmServerHttpsFlag;

	/**
	 * @param httpsFlag "true" for https
	 */
	public MDMIPPort(String ip, String port, String httpsFlag) {
		this.mdmServerIp = ip;
		this.mdmServerPort = port;
		this.mdmServerHttpsFlag = httpsFlag;
	}

	public String getMdmServerIp() {
		return mdmServerIp;
	}

	public String getMdmServerPort() {
		return mdmServerPort;
	}

	/**
	 * Boolean.valueOf is true only for "true" in any letter case; null, "1" or "yes" give false.
	 */
	public boolean isMdmServerHttpsFlagBoolean() {
		return Boolean.valueOf(mdmServerHttpsFlag);
	}
}
