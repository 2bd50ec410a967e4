/*
 * Collects diagnostic text files on external storage, packs them into zip archives and hands the
 * archives to an upload task, with helpers to unzip, delete and probe for files. Local logs are
 * written on short-lived threads: writeSystemLogs chooses a per-level, per-user, time-stamped path
 * and writes a plain-text record there. upLoadSystemLogs runs only when the stored last-upload
 * time is more than two hours old, and then starts one looper thread per log type, each of which
 * zips, uploads and reports back through saveUploadTime. The static context set by the constructor
 * and the static per-type state map are shared by every instance and thread, so an instance must
 * be built before the preference-based or path-based methods run.
 */
package cn.com.talletia.android.logmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.talletia.android.common.util.AppInfoUtil;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.logmgr.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class LogUtils {

	private static final String TAG = "Log-Upload";
	/**
	 * 1048576 bytes is 1 MiB, used both as the buffered-stream size and as the copy buffer length
	 * in the zip and unzip loops.
	 */
	private static final int BUFF_SIZE = 1048576;

	
	private static final String LAST_UPLOAD_SYSTEMLOGS_TIME = "last_upload_systemlogs_time";
	/**
	 * Minimum wait between batch uploads: 2 * 60 * 60 * 1000 = 7,200,000 ms, compared against the
	 * saved timestamp in canUpLoadSystemLogs.
	 */
	private static final long UPLOAD_SYSTEMLOGS_GAP_TIME = 2 * 60 * 60 * 1000;
	/**
	 * Holds the outcome of the latest attempt for each log type, and is reset to false for every
	 * type before a batch starts; the timestamp is saved only once every type maps to TRUE.
	 */
	private static Map<enumLogType,Boolean> logsUploadState = new HashMap<enumLogType, Boolean>();
	
	/**
	 * Static, so the context from the most recently built instance is used by all instances and by
	 * the static helpers that read preferences or the package name.
	 */
	private static Context context;
	
	public LogUtils(Context ct){
		this.context = ct;
	}
	
	/**
	 * Returns null without writing anything when filePath is empty; otherwise fills brand, OS
	 * release, model, app version and description, and writes them to filePath. UserID and
	 * User_Mail are not set here, so the file records whatever a new LogEntity holds for them.
	 */
	public static LogEntity makeDeviceLog(Context context, String uno, String description,
			String filePath) {
		if(TextUtils.isEmpty(filePath)){
			return null;
		}
		
		LogEntity logData = new LogEntity();
		logData.setBrand("Android");
		logData.setSystem_Version(Build.VERSION.RELEASE);
		logData.setDevice(Build.MODEL);
		logData.setApp_Version(AppInfoUtil.getAppVersionName(context));
		logData.setDescription(description);
		makeDeviceLogFile(filePath, logData);
		return logData;
	}
	
	/**
	 * Precondition: filePath contains a '/', because the parent directory is taken as the text
	 * before the last one. An existing file is deleted first, so each call leaves only the new
	 * record.
	 */
	private static void makeDeviceLogFile(String filePath,LogEntity logEntity) {
		if (TextUtils.isEmpty(filePath)||logEntity == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(getCurrentTime()).append(":\t").append("\n");
		sb.append("Brand: ").append(logEntity.getBrand()).append("\n");
		sb.append("System_Version: ").append(logEntity.getSystem_Version())
				.append("\n");
		sb.append("Device: ").append(logEntity.getDevice()).append("\n");
		sb.append("App_Version: ").append(logEntity.getApp_Version())
				.append("\n");
		sb.append("UserID: ").append(logEntity.getUserID()).append("\n");
		sb.append("User_Mail:  ").append(logEntity.getUser_Mail()).append("\n");
		sb.append("Description: ").append(logEntity.getDescription())
				.append("\n");
		File deviceLogFile = new File(filePath);
		// Only the not-exists branch creates the parent directories, since an existing file
		// implies its folder is already there.
		if (deviceLogFile.exists()) {
			Log.d(TAG,"创建设备信息文件时 检测到该文件已存在 ");
			deviceLogFile.delete();
		} else {
			Log.d(TAG,"创建设备信息文件时 文件不存在，创建文件 ， path =  " + filePath);

			int position = filePath.lastIndexOf("/");
			String path = filePath.substring(0,position);
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
		}

		try {
			// After the delete above the file is new, so its length is 0 and the seek starts
			// writing at the beginning.
			RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			randomFile.write(sb.toString().getBytes());
			randomFile.close();
			Log.d(TAG,"创建设备信息文件成功");
		} catch (IOException e) {
			Log.d(TAG,"创建设备信息文件失败，失败原因为 ： " + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Returns the archive's absolute path on success, or an empty string when the list is null or
	 * empty, zipFile is null, or any exception occurs while writing; callers test the result with
	 * TextUtils.isEmpty.
	 */
	public static String compressLogFile(Collection<File> resFileList, File zipFile) {
		String zipFilePath = "";
		if(resFileList==null||resFileList.isEmpty()){
			Log.d(TAG,"压缩文件夹检测到 ： resFileList 为 NULL");
			return zipFilePath;
		}
		if(zipFile == null){
			Log.d(TAG,"压缩文件夹检测到 ： zipFile 为 NULL");
			return zipFilePath;
		}
		Log.d(TAG,"压缩文件夹 ： 待压缩的文件有 ： " + JsonUtil.toJson(resFileList));
		ZipOutputStream zipout = null;
		try {
			zipout = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(zipFile), BUFF_SIZE));
			for (File resFile : resFileList) {
				Log.d(TAG,"压缩文件夹 ： 正在压缩文件 ： " +  resFile.getAbsolutePath());
				// The empty root makes each top-level item's own name the first path segment of
				// its entries.
				zipFile(resFile, zipout, "");
			}
			zipFilePath = zipFile.getAbsolutePath();
		} catch (Exception e) {
			Log.d(TAG,"压缩文件夹 ： 出现错误 ： " +e.toString());
			e.printStackTrace();
		} finally {
			if (zipout != null) {
				try {
					zipout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return zipFilePath;
	}
	
	/**
	 * Unlike compressLogFile, this variant propagates IOException to the caller and stores a
	 * comment in the archive; setComment runs before close so the comment is written with the
	 * central directory.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile,
			String comment) throws IOException {
		ZipOutputStream zipout = null;
		try {
			zipout = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(zipFile), BUFF_SIZE));
			for (File resFile : resFileList) {
				zipFile(resFile, zipout, "");
			}
			zipout.setComment(comment);
		} finally {
			if (zipout != null) {
				zipout.close();
			}
		}
	}

	/**
	 * Builds entry names by recursion: for a folder "logs" holding "a.txt", the top call gets
	 * rootpath "" and produces "logs", and the child call produces "logs" + separator + "a.txt".
	 * Only regular files become entries, so empty folders add nothing to the archive.
	 */
	private static void zipFile(File resFile, ZipOutputStream zipout,
			String rootpath) throws FileNotFoundException, IOException {
		rootpath = rootpath
				+ (rootpath.trim().length() == 0 ? "" : File.separator)
				+ resFile.getName();
		BufferedInputStream in = null;
		try {
			if (resFile.isDirectory()) {
				File[] fileList = resFile.listFiles();
				for (File file : fileList) {
					zipFile(file, zipout, rootpath);
				}
			} else {
				int realLength;
				byte buffer[] = new byte[BUFF_SIZE];
				in = new BufferedInputStream(new FileInputStream(resFile),
						BUFF_SIZE);
				// The entry must be opened before the bytes are written and closed afterwards, so
				// each file's data belongs to its own entry.
				zipout.putNextEntry(new ZipEntry(rootpath));
				while ((realLength = in.read(buffer)) != -1) {
					zipout.write(buffer, 0, realLength);
				}
				in.close();
				zipout.flush();
				zipout.closeEntry();
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Extracts every entry of zipFile under folderPath, creating folderPath and missing parent
	 * folders as needed and overwriting files that already exist.
	 */
	@SuppressWarnings("resource")
	public static void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		InputStream in = null;
		OutputStream out = null;
		// The canonical base gets a trailing separator so that the prefix test rejects a sibling
		// folder: with base "/out/", a path "/out2/x" does not match, while "/out/x" does.
		String basePath = new File(folderPath + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		try {
			for (Enumeration<?> entries = zf.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				in = zf.getInputStream(entry);
				String str = folderPath + File.separator + entry.getName();
				File desFile = new File(str);
				// Each entry's resolved canonical path must lie under the base; an entry whose
				// name climbs out with ".." makes the whole extraction stop with an IOException.
				if (!desFile.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				if (!desFile.exists()) {
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}
				out = new FileOutputStream(desFile);
				byte buffer[] = new byte[BUFF_SIZE];
				int realLength;
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}
				in.close();
				out.close();
			}

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			zf.close();
		}
	}
	
	/**
	 * 
	 * 上传日志文件 ,以压缩文件形式上传
	 * 
	 * @param params
	 *            上传文件及相关请求参数
	 * @param compressedPath
	 *            压缩文件的路径
	 */
	public static void upLoadLog(String url, FileParams params, String compressedPath, HttpCallBack callBack) {
		// Returns without calling the callback when the path is empty, the file is missing or the
		// file has zero length, so callers get no success or failure in those cases.
		if(TextUtils.isEmpty(compressedPath)){
			return;
		}
		File file = new File(compressedPath);
		if(!file.exists()){
			return;
		}
		if(file.length()==0){
			return;
		}
		// The file length is passed to the task as the total size, which progress reporting such
		// as getProgress can use as countSize.
		HttpUrlFileTask task = new HttpUrlFileTask(params, callBack,
				file.length(), file);
		task.execute(url);
		
	}

	/**
	 * Percentage as an int, truncated: countSize 200 and uploadSize 50 give 0.25 and then 25. A
	 * countSize of 0 or less yields 0 instead of dividing by zero.
	 */
	public static int getProgress(long countSize, long uploadSize) {
		int progress = 0;
		if (countSize > 0) {
			float size = (float) uploadSize / countSize;
			progress = (int) (size * 100);
		}
		return progress;
	}

	/**
	 * Chooses the success or failure string resource by upLoadResult; Toast must be shown from a
	 * thread with a Looper.
	 */
	public static void showUploadResult(Context ct, boolean upLoadResult,
			String upLoadResultMessage) {
		Toast.makeText(
				ct,
				upLoadResult ? ct
						.getString(R.string.log_upload_success) : ct
						.getString(R.string.log_upload_failure),
				Toast.LENGTH_SHORT).show();
	}

	public static void showNoFileToast(Context ct) {
		Toast.makeText(ct,
				ct.getResources().getString(R.string.log_no_file),
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * 删除传入的文件
	 * @param file
	 */
	public static void DeleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				DeleteFile(f);
			}
			file.delete();
		}

	}
	
	/**
	 * Returns true as soon as any existing regular file is found at any depth: for a list holding
	 * an empty folder and a folder whose subfolder has one file, the first is skipped and the
	 * recursion into the second returns true.
	 */
	public static boolean isHasFile(Collection<File> zipSourceFileList) {
		if(zipSourceFileList==null||zipSourceFileList.isEmpty()){
			return false;
		}
		for(File f:zipSourceFileList){
			if(f.exists()&&f.isFile()){
				return true;
			}else if(f.exists()&&f.isDirectory()){
				File[] fList = f.listFiles();
				if(fList==null||fList.length<=0){
					continue;
				}else{
					List<File> childFiles = new ArrayList<File>();
					for(File childFile:fList){
						childFiles.add(childFile);
					}
					if(isHasFile(childFiles)){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns at once on null info; the write itself runs on a new thread per call, so the caller
	 * never waits for disk I/O and the order of writes across calls is not fixed.
	 */
	public static void writeSystemLogs(final enumLogLevel level, final LogInfo info){
		if(info == null){
			return;
		}
		new Thread() {
			@Override
			public void run() {
				writeSystemLog(level, info);
			}
		}.start();
	}
	
	/**
	 * Nothing is written when the user id is empty, because the id is part of the file name, or
	 * when the level has no mapped folder.
	 */
	private static void writeSystemLog(enumLogLevel level, LogInfo info){
		if(info == null||TextUtils.isEmpty(info.getUserID())){
			return;
		}
		String filePath = getLogPath(level, info.getUserID());
		if(TextUtils.isEmpty(filePath)){
			return;
		}
		makeLocalLogFile(filePath, info);
	}
	
	/**
	 * Looper.prepare must run before uploadSystemLogFile, which reads Looper.myLooper(); loop()
	 * then keeps this thread alive until a branch or an upload callback calls quit.
	 */
	public void uploadSystemLog(final String userId,final enumLogType type) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
					uploadSystemLogFile(userId,type);
				Looper.loop();
			}
		}.start();
		
	}
	
	/**
	 * Flow: zip the type's source, stop if no zip path is known, treat a missing or empty archive
	 * as a completed upload, otherwise build the request parameters and URL and upload. When the
	 * zip path is empty, no state is saved, so that type stays false and the batch timestamp is
	 * not written.
	 */
	private void uploadSystemLogFile(String userId,final enumLogType type) {	
		// 本线程的消息循环，没有上传或上传回调结束时退出
		final Looper looper = Looper.myLooper();
		LogTools.d(TAG, "开始上传日志，类型为 ： type = " + type.toString());
		//压缩文件
		String logZipPath = zipLogFile(type);
		if(TextUtils.isEmpty(logZipPath)){
			looper.quit();
			return;
		}
		File zipFile = new File(logZipPath);
		if(!zipFile.exists()){
			LogTools.d(TAG," type = " + type.toString() +" 类型的日志压缩文件不存在,或无内容");
			// A missing archive means zipLogFile found no source for this type, which counts as
			// success so it does not block the batch timestamp.
			saveUploadTime(type,true);
			looper.quit();
			return;
		}
		if(zipFile.length()==0){
			LogTools.d(TAG," type = " + type.toString() +" 类型的日志压缩文件无内容");
			// An empty archive is removed so it is not found again, and the type is counted as
			// done.
			clearLogFile(logZipPath);
			saveUploadTime(type,true);
			looper.quit();
			return;
		}
		
    	FileParams params = getUpLoadParams (userId,LogEntity.getNormalLogEntity(),type);
    	
		LogTools.d(TAG,"准备发起上传日志请求，"+" type = " + type.toString() + " , url = " 
				+ getCurrentUploadUrl() + ", params = " + JsonUtil.toJson(params)
				+ ", logZipPath = " + logZipPath);
		String url = getCurrentUploadUrl();
		String uploadPort = getCurrentUploadPort();
		if(!TextUtils.isEmpty(url)){
			// The host gets the http scheme, the configured port and a fixed upload path, with the
			// user id URL-encoded as the uid query value; an empty host leaves url empty.
			url = "http://" + url + ":" + uploadPort + "/emm/uploadlog/upload.usm?uid=" + Uri.encode(userId);
		}
		upLoadLog(url ,params,  logZipPath,new HttpCallBack(logZipPath) {

			@Override
			public void onSuccess(Object t) {
				looper.quit();
				LogTools.d(TAG, " type = " + type.toString() +" , t = " + JsonUtil.toJson(t));
				saveUploadTime(type,true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogTools.d(TAG," type = " + type.toString() 
						+" 类型的日志上传失败，"+ (" errorNo = " + errorNo +"strMsg = " + strMsg));
				looper.quit();
				// A failure stores false, which keeps saveUploadTime from writing the timestamp,
				// so the next upLoadSystemLogs call will try again.
				saveUploadTime(type,false);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
		});

	}
	/**
	 * Example with two types: after CRASH_LOG succeeds while WARN_LOG is still false, the loop
	 * returns early; only when the last pending type also succeeds is the current time saved as
	 * the last upload.
	 */
	private static void saveUploadTime(enumLogType type,boolean isSuccess){
		logsUploadState.put(type, isSuccess);
		for(enumLogType t:enumLogType.values()){
			if(!Boolean.TRUE.equals(logsUploadState.get(t))){
				return ;
			}
		}
		SharedPreferencesUtil sharedUtil = SharedPreferencesUtil.getInstance(context);
		sharedUtil.addOrModify("logTimeSP", LAST_UPLOAD_SYSTEMLOGS_TIME, System.currentTimeMillis()+"");
		LogTools.i(TAG, "所有类型的日志都上传完了，保存当前时间!!");
	}

	/**
	 * Matches levels by their string form; a level outside INFO, DEBUG, ERROR and WARN gives an
	 * empty path, which makes writeSystemLog skip the write.
	 */
	private static String getLogPath(enumLogLevel level, String userID) {
		if (enumLogLevel.INFO.toString().equals(level.toString())) {
			return getInfoLogPath(userID);
		} else if (enumLogLevel.DEBUG.toString().equals(level.toString())) {
			return getDebugLogPath(userID);
		} else if (enumLogLevel.ERROR.toString().equals(level.toString())) {
			return getErrorLogPath(userID);
		} else if (enumLogLevel.WARN.toString().equals(level.toString())) {
			return getWarnLogPath(userID);
		}
		return "";
	}
	
	/**
	 * Returns the zip path for the type whether or not an archive was made: when the source folder
	 * is absent nothing is written, and the caller then sees a missing file. Returns empty only
	 * for an unmapped type or a failed compression.
	 */
	private String zipLogFile(enumLogType type) {
		String zipFilePath = getLogZipPath(type);
		if(TextUtils.isEmpty(zipFilePath)){
			return "";
		}
		
		ArrayList<File> logFiles = new ArrayList<File>();
		
		File logFile = null;
		// CRASH_LOG archives the crash folder and WARN_LOG archives SD_SYSTEM_LOG_DIR; no other
		// type has a source here.
		if(type== enumLogType.CRASH_LOG){
			logFile = new File(getCrashLogPath());
		}else if(type== enumLogType.WARN_LOG){
			logFile = new File(LogConstants.SD_SYSTEM_LOG_DIR);
		}
		
		if (logFile != null && logFile.exists()) {
			logFiles.add(logFile);
			File logZipFile = new File(zipFilePath);
			// Any old archive is removed and an empty file is created in its place, so a stale
			// archive is never uploaded again.
			if (logZipFile.exists()) {
				logZipFile.delete();
			} 
			if (!logZipFile.exists()) {
				try {
					logZipFile.getParentFile().mkdirs();
					logZipFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			String logZipFilePath = LogUtils.compressLogFile(logFiles, logZipFile);
			LogTools.i(TAG,"type类型的日志文件压缩成功，路径为  = " + logZipFilePath);
			if(TextUtils.isEmpty(logZipFilePath)){
				return "";
			}
		}
		return zipFilePath;
	}
	/**
	 * 根据日志类型返回对应的压缩文件路径
	 * @param type
	 * @return
	 */
	private static String getLogZipPath(enumLogType type) {
		// Only CRASH_LOG and WARN_LOG have an archive name; any other type returns an empty
		// string.
		String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZMAIL" + "/.ZIP/";
		if(type== enumLogType.CRASH_LOG){
			return basePath + "crash_log.zip";
		}else if(type== enumLogType.WARN_LOG){
			return basePath + "warn_log.zip";
		}
		return "";
	}
	
	/**
	 * The file name joins the level, the current millisecond and the user id, so each call
	 * normally gets a new file; two writes in the same millisecond for the same user and level
	 * share a name, and the later one replaces the earlier.
	 */
	private static String getWarnLogPath(String userID) {
		return LogConstants.SD_WARN_LOG_DIR + "warn_log_" + System.currentTimeMillis() + "_" + userID + ".txt";
	}

	private static String getInfoLogPath(String userID) {
		return LogConstants.SD_INFO_LOG_DIR + "info_log_" + System.currentTimeMillis() + "_" + userID + ".txt";
	}

	private static String getErrorLogPath(String userID) {
		return LogConstants.SD_ERROR_LOG_DIR + "error_log_" + System.currentTimeMillis() + "_" + userID + ".txt";
	}

	private static String getDebugLogPath(String userID) {
		return LogConstants.SD_DEBUG_LOG_DIR + "debug_log_" + System.currentTimeMillis() + "_" + userID + ".txt";
	}
	
	/**
	 * Same write rules as makeDeviceLogFile: filePath needs a '/', an existing file is replaced
	 * and parent folders are created. The text holds the request, response and phone-number
	 * fields, while the returned entity carries only brand, user id, email, OS release and model.
	 */
	private static LogEntity makeLocalLogFile(String filePath, LogInfo logInfo) {
		if (TextUtils.isEmpty(filePath)||logInfo == null) {
			return null;
		}
		
		LogEntity logEntity = new LogEntity();
		logEntity.setBrand("Android");
		
		StringBuilder sb = new StringBuilder();
		sb.append(getCurrentTime()).append(":\t").append("\n");
		
		sb.append("logStr: ").append(logInfo.getLogStr()).append("\n");
		sb.append("logDesc: ").append(logInfo.getLogDesc()).append("\n");
		
		sb.append("url: ").append(logInfo.getUrl()).append("\n");
		sb.append("requestStr: ").append(logInfo.getRequestStr()).append("\n");
		sb.append("responseStr： ").append(logInfo.getResponseStr()).append("\n");
		
		sb.append("userID： ").append(logInfo.getUserID()).append("\n");
		logEntity.setUserID(logInfo.getUserID());

		sb.append("email： ").append(logInfo.getEmail()).append("\n");
		logEntity.setUser_Mail(logInfo.getEmail());

		sb.append("userPhoneNumber： ").append(logInfo.getUserPhoneNumber()).append("\n");		
		
		sb.append("System_Version: ").append(Build.VERSION.RELEASE).append("\n");
		logEntity.setSystem_Version(Build.VERSION.RELEASE);
		
		sb.append("Device: ").append(Build.MODEL).append("\n");
		logEntity.setDevice(Build.MODEL);
		
		File logFile = new File(filePath);
		if(logFile.exists()){
			logFile.delete();
		}else {
			Log.d(TAG,"创建日志文件时 文件不存在，创建文件 ， path =  " + filePath);
			int position = filePath.lastIndexOf("/");
			String path = filePath.substring(0, position);
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		try {
			RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			randomFile.write(sb.toString().getBytes());
			randomFile.close();
			Log.d(TAG,"创建日志文件成功");
		} catch (IOException e) {
			Log.d(TAG,"创建日志文件失败，失败原因为 ： " + e.toString());
			e.printStackTrace();
		}
		return logEntity;
	}
	
	/**
	 * Keys: UNO is the user id, D is the entity as JSON, LT is the log type's name and DST is the
	 * constant "1". Any exception is logged and the map built so far is still returned.
	 */
	public static FileParams getUpLoadParams(String userId, LogEntity logEntity,enumLogType logType){
		FileParams params = new FileParams();
    	try {
    		params.put("UNO", userId);
    		params.put("D", JsonUtil.toJson(logEntity));
    		params.put("LT", logType.toString());
    		params.put("DST", "1");
    		
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return params;
	}
	
	/**
	 * Deletes a file or a whole folder tree at path, and does nothing if it is absent.
	 */
	private static void clearLogFile(String path) {
		File file = new File(path);
		if(file.exists()){
			LogUtils.DeleteFile(file);
		}
	}
	
	/**
	 * Maps a type to the same source folder that zipLogFile archives, so clearing follows the zip
	 * sources; unmapped types do nothing.
	 */
	private void clearLogFile(enumLogType type) {
		String deleteFilePath = "";
		if(type== enumLogType.CRASH_LOG){
			deleteFilePath = getCrashLogPath();
		}else if(type== enumLogType.WARN_LOG){
			deleteFilePath = LogConstants.SD_SYSTEM_LOG_DIR;
		}
		if(TextUtils.isEmpty(deleteFilePath)){
			return;
		}
		clearLogFile(deleteFilePath);
	}
	
	/**
	 * Runs on a background thread and only compresses: the crash folder is zipped into crash.zip
	 * inside that same folder, and the path is logged. Nothing happens when the crash folder does
	 * not exist.
	 */
	public void uploadCrashLogs() {
		final String crashLogZipDir = getCrashLogZipDir();
		new Thread() {
			@Override
			public void run() {
				ArrayList<File> files = new ArrayList<File>();
				File crashFile = new File(getCrashLogPath());
				File crashZipFile = new File(crashLogZipDir);
				if (crashFile.exists()) {
					files.add(crashFile);
					if (crashZipFile.exists()) {
						crashZipFile.delete();
					} 
					if (!crashZipFile.exists()) {
						try {
							crashZipFile.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					String crashZipFilePath = LogUtils.compressLogFile(files, crashZipFile);
					LogTools.i(TAG,"crashZipFilePath = " + crashZipFilePath);
				}
			}
			
		}.start();
	}
	
	/**
	 * Every type is set to false before any thread starts, so results from an earlier batch cannot
	 * count toward this one; each type then uploads on its own thread.
	 */
	public void upLoadSystemLogs(String userId) {
		if (canUpLoadSystemLogs()) {
			Log.i(TAG, "经过时间判断，上次上传日志时间在 2小时以前 ，可以进行上传");
			for(enumLogType type:enumLogType.values()){
				logsUploadState.put(type,false);
			}
			for(enumLogType type:enumLogType.values()){
				uploadSystemLog(userId,type);
			}
		}else{
			LogTools.d(TAG,"经过时间判断，上次上传日志时间在2小时之内 ，不进行上传！！！");
		}
	}
	
	/**
	 * A missing preference reads as "0", so on first use the elapsed time is the whole current
	 * epoch time and the upload is allowed. A last upload 3,600,000 ms ago gives checkTime below
	 * 7,200,000, so it returns false.
	 */
	private static boolean canUpLoadSystemLogs(){
		SharedPreferencesUtil sharedUtil = SharedPreferencesUtil.getInstance(context);
		long lastUpLoadTime = Long.parseLong(sharedUtil.getString("logTimeSP", LAST_UPLOAD_SYSTEMLOGS_TIME, "0"));
		LogTools.d(TAG,"获取上一次上传日志的时间 lastUpLoadTime = " + lastUpLoadTime);
		long checkTime = System.currentTimeMillis() - lastUpLoadTime;
		if(checkTime > UPLOAD_SYSTEMLOGS_GAP_TIME){
			LogTools.d(TAG," lastUpLoadTime = " + lastUpLoadTime + " 可以进行上传");
			return true;
		}else {
			return false;
		}
	}



	public static String getCurrentTime() {
		Calendar mCalendar = Calendar.getInstance();
		return getDateTime(mCalendar);
	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1, so month index 0 prints as "01"; all fields are
	 * zero-padded into yyyy-MM-dd HH:mm:ss using the 24-hour clock.
	 */
	public static String getDateTime(Calendar mCalendar) {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d",
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DAY_OF_MONTH),
				mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
	}

	private String getCrashLogZipDir() {
		// The crash path already ends in '/', so the name is appended directly and the archive
		// sits inside the crash folder.
		return getCrashLogPath() + "crash.zip";
	}
	
	/**
	 * Reads preferences from another installed package's context; returns null when that context
	 * or its preferences cannot be opened.
	 */
	private SharedPreferences getOtherSharePreferences() {
		SharedPreferences currUrlSP = null;
		try {
			Context ct = context.createPackageContext("com.zte.softda",
					Context.CONTEXT_IGNORE_SECURITY);
			// 获取com.zte.softda里的SharedPreferences
			currUrlSP = ct.getSharedPreferences("currentDomainSPSI",
					Context.MODE_WORLD_READABLE);
		} catch (Exception e) {
			Log.i(TAG, "get remot MOA sharePreferences error...");
			e.printStackTrace();
		}
		return currUrlSP;
	}

	/** 获取上传地址 */
	public String getCurrentUploadUrl() {
		final String address = "upload.host.example";
		String currentUrl = address;
		try {
			SharedPreferences currentUrlSP = getOtherSharePreferences();
			currentUrl = currentUrlSP.getString("currentDomainSI",
					address);
		} catch (Exception e) {
			Log.i(TAG, "getCurrentUrl error...");
			e.printStackTrace();
		}
		return currentUrl;

	}
	
	/** 获取上传文件端口号 */
	public String getCurrentUploadPort() {
		final String port = "80";
		String currentPort = port;
		try {
			SharedPreferences currentPortSP = getOtherSharePreferences();
			currentPort = currentPortSP.getString("currentDomainPort", port);
		} catch (Exception e) {
			Log.i(TAG, "getCurrentPort error...");
			e.printStackTrace();
		}
		return currentPort;

	}


	/**
	 * Builds external storage + "/." + package name + "/logs/crash/", with a trailing slash that
	 * callers rely on when appending file names.
	 */
	private String getCrashLogPath() {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/." + context.getPackageName()
				+ "/logs" + "/crash/";
	}

	/**
	 * Always deletes the zip cache root. With specialLog it also deletes the folder holding the
	 * SSO error log, taken as everything before the last '/' in that path; without it, every
	 * source from getZipSourceFileList(false) is deleted.
	 */
	public void clearLogAndCrashFile(final boolean specialLog) {
		new Thread() {
			@Override
			public void run() {
				File zipFile = new File(LogConstants.SD_CECHE_ZIP_ROOT_DIR);
				deleteFile(zipFile);
				if (specialLog) {
					String ssoLogFileName = LogConstants.SD_CECHE_DIR +"/."+context.getPackageName() + LogConstants.SD_SSOAuth_ERROR_LOG_DIR;
					int position = ssoLogFileName.lastIndexOf("/");
					String path = ssoLogFileName.substring(0, position);
					File ssoErrorFile = new File(path);
					deleteFile(ssoErrorFile);
				}
				if(!specialLog){
					Collection<File> files = getZipSourceFileList(specialLog);
					if(files == null||files.isEmpty()){
						return ;
					}
					for(File f:files){
						DeleteFile(f);
					}
				}
				
			}
		}.start();
	}

	/**
	 * Chooses the special or normal archive location and makes sure its parent folder exists; the
	 * archive file itself is not created here.
	 */
	public File getZipTargetFilde(boolean specialLog) {
		File f = null;
		if(specialLog){
			f = new File(LogConstants.SD_CECHE_SSOAuth_ZIP_DIR);
		}else{
			f = new File(LogConstants.SD_CECHE_ZIP_DIR);
		}
		
		if (!f.exists()) {
			String filePath = f.getAbsolutePath();
			int position = filePath.lastIndexOf("/");
			String path = filePath.substring(0, position);
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return f;
	}

	/**
	 * Recursive delete that, unlike DeleteFile, logs a warning when the path is absent.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}else{
			Log.w(TAG, "所删除的文件不存在");
		}
	}

	/**
	 * With specialLog, only the per-package ".LOG" folder under the cache directory is returned;
	 * otherwise the shared ".LOG" folder and the crash folder. Only existing paths are added, so
	 * the list may be empty but is never null.
	 */
	public Collection<File> getZipSourceFileList(boolean specialLog) {
		ArrayList<File> files = new ArrayList<File>();
		File logFile = null;
		if (specialLog) {
			String path = LogConstants.SD_CECHE_DIR + "/." + context.getPackageName() + "/.LOG/";
			logFile = new File(path);
			if (logFile.exists()) {
				files.add(logFile);
			}
		} else {
			logFile = new File(LogConstants.SD_CECHE_DIR + "/.LOG/");
			if (logFile.exists()) {
				files.add(logFile);
			}
			File crashFile = new File(getCrashPath());
			if (crashFile.exists()) {
				files.add(crashFile);
			}
			
		}
		return files;
	}

	/**
	 * Produces the same path as getCrashLogPath.
	 */
	private String getCrashPath() {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/." + context.getPackageName() +
				"/logs" + "/crash/";
	}
}
