/*
 * Runs a subclass's work off the UI thread and keeps its exceptions away from the UI side.
 * doInBackground wraps doInBackgroundInner, logs any Throwable and stores it in error.
 * onPostExecute calls onPostExecuteSuccess only while error is still null, so a failed run gets no
 * callback at all.
 */
package cn.com.talletia.android.common.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.talletia.android.common.log.Log;

/**
 * An AsyncTask whose work may throw: {@link #onPostExecuteSuccess} runs only when
 * {@link #doInBackgroundInner} returned without an error.
 */
public abstract class BaseAsyncTask<P, G, R> extends AsyncTask<P, G, BaseAsyncTaskResult<R>> {

	private static final String TAG = BaseAsyncTask.class.getSimpleName();

	protected Context context;

	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes writes made in
	 * doInBackground visible there.
	 */
	private Throwable error;

	/**
	 * @param showDialogFlag every caller passes false: the task shows no dialog
	 */
	public BaseAsyncTask(Context context, boolean showDialogFlag) {
		this.context = context;
	}

	protected abstract BaseAsyncTaskResult<R> doInBackgroundInner(P... params) throws Throwable;

	protected abstract void onPostExecuteSuccess(BaseAsyncTaskResult<R> result);

	@Override
	protected final BaseAsyncTaskResult<R> doInBackground(P... params) {
		try {
			return doInBackgroundInner(params);
		} catch (Throwable e) {
			Log.e(TAG, "doInBackgroundInner error", e);
			error = e;
			// The null is never handed on, because error is now set and onPostExecute skips the
			// success hook.
			return null;
		}
	}

	@Override
	protected void onPostExecute(BaseAsyncTaskResult<R> result) {
		if (error == null) {
			onPostExecuteSuccess(result);
		}
	}
}
