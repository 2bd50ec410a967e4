/*
 * Formats a Date with the given pattern in the default locale, building a new SimpleDateFormat on
 * every call so no formatter is shared between threads.
 */
package cn.com.talletia.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
