/*
 * Holds where a request goes, its extra headers and its crypto settings. All of these fields are
 * transient, which also keeps them out of Java serialization. genRequestUrl builds the address
 * from the server fields plus webServicePath and webServiceMethod, which only subclasses assign
 * because nothing here sets them. addHeader keeps one header per name, and getCommandName returns
 * null unless a subclass overrides it.
 */
package cn.com.talletia.android.http.model;

import cn.com.talletia.android.common.constants.CommonConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicHeader;

/**
 * Base of the JSON requests posted by HttpManager. Its own fields are transient, so the JSON
 * body holds only the fields of the subclass.
 */
public class BaseHttpRequest implements Serializable, IBaseCryptoHttpRequest {

	private static final long serialVersionUID = 4526915377409218133L;

	protected transient boolean serverHttpsFlag;
	protected transient String serverIp;
	protected transient String serverPort;

	protected transient String webServicePath;
	protected transient String webServiceMethod;

	/**
	 * Java deserialization skips this initializer for a transient field, so a deserialized request
	 * has a null list.
	 */
	protected transient List<BasicHeader> headers = new ArrayList<BasicHeader>();

	/** Crypto setting. **/
	protected transient boolean cryptoFlag = false;
	protected transient int cryptoConfigFileId;

	public BaseHttpRequest() {
	}

	public BaseHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
		this.serverHttpsFlag = serverHttpsFlag;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	/**
	 * http[s]://ip:port/webServicePath/webServiceMethod
	 */
	public String genRequestUrl() {
		// Null fields are concatenated as the text "null" with no check, so all five values must
		// be set before calling.
		return (serverHttpsFlag ? CommonConstants.URL_HTTPS_PREFIX : CommonConstants.URL_HTTP_PREFIX)
				+ serverIp + CommonConstants.STR_COLON + serverPort + CommonConstants.STR_BACK_SLASH
				+ webServicePath + CommonConstants.STR_BACK_SLASH + webServiceMethod;
	}

	public String getCommandName() {
		return null;
	}

	public boolean isServerHttpsFlag() {
		return serverHttpsFlag;
	}

	@Override
	public void addHeader(BasicHeader header) {
		if (null == header)
			return;

		// Name matching ignores case and the first header wins. After "Content-Type" is added, a
		// later "content-type" is silently dropped.
		for (BasicHeader item : headers) {
			if (header.getName().equalsIgnoreCase(item.getName())) {
				return;
			}
		}
		headers.add(header);
	}

	/**
	 * Returns the live list, so additions made through it skip addHeader's duplicate and null
	 * checks.
	 */
	public List<BasicHeader> getHeaders() {
		return headers;
	}

	@Override
	public boolean isCryptoFlag() {
		return cryptoFlag;
	}

	public void setCryptoFlag(boolean cryptoFlag) {
		this.cryptoFlag = cryptoFlag;
	}

	@Override
	public int getCryptoConfigFileId() {
		return cryptoConfigFileId;
	}

	public void setCryptoConfigFileId(int cryptoConfigFileId) {
		this.cryptoConfigFileId = cryptoConfigFileId;
	}
}
