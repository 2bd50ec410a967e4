/*
 * A repeated key keeps its first position but takes the new value. getUrlParams returns the live
 * map, which bypasses put's null check.
 */
package cn.com.talletia.android.logmanager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 日志上传的表单字段，按放入的顺序发送；值为 null 的字段不保存
 */
public class FileParams {

	private Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}
}
