/*
 * Reports connectivity from ConnectivityManager's active network and reads the local MAC and IPv4
 * address. Every check asks for the active network again. getNetStateStr chains several checks, so
 * its answer can mix states if the network changes between them.
 */
package cn.com.talletia.android.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The state of the device's network.
 */
public class NetworkUtil {

	public static final String NET_STATE_NONE = "none";
	public static final String NET_STATE_WIFI = "wifi";
	public static final String NET_STATE_MOBILE = "mobile";

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		// Connection is checked before type, so a wifi network that is still connecting gives
		// false.
		return isNetworkAvailable(context) && getNetWorkType(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobile(Context context) {
		return isNetworkAvailable(context) && getNetWorkType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * @return the ConnectivityManager type of the active network, or -1 without one
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? -1 : info.getType();
	}

	public static String getNetWorkTypeString(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * @return "wifi", "mobile", the type name of another connected network, or "none"
	 */
	public static String getNetStateStr(Context context) {
		// Checked first, so a known but unconnected network reports none instead of its type.
		if (!isNetworkAvailable(context)) {
			return NET_STATE_NONE;
		}
		if (isWifi(context)) {
			return NET_STATE_WIFI;
		}
		if (isMobile(context)) {
			return NET_STATE_MOBILE;
		}
		// Any other connected type, such as ethernet or Bluetooth, falls through to its
		// NetworkInfo type name.
		return getNetWorkTypeString(context);
	}

	public static String getLocalMacAddress(Context context) {
		// WIFI_SERVICE is requested from the application context, which outlives any Activity
		// passed in.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/**
	 * @return the first IPv4 address of an interface that is not the loopback, or ""
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four address bytes mean IPv4; IPv6 addresses have 16 bytes and are skipped.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no address to report
		}
		return "";
	}
}
