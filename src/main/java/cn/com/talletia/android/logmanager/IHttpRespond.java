/*
 * Callback contract for an upload: a progress switch, progress reports as total and current
 * counts, and one success or failure result.
 */
package cn.com.talletia.android.logmanager;

public interface IHttpRespond
{
	public boolean isProgress();

	public void setProgress(boolean isprogress);

	public void onLoading(long count, long current);

	public void onSuccess(Object t);

	public void onFailure(Throwable t, int errorNo, String strMsg);
}
