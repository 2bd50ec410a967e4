/*
 * Wraps one shared Gson configured with custom field exclusion. Every call catches any Throwable
 * and logs it at warn level. toJson then falls back to the object's text, while both fromJson
 * variants return null.
 */
package cn.com.talletia.android.common.util;

import java.lang.reflect.Modifier;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import cn.com.talletia.android.common.log.Log;

/**
 * JSON over Gson. Keys are the Java field names; static and transient fields, fields marked
 * {@code @Expose(serialize = false, deserialize = false)} and fields that hide a superclass field
 * of the same name are left out. Never throws: bad input gives null.
 */
public class JsonUtil {

	private static final String TAG = JsonUtil.class.getSimpleName();

	/**
	 * Built once and shared by all calls; one Gson instance can be used from several threads at
	 * once.
	 */
	private static final Gson GSON = new GsonBuilder()
			.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					Expose expose = f.getAnnotation(Expose.class);
					if (expose != null && !expose.serialize() && !expose.deserialize()) {
						return true;
					}
					// Gson rejects a class with two serialized fields of the same name, so the
					// subclass copy is skipped and the superclass field is used.
					return hidesSuperclassField(f.getDeclaringClass(), f.getName());
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.create();

	private static boolean hidesSuperclassField(Class<?> declaringClass, String name) {
		// Any superclass field with that name counts, even a static or private one: if B extends A
		// and both declare id, only A's id is serialized.
		for (Class<?> c = declaringClass.getSuperclass(); c != null; c = c.getSuperclass()) {
			try {
				c.getDeclaredField(name);
				return true;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		return false;
	}

	public static String toJson(Object obj) {
		try {
			return GSON.toJson(obj);
		} catch (Throwable e) {
			Log.w(TAG, "toJson error", e);
			// Falls back to the object's toString, which need not be JSON.
			return String.valueOf(obj);
		}
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (Throwable e) {
			Log.w(TAG, "fromJson error: " + json, e);
			return null;
		}
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		try {
			return GSON.fromJson(json, typeToken.getType());
		} catch (Throwable e) {
			Log.w(TAG, "fromJson error: " + json, e);
			return null;
		}
	}
}
