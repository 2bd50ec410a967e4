/*
 * Callback for a multi-thread download that ended without completing.
 */
package cn.com.talletia.android.http.multi;

public interface MultiDownloadCallBack {

	/**
	 * The download was paused or failed.
	 */
	void onHttpError();
}
