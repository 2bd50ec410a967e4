/*
 * Gives one device id per install. It returns the ANDROID_ID setting when that is present;
 * otherwise it generates an id once, stores it under deviceId in the device_util preferences and
 * returns that stored id on every later call.
 */
package cn.com.talletia.android.common.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The device id sent to the servers: ANDROID_ID, or, where the device gives none, a random id
 * kept in the app's preferences. Stable and never null.
 */
public class DeviceUtil {

	private static final String PREFS_FILE = "device_util";
	private static final String KEY_DEVICE_ID = "deviceId";

	public DeviceUtil(Context context) {
	}

	public String getDeviceUniqueId(Context context) {
		return getUDID(context);
	}

	/**
	 * Synchronized so that two first calls on a device without ANDROID_ID cannot generate and
	 * store two different ids.
	 */
	public static synchronized String getUDID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isNotEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			// A random UUID with its dashes removed, which leaves 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
