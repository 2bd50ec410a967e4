/*
 * Describes one SOAP call: namespace, endpoint URL, method name, timeout, optional custom
 * SOAPAction, header list and crypto settings. Subclasses supply the call parameters through
 * genPropertyInfo(). Every field here has serialization disabled through @Expose, so Gson set to
 * honor @Expose leaves this plumbing out of the JSON. Headers are kept unique by case-insensitive
 * name and handed on as ksoap2 HeaderProperty objects.
 */
package cn.com.talletia.android.http.model;

import android.os.Build;

import cn.com.talletia.android.common.util.StringUtil;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicHeader;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;

public abstract class BaseWebServiceRequest implements Serializable, IBaseCryptoHttpRequest{

	@Expose (deserialize = false, serialize = false)
	private static final long serialVersionUID = -7750164814565498363L;

	/**
	 * This static value is the default namespace for the shorter constructors, which copy it.
	 * setNAMESPACE therefore affects only requests built afterwards.
	 */
	@Expose (deserialize = false, serialize = false)
    private static String NAMESPACE = "http://tempuri.org/";
	@Expose (deserialize = false, serialize = false)
	protected String mNameSpace;
	@Expose (deserialize = false, serialize = false)
	protected String mWebserviceURL;
	@Expose (deserialize = false, serialize = false)
	protected int mTimeout = 30000;
	@Expose (deserialize = false, serialize = false)
	protected String mMethodName;
	@Expose (deserialize = false, serialize = false)
	protected String mAction;
	/**
	 * Chooses between mAction and the derived action in getWSAction(); setmAction switches it on.
	 */
	@Expose (deserialize = false, serialize = false)
	protected boolean useCustomAction = false;
	@Expose (deserialize = false, serialize = false)
	protected PropertyInfo[] mPropertyInfo;
	
	@Expose (deserialize = false, serialize = false)
	protected boolean dotNetFlag = true;

	@Expose (deserialize = false, serialize = false)
	protected List<BasicHeader> headers = new ArrayList<BasicHeader>();

	/** Crypto setting. **/
	@Expose (deserialize = false, serialize = false)
	protected boolean cryptoFlag = false;
	@Expose (deserialize = false, serialize = false)
	protected int cryptoConfigFileId;

	public BaseWebServiceRequest() {
		this(NAMESPACE, null, null);
	}

	public BaseWebServiceRequest(String mWebserviceURL, String mMethodName){
		this(NAMESPACE, mWebserviceURL, mMethodName);
	}

	public BaseWebServiceRequest(String mNameSpace, String mWebserviceURL, String mMethodName) {
		this.mNameSpace = mNameSpace;
		this.mWebserviceURL = mWebserviceURL;
		this.mMethodName = mMethodName;
	}

	/**
	 * 初始加Header，如设置Connection
	 * if Build.VERSION.SDK_INT > 13 , addHeader("Connection", "close");
	 * 其它默认值需要时在业务类再initCommonHeaders()和addHeader()
	 */
	protected void initCommonHeaders(){
		// Subclasses call this when needed. Because addHeader keeps the first header of a given
		// name, a Connection header added earlier wins over this one.
		if(Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
			addHeader(new BasicHeader("Connection", "close"));
		}
	}
	
	/**
	 * 获取SoapAction
	 */
	public String getWSAction(){
		if(useCustomAction){
			return mAction;
		}else{
			return getDefaultWSAction();
		}
	}

	public String getDefaultWSAction(){
		String strSoapAction = null;
		// Inserts one slash only when neither side has one: namespace "urn:a" and method "Get"
		// give "urn:a/Get". If both have a slash, both are kept, so "urn:a/" and "/Get" give
		// "urn:a//Get". Both namespace and method name are dereferenced here, so both must be set.
		if (!getmNameSpace().endsWith("/") && !getmMethodName().startsWith("/")) {
			strSoapAction = getmNameSpace() + "/" + getmMethodName();
		} else {
			strSoapAction = getmNameSpace() + getmMethodName();
		}

		return strSoapAction;
	}

	/**
	 * 参数列表需要子类实现
	 */
	public abstract PropertyInfo[] genPropertyInfo();

	@Override
	public void addHeader(BasicHeader header) {
		if (null == header)
			return;

		// A linear, case-insensitive scan by name. A duplicate is dropped rather than replaced, so
		// the first value added for a name wins.
		boolean ifExist = false;
		for (BasicHeader item : headers) {
			String hName = item.getName();
			if (null != hName && hName.equalsIgnoreCase(header.getName())) {
				ifExist = true;
				break;
			}
		}

		if (!ifExist) {
			headers.add(header);
		}
	}

	public List<HeaderProperty> getHeaderProperties(){
		// Returns null rather than an empty list when there are no headers, so callers must check
		// for null.
		if(StringUtil.isEmptyObj(headers)){
			return null;
		}

		List<HeaderProperty> headerProperties = new ArrayList<HeaderProperty>();
		for (BasicHeader item : headers) {
			headerProperties.add(new HeaderProperty(item.getName(), item.getValue()));
		}

		return headerProperties;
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

	public String getmNameSpace() {
		return mNameSpace;
	}

	public void setmNameSpace(String mNameSpace) {
		this.mNameSpace = mNameSpace;
	}

	/**
	 * Writes the static default, which affects later instances built with the shorter constructors
	 * but not this object's mNameSpace.
	 */
	public void setNAMESPACE(String nAMESPACE) {
		NAMESPACE = nAMESPACE;
	}

	public String getmWebserviceURL() {
		return mWebserviceURL;
	}

	public void setmWebserviceURL(String mWebserviceURL) {
		this.mWebserviceURL = mWebserviceURL;
	}

	public int getmTimeout() {
		return mTimeout;
	}

	public void setmTimeout(int mTimeout) {
		this.mTimeout = mTimeout;
	}

	public String getmMethodName() {
		return mMethodName;
	}

	public void setmMethodName(String mMethodName) {
		this.mMethodName = mMethodName;
	}

	public boolean isDotNetFlag() {
		return dotNetFlag;
	}

	public void setDotNetFlag(boolean dotNetFlag) {
		this.dotNetFlag = dotNetFlag;
	}

	public String getmAction() {
		return mAction;
	}

	/**
	 * Setting an action also switches useCustomAction on, so getWSAction() returns this value
	 * until setUseCustomAction(false) restores the derived one.
	 */
	public void setmAction(String mAction) {
		this.mAction = mAction;
		this.useCustomAction = true;
	}

	public PropertyInfo[] getmPropertyInfo() {
		return mPropertyInfo;
	}

	public void setmPropertyInfo(PropertyInfo[] mPropertyInfo) {
		this.mPropertyInfo = mPropertyInfo;
	}

	public String getNAMESPACE() {
		return NAMESPACE;
	}

	public boolean isUseCustomAction() {
		return useCustomAction;
	}

	public void setUseCustomAction(boolean useCustomAction) {
		this.useCustomAction = useCustomAction;
	}

	public List<BasicHeader> getHeaders() {
		return headers;
	}

	/**
	 * Stores the given list itself, so later addHeader calls add to the caller's list.
	 */
	public void setHeaders(List<BasicHeader> headers) {
		this.headers = headers;
	}
}
