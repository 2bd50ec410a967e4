/*
 * Lets request types expose their crypto settings and accept added headers uniformly.
 */
package cn.com.talletia.android.http.model;

import org.apache.http.message.BasicHeader;

public interface IBaseCryptoHttpRequest {
	public boolean isCryptoFlag();
	public int getCryptoConfigFileId();
	public void addHeader(BasicHeader header);
}
