/*
 * Writes a successful reply body straight into file and turns the byte count into percent updates.
 * sendHttpResponseMessage copies the stream chunk by chunk and posts PROGRESS_MESSAGE values,
 * which handleMessage routes to onSuccessProgress to move the dialog built in onStart. The success
 * callback then lands in onSuccess(int, String), which hands the file to onSuccess(File). The
 * dialog is dismissed in both onSuccess(File) and onFinish, whichever runs first.
 */
package cn.com.talletia.android.http.handler;

import android.app.ProgressDialog;
import android.os.Message;

import cn.com.talletia.android.resource.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Handler of a file download made by HttpManager.getFile: the reply is streamed to the file,
 * with progress 0-100 in onSuccessProgress and in a horizontal progress dialog, then onSuccess(File).
 */
@SuppressWarnings("rawtypes")
public class BaseFileHttpResponseHandler extends BaseAsyncHttpResponseHandler {

	/**
	 * The what code of progress messages; handleMessage takes these before the parent sees them.
	 */
	protected static final int PROGRESS_MESSAGE = 100;

	protected File file;

	/**
	 * Stays null when onStart could not show a dialog, so every use checks it.
	 */
	protected ProgressDialog progressDialog;

	public BaseFileHttpResponseHandler(String filePath) {
		super();
		this.file = new File(filePath);
	}

	@Override
	public void onStart() {
		if (canShowDialog()) {
			progressDialog = new ProgressDialog(nativeContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(getResourceString("common_dialog_title_info"));
			progressDialog.setMessage(getProgressInfo());
			loadProgressDialogIcon(progressDialog);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			// The dialog can't be dismissed by the user while the copy runs; only onSuccess(File)
			// or onFinish closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void onFinish() {
		// Checks isShowing because onSuccess(File) may already have dismissed it.
		super.onFinish();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public String getProgressInfo() {
		return getResourceString("common_dialog_title_info_downloading");
	}

	public void loadProgressDialogIcon(ProgressDialog progressDialog) {
		progressDialog.setIcon(new ResourceUtil(nativeContext).getResourceDrawable("ic_launcher"));
	}

	/**
	 * @param progress percent downloaded, 0-100
	 */
	protected void onSuccessProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		onSuccess(file);
	}

	/**
	 * An override that doesn't call this leaves the dialog up until onFinish.
	 */
	public void onSuccess(File file) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Streams a 2xx reply to the file on the worker, sending the progress as it goes.
	 */
	@Override
	public void sendHttpResponseMessage(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// A status of 300 or more, or a reply with no body, goes through the parent's handling and
		// writes no file.
		if (response.getStatusLine().getStatusCode() >= 300 || entity == null) {
			super.sendHttpResponseMessage(response);
			return;
		}
		// getContentLength is negative when the length is unknown, which the progress formula
		// below guards against.
		long total = entity.getContentLength();
		long done = 0;
		// Set to -1 so the first computed percent, even 0, is always sent.
		int sent = -1;
		InputStream in = entity.getContent();
		// Creates or overwrites the file, and its directory must already exist. A new file is
		// truncated, so a failed copy leaves a partial file behind.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Long arithmetic before the cast keeps done * 100 from overflowing. For example,
				// 8192 of 20000 bytes gives 819200 / 20000 = 40, and an unknown length stays at 0.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				// Sends only when the whole percent changes, so a large file posts about one
				// message per percent rather than one per 8 KB chunk.
				if (progress != sent) {
					sent = progress;
					sendMessage(obtainMessage(PROGRESS_MESSAGE, progress));
				}
			}
		} finally {
			// Closes both streams even when a read or write throws. The IOException then
			// propagates and no success message is sent.
			out.close();
			in.close();
		}
		// Sends 100 when the loop never reached it, for example with an unknown length or an empty
		// body.
		if (sent != 100) {
			sendMessage(obtainMessage(PROGRESS_MESSAGE, 100));
		}
		// Passes null content because onSuccess(int, String) here ignores it and delivers the
		// file.
		sendSuccessMessage(response.getStatusLine().getStatusCode(), response.getAllHeaders(), null);
	}

	@Override
	protected void handleMessage(Message msg) {
		// msg.obj is the Integer boxed by obtainMessage above.
		if (msg.what == PROGRESS_MESSAGE) {
			onSuccessProgress((Integer) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}
}
