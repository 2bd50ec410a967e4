/*
 * Reads the calling app's own versionName from PackageManager.
 */
package cn.com.talletia.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppInfoUtil {

	/**
	 * @return the versionName of the calling app, or null when it can not be read
	 */
	public static String getAppVersionName(Context context) {
		try {
			// Flags 0 asks only for the basic package info; a package name that is not found gives
			// null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
