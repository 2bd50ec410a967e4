/*
 * Carries one snapshot of the network state as an immutable value. All seven fields are final and
 * set once by the constructor, and the getters only return them.
 */
package cn.com.talletia.android.app.common.event;

/**
 * The network state that ConnectionChangeReceiver posts on the event bus.
 */
public class ConnectionChangeEvent {

	private final boolean isNetworkAvailable;
	private final boolean isWifi;
	private final boolean isMobile;
	private final int netWorkType;
	private final String netWorkTypeString;
	private final String localIpAddress;
	private final String localMacAddress;

	public ConnectionChangeEvent(boolean isNetworkAvailable, boolean isWifi, boolean isMobile,
			int netWorkType, String netWorkTypeString, String localIpAddress, String localMacAddress) {
		this.isNetworkAvailable = isNetworkAvailable;
		this.isWifi = isWifi;
		this.isMobile = isMobile;
		this.netWorkType = netWorkType;
		this.netWorkTypeString = netWorkTypeString;
		this.localIpAddress = localIpAddress;
		this.localMacAddress = localMacAddress;
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable;
	}

	public boolean isWifi() {
		return isWifi;
	}

	public boolean isMobile() {
		return isMobile;
	}

	public int getNetWorkType() {
		return netWorkType;
	}

	public String getNetWorkTypeString() {
		return netWorkTypeString;
	}

	public String getLocalIpAddress() {
		return localIpAddress;
	}

	public String getLocalMacAddress() {
		return localMacAddress;
	}

	@Override
	public String toString() {
		// The local IP and MAC addresses are left out of this text; only the availability, kind
		// and type fields appear.
		return "ConnectionChangeEvent [isNetworkAvailable=" + isNetworkAvailable + ", isWifi=" + isWifi
				+ ", isMobile=" + isMobile + ", netWorkType=" + netWorkType + ", netWorkTypeString="
				+ netWorkTypeString + "]";
	}
}
