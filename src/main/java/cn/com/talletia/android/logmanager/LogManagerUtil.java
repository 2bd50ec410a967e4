/*
 * Gathers device information, zips either the general or the SSO auth log files, and posts the
 * archive to an upload server, all on a new worker thread. Each upload call stores userId and the
 * SSO flag in fields that the worker thread and the shared callBack read later. The flag decides
 * which logs are cleared after an accepted reply. The worker prepares a Looper before starting the
 * upload and blocks in Looper.loop until callBack quits it on success or failure.
 */
package cn.com.talletia.android.logmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.talletia.android.common.util.DeviceUtil;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.resource.util.ResourceUtil;

import java.io.File;
import java.util.Collection;

/**
 * 日志的调用类，上传日志到服务器
 */
public class LogManagerUtil {

	private final String TAG = LogManagerUtil.class.getSimpleName();

	private Context mContext;

	private LogUtils lu;

	// 调用登录的用户id
	private String userId;

	// tag,携带这个标志，证明时sso_auth上传过来的日志
	private boolean isSSOAuthFlag = false;

	// 上传线程的消息循环，回调结束时退出
	private Looper uploadLooper;

	public LogManagerUtil(Context context) {
		this.mContext = context;
		lu = new LogUtils(mContext);
	}

	/**
	 * 上传日志
	 * 
	 * @param userId
	 *            登录的用户名
	 */
	public void uploadLogToServer(String userId) {
		this.userId = userId;
		isSSOAuthFlag = false;
		uploadLog(false);
	}

	/**
	 * 上传 sso_auth 日志
	 * 
	 * @param userId
	 *            登录的用户名
	 */
	public void uploadSSOAuthLogToServer(String userId) {
		this.userId = userId;
		// 标志此次上传的时sso_auth相关的日志文件
		isSSOAuthFlag = true;
		uploadLog(true);
	}

	/**
	 * Runs on a new thread because building the device log, compressing files and the network
	 * request all block.
	 */
	private void uploadLog(final boolean ssoAuthLog) {
		new Thread() {
			@Override
			public void run() {

				ResourceUtil ru = new ResourceUtil(mContext);
				// 拿到了device_info的地址信息
				String deviceLogPath = LogConstants.SD_CECHE_DIR + "/." + mContext.getPackageName()
						+ LogConstants.SD_DEVICE_INFO;
				// 制作了 deviceLog的内容
				LogEntity logEntity = LogUtils.makeDeviceLog(mContext, userId, ru.getResourceString("log_upload_desc"),
						deviceLogPath);
				Log.d(TAG, "创建了设备信息文件，并构建出post参数 ： " + JsonUtil.toJson(logEntity));

				// 创建要压缩的目标文件和源文件列表
				File zipTargetFile = lu.getZipTargetFilde(ssoAuthLog);
				Collection<File> zipSourceFileList = lu.getZipSourceFileList(ssoAuthLog);
				// 把源文件列表压缩到目标文件
				String compressedPath = LogUtils.compressLogFile(zipSourceFileList, zipTargetFile);

				// If compression yielded no path the thread ends here, before any Looper is
				// prepared, and no callback runs.
				if (TextUtils.isEmpty(compressedPath)) {
					Log.d(TAG, "compressedPath = null 压缩后的文件路径为空..");
					return;
				} else {

					Log.d(TAG, "文件压缩成功，压缩后的路径为 ： " + compressedPath);

					// The upload parameters are always tagged WARN_LOG, whichever kind of log was
					// zipped.
					FileParams param = LogUtils.getUpLoadParams(userId, logEntity, enumLogType.WARN_LOG);

					DeviceUtil du = new DeviceUtil(mContext);

					String udid = du.getDeviceUniqueId(mContext);

					String url = lu.getCurrentUploadUrl();
					String port = lu.getCurrentUploadPort();

					// uploadLooper must be set before upLoadLog starts, because the callbacks call
					// quit on it to release this thread.
					Looper.prepare();
					uploadLooper = Looper.myLooper();

					// Only the real request URL encodes userId with Uri.encode; this log line
					// prints it raw.
					Log.i(TAG, "--- " + "http://" + url + ":" + port + "/emm/uploadlog/upload.usm?uid=" + userId
							+ "&did=" + udid);
					LogUtils.upLoadLog("http://" + url + ":" + port + "/emm/uploadlog/upload.usm?uid=" + Uri.encode(userId) + "&did="
							+ udid, param, compressedPath, callBack);
					// Blocks this thread until onSuccess or onFailure calls uploadLooper.quit().
					Looper.loop();
				}
			};
		}.start();
	};

	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void onLoading(long count, long current) {
			Log.d(TAG, "日志文件正在上传 count =  ： " + count + ", current = " + current);
			// Progress is computed only when the total is positive.
			if (count > 0L) {
				int progress = LogUtils.getProgress(count, current);
				Log.i(TAG, "已上传 = " + progress);
			}
		}

		@Override
		public void onSuccess(Object t) {
			// Quitting first lets the worker thread leave Looper.loop whatever the reply turns out
			// to contain.
			uploadLooper.quit();
			Log.i(TAG, "日志文件上传 成功... " + t.toString());

			ReturnData rd = JsonUtil.fromJson(t.toString(), ReturnData.class);
			// Only a parsed reply whose RC is exactly "0" counts as accepted; a null reply, a
			// missing RC or any other code leaves the log files in place.
			if (rd == null || rd.getRC() == null || !rd.getRC().equals("0")) {
				Log.e(TAG, "RM = " + (rd == null ? null : rd.getRC()) + "RM = " + (rd == null ? null : rd.getRM()));
			} else {
				// isSSOAuthFlag is read at this point, so it reflects the most recent upload call
				// made on this instance.
				Log.i(TAG, "RM = " + rd.getRC() + "RM = " + rd.getRM() + "isSSOAuthFlag = " + isSSOAuthFlag);
				// 清空日志内容
				lu.clearLogAndCrashFile(isSSOAuthFlag);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A failure only ends the worker's loop; nothing is cleared, so the same logs remain
			// for a later upload.
			uploadLooper.quit();
			Log.i(TAG, "日志文件上传失败... ");
		}
	};

}
