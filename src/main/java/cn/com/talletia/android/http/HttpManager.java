/*
 * Sends requests through the Apache HttpClient inside one static AsyncHttpClient, each request on
 * a thread from a cached pool. It reports to the handler through its send*Message methods: start,
 * then response or failure, then always finish. Handlers are kept as weak references so
 * destroyRequests can cancel the running requests of one Context.
 */
package cn.com.talletia.android.http;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.handler.BaseFileHttpResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.http.model.BaseHttpResponse;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Runs the SDK's JSON requests and file downloads on one shared loopj client. Each request runs
 * on its own worker, so the handler gets the reply headers (for decryption) and the download progress.
 */
public class HttpManager extends HttpCryptoManager {
	private static final String TAG = HttpManager.class.getSimpleName();

	private static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * Shared by every request, so proxy and SSL settings made here apply to all later requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Unbounded cached pool: one thread per running request, with idle threads reused.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Weak references let a handler the caller has dropped be collected while it is still listed;
	 * cleared entries are pruned on the next send or destroy. Guarded by synchronizing on the
	 * list.
	 */
	private static final List<WeakReference<BaseAsyncHttpResponseHandler<?>>> handlers = new ArrayList<WeakReference<BaseAsyncHttpResponseHandler<?>>>();

	/**
	 * POSTs the request's JSON (encrypted when its crypto config says so) to req.genRequestUrl().
	 */
	public static void post(Context context, BaseHttpRequest req, BaseAsyncHttpResponseHandler<? extends BaseHttpResponse> responseHandler) {
		try {
			String url = req.genRequestUrl();
			// The handler gets the context, url and request before sending, because onSuccess
			// needs them for decryption and for dialogs.
			responseHandler.setNativeContext(context);
			responseHandler.setUrl(url);
			responseHandler.setBaseHttpRequest(req);
			WebServiceManager.logRequest(url, req);

			// The JSON of the whole request object goes through checkAndEncJson, and its output
			// becomes the body.
			String strJson = checkAndEncJson(context, req, url, JsonUtil.toJson(req));
			HttpPost httpPost = new HttpPost(url);
			for (BasicHeader header : req.getHeaders()) {
				httpPost.addHeader(header);
			}
			// UTF-8 is set both for the bytes and in the Content-Type header, so non-ASCII text
			// arrives as sent.
			StringEntity entity = new StringEntity(strJson, "UTF-8");
			entity.setContentType(CONTENT_TYPE_JSON + "; charset=UTF-8");
			httpPost.setEntity(entity);
			sendRequest(httpPost, responseHandler);
		} catch (Exception e) {
			Log.e(TAG, "post error", e);
			// Errors raised before sending are reported at once, without a start message, so no
			// loading dialog opens; finish still follows.
			responseHandler.sendFailureMessage(e, (String) null);
			responseHandler.sendFinishMessage();
		}
	}

	/**
	 * GETs url (with params as its query, may be null) into the handler's file.
	 */
	public static void getFile(Context context, String url, RequestParams params, BaseFileHttpResponseHandler responseHandler) {
		String fullUrl = AsyncHttpClient.getUrlWithQueryString(url, params);
		responseHandler.setNativeContext(context);
		responseHandler.setUrl(fullUrl);
		Log.d(TAG, "getFile url: " + fullUrl);
		sendRequest(new HttpGet(fullUrl), responseHandler);
	}

	private static void sendRequest(final HttpUriRequest request, final BaseAsyncHttpResponseHandler<?> responseHandler) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				responseHandler.sendStartMessage();
				try {
					HttpResponse response = client.getHttpClient().execute(request, client.getHttpContext());
					// cancelRequest interrupts this thread through Future.cancel(true); while that
					// flag is set, neither success nor failure is sent.
					if (!Thread.currentThread().isInterrupted()) {
						responseHandler.sendHttpResponseMessage(response);
					}
				} catch (Exception e) {
					if (!Thread.currentThread().isInterrupted()) {
						responseHandler.sendFailureMessage(e, (String) null);
					}
				} finally {
					// Always sent, even after a cancel, so the loading dialog is dismissed.
					responseHandler.sendFinishMessage();
				}
			}
		};
		synchronized (handlers) {
			// Entries whose handler was collected are dropped before the new one is added, so
			// cleared references do not pile up.
			for (Iterator<WeakReference<BaseAsyncHttpResponseHandler<?>>> it = handlers.iterator(); it.hasNext();) {
				BaseAsyncHttpResponseHandler<?> handler = it.next().get();
				if (handler == null) {
					it.remove();
				}
			}
			responseHandler.setRequestFuture(threadPool.submit(task));
			handlers.add(new WeakReference<BaseAsyncHttpResponseHandler<?>>(responseHandler));
		}
	}

	/**
	 * Cancels the running requests whose handler's native context is context.
	 */
	public static void destroyRequests(Context context) {
		synchronized (handlers) {
			for (Iterator<WeakReference<BaseAsyncHttpResponseHandler<?>>> it = handlers.iterator(); it.hasNext();) {
				BaseAsyncHttpResponseHandler<?> handler = it.next().get();
				// Matched by identity: only the exact Context object given to post or getFile
				// counts, and cleared entries are removed along the way.
				if (handler == null || handler.getNativeContext() == context) {
					if (handler != null) {
						handler.cancelRequest();
					}
					it.remove();
				}
			}
		}
	}

	/**
	 * Routes the client through the system proxy, if one is set.
	 */
	@SuppressWarnings("deprecation")
	public static void initProxy(Context context) {
		String host = android.net.Proxy.getHost(context);
		int port = android.net.Proxy.getPort(context);
		// android.net.Proxy reports -1 as the port when no proxy is set; that case, like an empty
		// host, removes any proxy set by an earlier call.
		if (StringUtil.isNotEmpty(host) && port > 0) {
			client.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		} else {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/**
	 * Uses the certificate-checking default SSLSocketFactory for https.
	 */
	public static void setDefaultSSLSocketFactory() {
		// Replaces whatever socket factory the client had, for every later https request.
		client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}
}
