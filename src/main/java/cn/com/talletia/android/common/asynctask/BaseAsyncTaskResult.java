/*
 * Holds no state; BaseAsyncTask carries it from the worker to onPostExecuteSuccess.
 */
package cn.com.talletia.android.common.asynctask;

/**
 * The result of a {@link BaseAsyncTask}.
 */
public class BaseAsyncTaskResult<T> {

	public BaseAsyncTaskResult() {
	}
}
