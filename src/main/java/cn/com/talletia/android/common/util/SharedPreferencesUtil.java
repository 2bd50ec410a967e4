/*
 * Keeps one process-wide instance bound to an application context and opens the named preferences
 * file in MODE_PRIVATE on every call; the two-argument getString and addOrModify use the default
 * file. Writes go through commit, which writes to disk before it returns, and its boolean result
 * is dropped.
 */
package cn.com.talletia.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes shared preferences, in a named file or in the default file of the SDK.
 */
public class SharedPreferencesUtil {

	private static final String DEFAULT_FILE_NAME = "talletia_shared_preferences";

	private static SharedPreferencesUtil instance;

	private Context context;

	private SharedPreferencesUtil(Context context) {
		this.context = context;
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null) {
			instance = new SharedPreferencesUtil(appContext);
		} else {
			// one application context per process; a test host may start a new one
			instance.context = appContext;
		}
		return instance;
	}

	private SharedPreferences prefs(String fileName) {
		// Android caches SharedPreferences by file name, so opening the file on every access does
		// not read it again.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getString(String fileName, String key, String defValue) {
		return prefs(fileName).getString(key, defValue);
	}

	public void addOrModify(String fileName, String key, String value) {
		prefs(fileName).edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return getString(DEFAULT_FILE_NAME, key, defValue);
	}

	public void addOrModify(String key, String value) {
		addOrModify(DEFAULT_FILE_NAME, key, value);
	}

	public int getInt(String fileName, String key, int defValue) {
		// Reading with getInt a key that was stored as a string throws ClassCastException.
		return prefs(fileName).getInt(key, defValue);
	}

	public void addOrModifyInt(String fileName, String key, int value) {
		prefs(fileName).edit().putInt(key, value).commit();
	}
}
