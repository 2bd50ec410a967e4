package cn.com.talletia.android.http.util;

import java.net.MalformedURLException;

/**
 * A java.net.URL whose port is the scheme's default port when the URL names none.
 */
public class URL {

	private final java.net.URL url;

	public URL(String spec) throws MalformedURLException {
		url = new java.net.URL(spec);
	}

	public String getHost() {
		return url.getHost();
	}

	public int getPort() {
		return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
	}

	public String getPath() {
		return url.getPath();
	}
}
