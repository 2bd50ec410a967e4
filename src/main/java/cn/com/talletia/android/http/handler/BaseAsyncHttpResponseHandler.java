/*
 * Receives the reply to one request started by HttpManager. The worker calls
 * sendHttpResponseMessage, which reads the body, stores the headers and posts success or failure;
 * loopj then delivers onStart, onSuccess or onFailure, and onFinish through its own message
 * handler. onSuccess finds T by reflection, so a subclass must name a concrete reply class as its
 * type argument.
 */
package cn.com.talletia.android.http.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.http.HttpCryptoManager;
import cn.com.talletia.android.http.constants.ResultCodeConstants;
import cn.com.talletia.android.http.model.BaseHttpResponse;
import cn.com.talletia.android.http.model.IBaseCryptoHttpRequest;
import cn.com.talletia.android.resource.util.ResourceUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * Handler of a JSON request: the reply body is decrypted when the request's crypto config says
 * so and parsed into T; a successful T goes to onSuccessTrans, anything else to onFailureTrans
 * (null when the body does not parse). Transport errors go to onFailure and then
 * onPopUpHttpErrorDialogPre. Dialogs are shown only when isShowDialogFlag is set and the native
 * context is an Activity.
 */
public class BaseAsyncHttpResponseHandler<T extends BaseHttpResponse> extends AsyncHttpResponseHandler {

	private static final String TAG = BaseAsyncHttpResponseHandler.class.getSimpleName();

	/**
	 * True by default, so a handler made with the no-argument constructor shows the loading and
	 * error dialogs.
	 */
	protected boolean isShowDialogFlag = true;

	/**
	 * Set by HttpManager before sending; destroyRequests also matches requests on this value.
	 */
	protected Context nativeContext;

	protected String url;

	protected IBaseCryptoHttpRequest baseHttpRequest;

	protected Future<?> requestFuture;

	/**
	 * Written on the worker just before the success message is posted, and read by onSuccess for
	 * decryption.
	 */
	protected Header[] responseHeaders;

	/**
	 * Kept so onFinish can dismiss it; it stays null when no dialog was shown.
	 */
	protected ProgressDialog loadingDialog;

	public BaseAsyncHttpResponseHandler() {
		super();
	}

	public BaseAsyncHttpResponseHandler(boolean isShowDialogFlag) {
		super();
		this.isShowDialogFlag = isShowDialogFlag;
	}

	// -------------------------------------------------------- Callbacks

	@Override
	public void onStart() {
		super.onStart();
		if (canShowDialog()) {
			// Indeterminate and not cancelable, so the user cannot dismiss it; onFinish closes it.
			loadingDialog = ProgressDialog.show(nativeContext, null, getResourceString("common_loading"), true, false);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		// checkAndDecJson gets the request, the stored headers and the url to decide on
		// decryption; after getFile the request is null.
		String strJson = HttpCryptoManager.checkAndDecJson(nativeContext, baseHttpRequest, responseHeaders, url, content);
		Class<T> cls = getResponseClass();
		// An unresolvable T and a body Gson cannot parse both give null, which leads to the
		// failure path.
		T responseModelVO = cls == null ? null : JsonUtil.fromJson(strJson, cls);
		// A reply that parses but whose getSuccessful() is false also goes to onFailureTrans,
		// together with the parsed object.
		if (responseModelVO != null && responseModelVO.getSuccessful()) {
			onSuccessTrans(responseModelVO);
		} else {
			onFailureTrans(responseModelVO);
		}
	}

	public void onSuccessTrans(T responseModelVO) {
	}

	/**
	 * @param responseModelVO the reply, or null when the body does not parse
	 */
	public void onFailureTrans(T responseModelVO) {
		if (!isShowDialogFlag) {
			return;
		}
		if (responseModelVO == null) {
			// A null reply is shown as SYSTEM_0000C, with that code's resource text.
			onPopUpErrorDialog(getResourceString("common_dialog_title_error"), ResultCodeConstants.SYSTEM_0000C,
					getResourceString(ResultCodeConstants.SYSTEM_0000C));
		} else {
			onPopUpErrorDialog(getResourceString("common_dialog_title_error"), responseModelVO.getResultCode(),
					responseModelVO.getResultDesc());
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Log.w(TAG, "http error, url: " + url + ", content: " + content, error);
		// The error's class picks a result code, and that code is also the name of the string
		// resource shown.
		String strCode = getHttpErrorCode(error);
		onPopUpHttpErrorDialogPre(getResourceString("common_dialog_title_error"), strCode, getResourceString(strCode));
	}

	/**
	 * Called on a transport error; shows the error dialog when isShowDialogFlag is set.
	 */
	public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
		if (isShowDialogFlag) {
			onPopUpErrorDialog(strTitle, strCode, strMsg);
		}
	}

	public void onPopUpErrorDialog(String strTitle, String strCode, String strMsg) {
		Log.w(TAG, "onPopUpErrorDialog strCode: " + strCode + ", strMsg: " + strMsg);
		if (canShowDialog()) {
			new AlertDialog.Builder(nativeContext).setTitle(strTitle).setMessage(strMsg)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	// -------------------------------------------------------- Worker side

	/**
	 * Reads the reply on the worker: status 300 and above is a failure, else the body and the
	 * reply headers go to the success message.
	 */
	public void sendHttpResponseMessage(HttpResponse response) throws IOException {
		StatusLine status = response.getStatusLine();
		// The body is read fully into memory as UTF-8 on the worker; a reply without an entity
		// gives a null body.
		String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		// Status 300 and above fails: a 404 gives HttpResponseException(404) with the body kept,
		// and getHttpErrorCode maps it to SERVER_0001S; 200 and 204 succeed.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), body);
		}
	}

	public void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		// Stored before posting so onSuccess on the other thread finds the headers; the
		// two-argument send carries only the status and the body.
		this.responseHeaders = headers;
		sendSuccessMessage(statusCode, responseBody);
	}

	@Override
	public void sendFailureMessage(Throwable e, String responseBody) {
		super.sendFailureMessage(e, responseBody);
	}

	@Override
	public void sendStartMessage() {
		super.sendStartMessage();
	}

	@Override
	public void sendFinishMessage() {
		super.sendFinishMessage();
	}

	// -------------------------------------------------------- Helpers

	protected String getHttpErrorCode(Throwable error) {
		// Order matters: every class tested here is a kind of IOException, so the generic
		// IOException check must come last. For example, a connect timeout gives NETWORK_0002C,
		// not NETWORK_0004C.
		if (error instanceof HttpResponseException) {
			return ResultCodeConstants.SERVER_0001S;
		} else if (error instanceof ConnectException) {
			return ResultCodeConstants.NETWORK_0001C;
		} else if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
			return ResultCodeConstants.NETWORK_0002C;
		} else if (error instanceof UnknownHostException) {
			return ResultCodeConstants.NETWORK_0003C;
		} else if (error instanceof IOException) {
			return ResultCodeConstants.NETWORK_0004C;
		}
		return ResultCodeConstants.SYSTEM_0000C;
	}

	protected boolean canShowDialog() {
		// A finishing Activity is skipped, because showing a window on a closing Activity can
		// fail.
		return isShowDialogFlag && nativeContext instanceof Activity && !((Activity) nativeContext).isFinishing();
	}

	protected String getResourceString(String name) {
		return nativeContext == null ? null : new ResourceUtil(nativeContext).getResourceString(name);
	}

	/**
	 * T: the type argument given up the class hierarchy, or the bound of the type variable.
	 */
	@SuppressWarnings("unchecked")
	protected Class<T> getResponseClass() {
		// Walks up from the runtime class: for a class A declared with a reply class R as the type
		// argument of this handler, A's generic superclass gives R at once; a class that declares
		// no type argument is passed over and its parent checked.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				// Only the first type argument is read at each level; one that is not a
				// BaseHttpResponse class is passed over and the walk continues.
				Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (arg instanceof TypeVariable) {
					// A type variable is replaced by its first bound, so a parameter bounded by a
					// reply class yields that class.
					arg = ((TypeVariable<?>) arg).getBounds()[0];
				}
				if (arg instanceof ParameterizedType) {
					// A generic reply type yields its raw class, since Gson is given only the
					// Class.
					arg = ((ParameterizedType) arg).getRawType();
				}
				if (arg instanceof Class && BaseHttpResponse.class.isAssignableFrom((Class<?>) arg)) {
					return (Class<T>) arg;
				}
			}
		}
		// Reached when no level names a reply class, as with a raw subclass; onSuccess then treats
		// every reply as unparsed.
		return null;
	}

	public void cancelRequest() {
		if (requestFuture != null) {
			// true interrupts the worker thread; HttpManager's task checks that flag and then
			// sends no result.
			requestFuture.cancel(true);
		}
	}

	public Context getNativeContext() {
		return nativeContext;
	}

	public void setNativeContext(Context nativeContext) {
		this.nativeContext = nativeContext;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBaseHttpRequest(IBaseCryptoHttpRequest baseHttpRequest) {
		this.baseHttpRequest = baseHttpRequest;
	}

	public void setRequestFuture(Future<?> requestFuture) {
		this.requestFuture = requestFuture;
	}
}
