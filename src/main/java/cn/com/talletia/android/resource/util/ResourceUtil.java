/*
 * Looks up resources in the app's own package through the context's Resources, which it fetches
 * again on every call rather than caching. The name-based lookups first resolve an id with
 * getIdentifier and then read by id, returning null with a warning when the id is 0. XML map
 * resources are read with a pull parser into an insertion-ordered map, and the integer-keyed
 * variant converts those keys afterwards.
 */
package cn.com.talletia.android.resource.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import cn.com.talletia.android.common.log.Log;

/**
 * Resources of the app by id, and by name and type in the app's package. Names that do not
 * exist give the id 0 and the value null.
 * <p>
 * An XML map resource (res/xml) holds one entry per key:
 * <pre>
 * &lt;map&gt;
 *     &lt;entry key="sso_api_server_ip_outer"&gt;127.0.0.1&lt;/entry&gt;
 * &lt;/map&gt;
 * </pre>
 */
public class ResourceUtil {

	private static final String TAG = ResourceUtil.class.getSimpleName();

	private static final String MAP_ENTRY_TAG = "entry";
	private static final String MAP_KEY_ATTRIBUTE = "key";

	private final Context context;

	public ResourceUtil(Context context) {
		this.context = context;
	}

	private Resources getResources() {
		return context.getResources();
	}

	public int getResourceIdResNameAndResType(String name, String type) {
		// getIdentifier returns 0 when the package has no resource of that name and type; the
		// anim, layout and id helpers pass that 0 straight to their callers.
		return getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getAnimResourceId(String name) {
		return getResourceIdResNameAndResType(name, "anim");
	}

	public int getLayoutResourceId(String name) {
		return getResourceIdResNameAndResType(name, "layout");
	}

	public int getIDResourceId(String name) {
		return getResourceIdResNameAndResType(name, "id");
	}

	public String getResourceString(String name) {
		int id = getResourceIdResNameAndResType(name, "string");
		// Checking for 0 first means getString is never called with a missing id, which would
		// throw Resources.NotFoundException; the caller gets null instead.
		if (id == 0) {
			Log.w(TAG, "string not found: " + name);
			return null;
		}
		return getResourceString(id);
	}

	public Drawable getResourceDrawable(String name) {
		int id = getResourceIdResNameAndResType(name, "drawable");
		if (id == 0) {
			Log.w(TAG, "drawable not found: " + name);
			return null;
		}
		return getResourceDrawable(id);
	}

	public String getResourceString(int id) {
		return getResources().getString(id);
	}

	public int getResourceInteger(int id) {
		return getResources().getInteger(id);
	}

	public int getResourceColor(int id) {
		return getResources().getColor(id);
	}

	public String[] getResourceStringArray(int id) {
		return getResources().getStringArray(id);
	}

	public int[] getResourceIntArray(int id) {
		return getResources().getIntArray(id);
	}

	public Drawable getResourceDrawable(int id) {
		return getResources().getDrawable(id);
	}

	/**
	 * @return the entries of an XML map resource, in their order
	 */
	public Map<String, String> getResourceHashMap(int xmlResId) {
		// The LinkedHashMap keeps the document order of entries. A repeated key keeps its first
		// position but takes the later value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		XmlResourceParser parser = getResources().getXml(xmlResId);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && MAP_ENTRY_TAG.equals(parser.getName())) {
					// A missing key attribute yields a null key, which the map accepts.
					String key = parser.getAttributeValue(null, MAP_KEY_ATTRIBUTE);
					// nextText reads the entry's text and leaves the parser on the entry's end
					// tag, so the next() below moves past it.
					map.put(key, parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Any parse or read failure is logged and the entries read so far are returned, so a
			// broken resource gives a partial or empty map rather than an exception.
			Log.e(TAG, "getResourceHashMap error", e);
		} finally {
			parser.close();
		}
		return map;
	}

	/**
	 * @return the entries of an XML map resource whose keys are numbers
	 */
	public Map<Integer, String> getResourceIntegerHashMap(int xmlResId) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (Map.Entry<String, String> entry : getResourceHashMap(xmlResId).entrySet()) {
			// Integer.valueOf throws NumberFormatException for a key such as "1a" or a null key,
			// and nothing here catches it. The result is a HashMap, so the XML order is lost.
			map.put(Integer.valueOf(entry.getKey()), entry.getValue());
		}
		return map;
	}
}
