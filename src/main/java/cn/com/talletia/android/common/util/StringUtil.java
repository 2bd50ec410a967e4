/*
 * Null-and-empty checks for strings and for general objects; isNotEmpty and isNotEmptyObj are
 * plain negations.
 */
package cn.com.talletia.android.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * String and emptiness checks.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		// Whitespace counts as content: " " is not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * @return true for null, an empty CharSequence, Collection or Map, or an empty array; any
	 *         other object is not empty
	 */
	public static boolean isEmptyObj(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Covers primitive arrays too: new int[0] is empty, new int[1] is not.
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Numbers are never empty: Integer 0 gives false.
		return false;
	}

	public static boolean isNotEmptyObj(Object obj) {
		return !isEmptyObj(obj);
	}
}
