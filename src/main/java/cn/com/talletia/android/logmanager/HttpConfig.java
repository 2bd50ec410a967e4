/*
 * No setters exist, so every instance returns 30000 ms for both timeouts and UTF-8.
 */
package cn.com.talletia.android.logmanager;

/**
 * 日志上传连接的超时时间(毫秒)和字符集
 */
public class HttpConfig {

	private int readTimeout = 30000;
	private int connectTimeOut = 30000;
	private String charSet = "UTF-8";

	public int getReadTimeout() {
		return readTimeout;
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public String getCharSet() {
		return charSet;
	}
}
