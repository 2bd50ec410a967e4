/*
 * Progress callback, run on the thread that calls MultiDownloadService.download.
 */
package cn.com.talletia.android.http.multi;

public interface MultiDownloadListener {

	/**
	 * @param downloadedSize bytes downloaded so far, all threads together
	 */
	void onDownload(int downloadedSize);
}
