/*
 * Adds a slot for the web-service request that a handler answers. Both constructors only pass
 * through to the parent. The request stays null until setWebServiceAsyncHttpRequest is called
 * after construction.
 */
package cn.com.talletia.android.http.handler;

import cn.com.talletia.android.http.BaseAsyncWebServiceClient;
import cn.com.talletia.android.http.model.BaseWebServiceResponse;

/**
 * Handler of a SOAP request made by WebServiceManager: the first property of the reply body is
 * decrypted and parsed into T as BaseAsyncHttpResponseHandler does.
 */
public class BaseAsyncWebServiceResponseHandler<T extends BaseWebServiceResponse> extends BaseAsyncHttpResponseHandler<T> {

	/**
	 * Stays null if the caller never sets it, so subclasses must check before reading it.
	 */
	protected BaseAsyncWebServiceClient.WebServiceAsyncHttpRequest webServiceAsyncHttpRequest;

	public BaseAsyncWebServiceResponseHandler() {
		super();
	}

	public BaseAsyncWebServiceResponseHandler(boolean isShowDialogFlag) {
		super(isShowDialogFlag);
	}

	public void setWebServiceAsyncHttpRequest(BaseAsyncWebServiceClient.WebServiceAsyncHttpRequest webServiceAsyncHttpRequest) {
		this.webServiceAsyncHttpRequest = webServiceAsyncHttpRequest;
	}
}
