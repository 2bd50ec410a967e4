/*
 * Adds no behaviour to loopj's RequestParams. The second constructor seeds the params from a map
 * of string pairs.
 */
package cn.com.talletia.android.http.handler;

import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Request params of the SDK's loopj requests.
 */
public class BaseRequestParams extends RequestParams {

	public BaseRequestParams() {
		super();
	}

	public BaseRequestParams(Map<String, String> source) {
		super(source);
	}
}
