/*
 * Holds one server's host and port for two networks as plain strings; each getter picks the inner
 * or the outer value by its flag, with no parsing or checks.
 */
package cn.com.talletia.android.common.http;

/**
 * A server address for the inner (intranet) and the outer network.
 */
public class IPPort {

	private String ipOuter;
	private String ipInner;
	private String portOuter;
	private String portInner;

	public IPPort(String ipOuter, String ipInner, String portOuter, String portInner) {
		this.ipOuter = ipOuter;
		this.ipInner = ipInner;
		this.portOuter = portOuter;
		this.portInner = portInner;
	}

	public String getIp(boolean isInnerNet) {
		return isInnerNet ? ipInner : ipOuter;
	}

	public String getPort(boolean isInnerNet) {
		return isInnerNet ? portInner : portOuter;
	}
}
