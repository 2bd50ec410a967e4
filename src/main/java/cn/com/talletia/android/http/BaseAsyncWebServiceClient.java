/*
 * Runs SOAP web-service calls on a private cached thread pool and reports each outcome through a
 * response handler. request passes to sendRequest, which wraps the request and handler in a
 * WebServiceAsyncHttpRequest, submits it, and gives the handler both the runnable and its Future.
 * On a pool thread, run sends a start message and builds a SOAP 1.1 envelope in which every String
 * property goes through WebServiceManager.checkAndEncJson. It posts the envelope with ksoap2's
 * HttpTransportSE and forwards the first body property and the response headers as a success
 * message. Errors become failure messages, EOFException is retried up to MAX_RETRY_NUM attempts,
 * and a finish message is always sent.
 */
package cn.com.talletia.android.http;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.handler.BaseAsyncWebServiceResponseHandler;
import cn.com.talletia.android.http.model.BaseWebServiceRequest;
import cn.com.talletia.android.http.model.BaseWebServiceResponse;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Inherits from AsyncHttpClient, but SOAP calls run on its own executor below, not through the
 * inherited HTTP machinery.
 */
public class BaseAsyncWebServiceClient extends AsyncHttpClient {
	
	private static final String TAG = BaseAsyncWebServiceClient.class.getSimpleName();
	
	/**
	 * One pool per client instance; a cached pool starts a thread per concurrent request and
	 * reuses idle ones.
	 */
	private ThreadPoolExecutor webServiceThreadPool;
	
	public BaseAsyncWebServiceClient
	(){
		// The cast holds because Executors.newCachedThreadPool builds a ThreadPoolExecutor.
		webServiceThreadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool();
	}

    /**
     * Total attempts, not extra ones: makeRequest starts at 1 and recurses on EOFException only
     * while retryCount < 5, so attempts 1 through 5 run at most.
     */
    public static final int MAX_RETRY_NUM 	= 5;
	
	public void request(final Context context, final BaseWebServiceRequest wsRequest, final BaseAsyncWebServiceResponseHandler<? extends BaseWebServiceResponse> responseHandler) {

        sendRequest(context, wsRequest, responseHandler);
    }
	
	protected void sendRequest(Context context, BaseWebServiceRequest wsRequest, BaseAsyncWebServiceResponseHandler<? extends BaseWebServiceResponse> responseHandler){
		WebServiceAsyncHttpRequest asyncHttpRequest = new WebServiceAsyncHttpRequest(context, wsRequest, responseHandler);
		// The task may already be running before the handler receives the runnable and the Future
		// on the next two lines.
		Future<?> request = webServiceThreadPool.submit(asyncHttpRequest);
		responseHandler.setWebServiceAsyncHttpRequest(asyncHttpRequest);
		responseHandler.setRequestFuture(request);
	}
	
	/**
	 * One instance per submission; its three fields are fixed at construction and read on the pool
	 * thread.
	 */
	public class WebServiceAsyncHttpRequest implements Runnable {
        private final Context context;
        private final BaseWebServiceRequest wsRequest;
        private final BaseAsyncWebServiceResponseHandler<? extends BaseWebServiceResponse> responseHandler;

        public WebServiceAsyncHttpRequest(Context context, BaseWebServiceRequest wsRequest, BaseAsyncWebServiceResponseHandler<? extends BaseWebServiceResponse> responseHandler) {
            super();
            this.context = context;
            this.wsRequest = wsRequest;
            this.responseHandler = responseHandler;
        }

        /**
         * Message order is start, then success or failure, then finish; finish is sent from
         * finally, so it follows the early return in the catch as well.
         */
        @Override
        public void run() {
            try {
                if (responseHandler != null) {
                    responseHandler.sendStartMessage();
                }

                // ConnectException is an IOException, so a wrapped failure from here lands in the
                // catch below.
                makeRequestWithRetries();

            } catch (IOException e) {
                if (responseHandler != null) {
                    responseHandler.sendFailureMessage(e, (String) null);
                }
                return;
            } finally {
                if (responseHandler != null) {
                	responseHandler.sendFinishMessage();
                }
            }
        }

        /**
         * Makes one call to makeRequest(1). Unknown host, socket and timeout errors are reported
         * here and swallowed. Any other IOException or NullPointerException becomes the cause of a
         * thrown ConnectException, which run reports.
         */
        private void makeRequestWithRetries() throws ConnectException {
            IOException cause = null;
            try {
				makeRequest(1);
				return;
            } catch(UnknownHostException  e){
            	if(responseHandler != null){
            		responseHandler.sendFailureMessage(e, "can't resolve host");
            	}
            	return;
            } catch(SocketException e) {
            	if(responseHandler != null){
            		responseHandler.sendFailureMessage(e, "can't resolve host");
            	}
            	return;
            } catch(SocketTimeoutException e){
            	
            	if(responseHandler != null){
            		responseHandler.sendFailureMessage(e, "socket time out");
            	}
            	return;
            } catch (IOException e) {
               cause = e;
            } catch (NullPointerException e){
               // No separator is added, so an NPE without a message gives "NPE in HttpClientnull".
               cause = new IOException("NPE in HttpClient" + e.getMessage());
            }

           
            ConnectException ex = new ConnectException();
            ex.initCause(cause);
            
            throw ex;
        }

        /**
         * retryCount is the 1-based number of the current attempt and is only raised by the
         * EOFException branch.
         */
        protected void makeRequest(int retryCount) throws IOException {
            // An interrupted thread, such as one cancelled through its Future with interruption,
            // sends neither success nor failure; run still sends start and finish.
            if (!Thread.currentThread().isInterrupted()) {
            	//检查请求参数
                if(!StringUtil.isEmpty(wsRequest.getmNameSpace()) 
                		&& !StringUtil.isEmpty(wsRequest.getmWebserviceURL()) 
                		&& !StringUtil.isEmpty(wsRequest.getmMethodName())){
                	String result = "";
                	// Passed unchanged to HttpTransportSE as its timeout.
                	int timeout = wsRequest.getmTimeout();

                    try {

                		PropertyInfo[] propertyInfos = wsRequest.genPropertyInfo();
                		SoapObject rpc = new SoapObject(wsRequest.getmNameSpace(),wsRequest.getmMethodName());
                		if(propertyInfos != null){
                            String strCryptoValue = null;
                            // New PropertyInfo objects receive the possibly encrypted values, so
                            // the request's own properties keep their source values. An EOF retry
                            // therefore encrypts the source text again rather than already
                            // encrypted text.
                            PropertyInfo[] cryptoPropInfos = new PropertyInfo[propertyInfos.length];
                			for(int i=0; i<propertyInfos.length; i++){
                                cryptoPropInfos[i] = new PropertyInfo();
                                PropertyInfo srcPropInfo = propertyInfos[i];
                                cryptoPropInfos[i].setElementType(srcPropInfo.getElementType());
                                cryptoPropInfos[i].setNamespace(srcPropInfo.getNamespace());
                                cryptoPropInfos[i].setFlags(srcPropInfo.getFlags());
                                cryptoPropInfos[i].setName(srcPropInfo.getName());
                                cryptoPropInfos[i].setType(srcPropInfo.getType());
                				Object objValue = srcPropInfo.getValue();
                                // Only String values are passed to checkAndEncJson; other values,
                                // including null, which is not an instance of String, are copied
                                // unchanged.
                                if (objValue instanceof String) {
                					String strSrcJson = (String) objValue;
                					strCryptoValue = WebServiceManager.checkAndEncJson(context,wsRequest,wsRequest.getmWebserviceURL(), strSrcJson);
                                    cryptoPropInfos[i].setValue(strCryptoValue);
                				}else{
                                    cryptoPropInfos[i].setValue(objValue);
                                }
                                rpc.addProperty(cryptoPropInfos[i]);
                            }
                        }
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.bodyOut = rpc;
                        // The .NET flag from the request changes how ksoap2 serializes the
                        // envelope for .NET services.
                        envelope.dotNet = wsRequest.isDotNetFlag();
                    	envelope.setOutputSoapObject(rpc);
                    	
                        HttpTransportSE transport = new HttpTransportSE(wsRequest.getmWebserviceURL(), timeout);
                        		
                        List<HeaderProperty> lstHeaders = wsRequest.getHeaderProperties();
                        // The request headers are sent with the call, and the response headers
                        // come back as the return value, possibly null.
                        List<HeaderProperty> respHeaderList = transport.call(wsRequest.getWSAction(), envelope,lstHeaders);

                        // Gson may fail on the response object; catching Throwable here means
                        // logging can never abort a call that has already succeeded.
                        try{
                            Log.d(TAG, "envelope.bodyIn:　" + new Gson().toJson(envelope.bodyIn) );
                        }catch (Throwable e){
                            Log.i(TAG, "envelope.bodyIn:　" + envelope.headerIn);
                        }

                        // If bodyIn is not a SoapObject, the ClassCastException is caught by the
                        // generic Exception branch and reported as a failure.
                        SoapObject object = (SoapObject) envelope.bodyIn;
                        
                        // Only the string form of the first response property becomes the result;
                        // any later properties are ignored.
                        result = object.getProperty(0).toString();
                        
                        
                        Log.d(TAG, "WebService返回数据　" + result);
                        Log.d(TAG, "WebService返回  respHeaderList　" + JsonUtil.toJson(respHeaderList));
                        
                        List<BasicHeader> lstBasicHeader = null;
                        BasicHeader[] basicHeaderAry = null;
						// Converts ksoap2 header pairs into Apache BasicHeaders and drops entries
						// with an empty name. When the transport returns no list, basicHeaderAry
						// stays null and the success message carries null headers.
						if (respHeaderList != null) {
							lstBasicHeader = new ArrayList<BasicHeader>();
							for (HeaderProperty headerProperty : respHeaderList) {

								String strHeadName = headerProperty.getKey();
								if (StringUtil.isNotEmpty(strHeadName)) {
									lstBasicHeader.add(new BasicHeader(
											strHeadName,
											headerProperty.getValue()));
								} else {
									Log.d(TAG, "respHeaderList empty head name");
								}
							}
							basicHeaderAry = lstBasicHeader
									.toArray(new BasicHeader[lstBasicHeader
											.size()]);
							Log.d(TAG,"respHeaderList is :"	+ JsonUtil.toJson(basicHeaderAry));
						} else {
							Log.d(TAG, "respHeaderList is null");
						}
                        
                        // Checked again after the blocking call, so a request interrupted
                        // mid-flight posts no success.
                        if (!Thread.currentThread().isInterrupted()) {
                        	if (responseHandler != null) {
                        		responseHandler.sendSuccessMessage(HttpStatus.SC_OK, basicHeaderAry, result);
                            }
                        }

                    }catch(SocketTimeoutException se){
                    	// A timeout is reported at once and is never retried.
                    	responseHandler.sendFailureMessage(se, (String) null);
                    	Log.d(TAG, "SocketTimeoutException:", se);
                    } catch (EOFException se) {
                        // Example: attempts 1 to 4 each recurse with the count plus one; attempt 5
                        // reports the EOFException. A nested attempt reports its own failures
                        // through these same catches.
                        if (retryCount < MAX_RETRY_NUM) {
                           
                            int newRetryCount = retryCount+1;
                            Log.w(TAG, "EOFException , retry retryCount: "+ newRetryCount);
                            makeRequest(newRetryCount);
                        } else {
                            responseHandler.sendFailureMessage(se, (String) null);
                            Log.d(TAG, "EOFException:", se);
                        }
                    } catch (IOException se) {
                    	responseHandler.sendFailureMessage(se, (String) null);
                    	Log.d(TAG, "IOException:", se);
                    } catch(Exception e){
                    	// Catches anything not handled above, including runtime errors raised
                    	// while reading the response.
                    	responseHandler.sendFailureMessage(e, (String) null);
                    	Log.d(TAG, "Exception：", e);
                    }

                }else{
                	
                	// Invalid parameters are only logged; the handler receives neither success nor
                	// failure here.
                	Log.w(TAG, "NameSpace or WebserviceURL or MethodName is null");
                }
            }
            
            
        }
    }

}
