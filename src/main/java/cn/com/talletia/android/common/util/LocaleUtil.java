/*
 * Maps the language of the default locale to a server locale id.
 */
package cn.com.talletia.android.common.util;

import java.util.Locale;

/**
 * Locale ids (LCID) sent to the servers.
 */
public class LocaleUtil {

	public static final String LOCALE_ID_ENGLISH = "1033";
	public static final String LOCALE_ID_CHINESE = "2052";

	/**
	 * @return "2052" for Chinese, else "1033" (English); never null
	 */
	public static String getLocaleID() {
		Locale locale = Locale.getDefault();
		// Only the language is compared, so zh_CN, zh_TW and zh_HK all give 2052, and any other
		// language gives 1033.
		if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
			return LOCALE_ID_CHINESE;
		}
		return LOCALE_ID_ENGLISH;
	}
}
