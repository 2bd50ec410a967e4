package cn.com.talletia.android.common.android;

import android.os.Build;

/**
 * Android SDK version entity
 * <ul>
 * You can judge the current Android version by this entity
 * </ul>
 * <p>
 * ***EXAMPLE***
 * 
 * <ul>
 * <li>if(AndroidVersion.IS4X){<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;//do actions which will only be done in the android 4.x or later<br>
 * }</li>
 * <br>
 * <li>if(AndroidVersion.VERSION == 16){<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;//do actions which will only be done in the android 4.1.x<br>
 * }</li>
 * </ul>
 * 
 * 
 */
public class AndroidVersion {
	/**
	 * Static fields initialize in textual order, so this must stay above the flags; moved below
	 * them, every flag would read 0.
	 */
	public static final int VERSION = getVersion();
	public static final boolean IS2X = Build.VERSION_CODES.ECLAIR <= VERSION && VERSION <= Build.VERSION_CODES.GINGERBREAD_MR1;
	public static final boolean LESSTHAN3X = VERSION <= Build.VERSION_CODES.GINGERBREAD_MR1;
	public static final boolean IS3X = Build.VERSION_CODES.HONEYCOMB <= VERSION && VERSION <= Build.VERSION_CODES.HONEYCOMB_MR2;
	public static final boolean LESSTHAN4X = VERSION <= Build.VERSION_CODES.HONEYCOMB_MR2;
	public static final boolean IS4X = Build.VERSION_CODES.ICE_CREAM_SANDWICH <= VERSION;
	public static final boolean IS40X = Build.VERSION_CODES.ICE_CREAM_SANDWICH <= VERSION && VERSION <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	public static final boolean IS41X = Build.VERSION_CODES.JELLY_BEAN == VERSION;
	/**
	 * Covers 17 and every later level, not only 4.2.
	 */
	public static final boolean IS42X = Build.VERSION_CODES.JELLY_BEAN_MR1 <= VERSION;

	/**
	 * the default SDK will be 3 if failed to find SDK version
	 * 
	 * @return the SDK version of the device
	 */
	private static int getVersion() {
		try {
			return Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			// With the fallback 3, IS2X is false but LESSTHAN3X and LESSTHAN4X are true.
			return 3;
		}
	}

}
