/*
 * Splits one download into byte ranges fetched in parallel into a preallocated file. The
 * constructor's HEAD request fixes fileSize, or throws. download then sizes the file, starts one
 * RangeThread per block and polls the shared downloadedSize counter, calling the listener from its
 * own thread. The range threads and the poller all watch isPause, and download still joins every
 * thread and rethrows the first stored error.
 */
package cn.com.talletia.android.http.multi;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads url into dir/appName with threadNum Range requests, reporting the bytes downloaded
 * so far to the listener until done or paused. The size is asked with HEAD on construction.
 */
public class MultiDownloadService {
	private static final String TAG = MultiDownloadService.class.getSimpleName();

	/**
	 * The 30-second connect and read timeouts apply to both the HEAD and the range GETs.
	 */
	private static final int TIMEOUT = 30000;

	private static final long REPORT_INTERVAL = 200;

	public int fileSize;

	/**
	 * Volatile so that a value set on another thread is seen by the range threads and the poll
	 * loop without locking.
	 */
	public volatile boolean isPause = false;

	private final String url;

	private final File saveFile;

	private final int threadNum;

	/**
	 * Atomic because every RangeThread adds to it at once while download reads it.
	 */
	private final AtomicInteger downloadedSize = new AtomicInteger();

	public MultiDownloadService(String url, File dir, String appName, String appDL, int threadNum, Context context) throws Exception {
		this.url = url;
		this.saveFile = new File(dir, appName);
		this.threadNum = threadNum;
		HttpURLConnection conn = open("HEAD");
		try {
			int code = conn.getResponseCode();
			// Integer division accepts any 2xx status and rejects redirects and errors.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		// A negative length, given when the server sends none, can't be split into ranges.
		if (fileSize <= 0) {
			throw new IOException("unknown file size: " + url);
		}
		Log.d(TAG, "fileSize = " + fileSize + ", saveFile = " + saveFile);
	}

	public void download(MultiDownloadListener listener) throws Exception {
		saveFile.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Preallocates the full size so each thread can seek to its own offset and write in place.
		file.setLength(fileSize);
		file.close();

		// Ceiling division covers every byte. With fileSize 10 and threadNum 3, the block is 4,
		// giving ranges 0-3, 4-7 and 8-9. With fileSize 2 and threadNum 5, the block is 1, so only
		// two threads start.
		int block = (fileSize + threadNum - 1) / threadNum;
		List<RangeThread> threads = new ArrayList<RangeThread>();
		for (int start = 0; start < fileSize; start += block) {
			// The end is inclusive, as a Range header expects, and is clipped to the last byte.
			RangeThread thread = new RangeThread(start, Math.min(fileSize, start + block) - 1);
			thread.start();
			threads.add(thread);
		}

		int reported = -1;
		while (!isPause && isAnyAlive(threads)) {
			int size = downloadedSize.get();
			// Skips repeated values and the full size, which is reported once after the joins
			// instead.
			if (size != reported && size < fileSize) {
				listener.onDownload(size);
				reported = size;
			}
			Thread.sleep(REPORT_INTERVAL);
		}
		// Waits for every thread even after a pause. Only the first error in thread order is
		// thrown, and later ones are logged only.
		for (RangeThread thread : threads) {
			thread.join();
			if (thread.error != null) {
				throw thread.error;
			}
		}
		// After a pause this reports less than fileSize.
		listener.onDownload(downloadedSize.get());
	}

	private static boolean isAnyAlive(List<RangeThread> threads) {
		for (RangeThread thread : threads) {
			if (thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private HttpURLConnection open(String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		return conn;
	}

	private final class RangeThread extends Thread {
		private final int start;
		private final int end;
		private volatile Exception error;

		RangeThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = open("GET");
				// Inclusive byte range, matching start and end as computed in download.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				try {
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						throw new IOException("HTTP " + code + ": " + url);
					}
					InputStream in = conn.getInputStream();
					RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
					try {
						out.seek(start);
						byte[] buffer = new byte[8192];
						int n;
						// isPause is checked before each read, so a pause stops a thread within
						// one buffer. Bytes already written stay in the file.
						while (!isPause && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							downloadedSize.addAndGet(n);
						}
					} finally {
						out.close();
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, "download bytes " + start + "-" + end + " error", e);
				// run can't throw checked exceptions, so the error is stored for download to
				// rethrow after join.
				error = e;
			}
		}
	}
}
