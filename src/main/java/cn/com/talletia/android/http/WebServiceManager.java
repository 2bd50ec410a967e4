/*
 * Sends SOAP web-service requests through one shared static BaseAsyncWebServiceClient and logs
 * each outgoing request. request() first loads the handler with the context, the request's URL and
 * the request object. It then logs the request and hands all three to the client. An exception on
 * this path becomes a failure message followed by a finish message on the same handler.
 * logRequest() always prints the URL, and prints a JSON dump of the parameters only when
 * LOGCAT_PLAIN_JSON_FLAG is set.
 */
package cn.com.talletia.android.http;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.http.handler.BaseAsyncWebServiceResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.http.model.BaseWebServiceRequest;
import cn.com.talletia.android.http.model.BaseWebServiceResponse;

import com.google.gson.Gson;

public class WebServiceManager extends HttpCryptoManager {
    private static final String TAG = WebServiceManager.class.getSimpleName();

    private final String NAMESPACE = "http://tempuri.org/";
    private static BaseAsyncWebServiceClient webserviceClient = new BaseAsyncWebServiceClient();

    /**
     * The handler is filled in before the client sees it. Once the call is dispatched, the handler
     * already holds its context, URL and originating request.
     */
    @SuppressWarnings("rawtypes")
    public static void request(Context context, BaseWebServiceRequest wsRequest, BaseAsyncWebServiceResponseHandler<? extends BaseWebServiceResponse> responseHandler) {
        try {
            responseHandler.setNativeContext(context);
            responseHandler.setUrl(wsRequest.getmWebserviceURL());
            responseHandler.setBaseHttpRequest(wsRequest);

            logRequest(wsRequest.getmWebserviceURL(), wsRequest);
            webserviceClient.request(context, wsRequest, responseHandler);
        } catch (Exception e) {
            Log.e(TAG, "WebService request error", e);
            // The message string is null because no response body exists on this path. Finish is
            // sent after failure so the handler still receives the same end-of-request sequence as
            // a normal call.
            responseHandler.sendFailureMessage(e, (String) null);
            responseHandler.sendFinishMessage();
        }
    }

    public static void logRequest(String url, Object params) {
        Log.d(TAG, "url: " + url);
        if(LOGCAT_PLAIN_JSON_FLAG) {
            if(params != null) {
                // A BaseHttpRequest is serialized with JsonUtil. Any other object goes through
                // Gson, and falls back to its toString() if Gson throws, so a Gson failure never
                // escapes from logging.
                if(params instanceof BaseHttpRequest) {
                    Log.d(TAG, params.getClass().getSimpleName() + ": " + JsonUtil.toJson(params));
                }else {
                    try {
                        Log.d(TAG, params.getClass().getSimpleName() + ": " + new Gson().toJson(params));
                    } catch (Throwable e) {
                        Log.d(TAG, params.getClass().getSimpleName() + ": " + params);
                    }
                }
            }
        }
    }

    public static BaseAsyncWebServiceClient getWebServiceClient() {
        return webserviceClient;
    }

    /**
     * 使用系统默认的SSL证书及主机名校验
     */
    public static void allowAllSSL() {
        try {
            SSLConection.allowAllSSL();
        } catch (Exception e) {
            Log.e(TAG, "allowAllSSL error", e);
        }
    }
}
