/*
 * Writes crash, error and warning reports as files under the app storage and hands saved crash
 * reports to an overridable upload hook. Construction stores the context and LogContentInterface,
 * gets the CrashHandler from getInstance and passes it this manager. It then creates the
 * logs/crash, logs/logcat/error and logs/logcat/warn directories and queues a background task that
 * lists crash files for sendCrashReportsToServer(List), which does nothing here. logCrash,
 * logError and logWarn route a throwable or string through logException or logString, which name a
 * timestamped file and let writeToFile append a device header plus the body. crashLogStorageDir
 * must be set before the background scan reads it, so initLogDirs runs before the task is queued.
 */
package cn.com.talletia.android.logmgr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.com.talletia.android.common.android.AndroidVersion;
import cn.com.talletia.android.common.asynctask.AsyncTaskManager;
import cn.com.talletia.android.common.asynctask.BaseAsyncTask;
import cn.com.talletia.android.common.asynctask.BaseAsyncTaskResult;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogManager {
	private static final String TAG = "CrashLogManager";
	protected Context appContext = null;
	protected LogContentInterface logContentInterface = null;
	protected CrashHandler crashHandler = null; 
	
	protected File logsStorageDir = null;
	protected File crashLogStorageDir = null;
	
	protected File logcatErrorLogStorageDir = null;
	protected File logcatWarnLogStorageDir = null;
	
    /**
     * Eight date digits, a dot, then six time digits on a 24-hour clock, so names resolve to the
     * second.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd.HHmmss", Locale.getDefault());
    
    /**
     * Suffixes of the three report kinds; only CRASH_REPORTER_EXTENSION selects files for the
     * upload hook.
     */
    protected String CRASH_REPORTER_EXTENSION = ".cr";
    protected String ERROR_REPORTER_EXTENSION = ".error";
    protected String WARN_REPORTER_EXTENSION = ".warn";
    
    /**
     * Static, so one value is shared by every LogManager and changed through the static setter at
     * the end of the class.
     */
    public static String crashToastHint = "程序出错了:)";
    
    /**
     * These flags gate only the error and warning paths; crash logging ignores them.
     */
    protected boolean saveErrorFlag = true;
    protected boolean saveWarnFlag = true;
    
    /**
     * Read when the constructor queues the upload task; with it false, no task is started.
     */
    protected boolean sendCrashLogToServerFlag = true;
    
	public LogManager(Context appContext,LogContentInterface logContentInterface) {
		this.appContext = appContext;
		this.logContentInterface = logContentInterface;
		
		this.initCrashHandler(appContext,logContentInterface);
		this.initLogDirs();
		
		Log.i(TAG, "sendCrashReportsToServer...");
		this.asyncSendCrashReportsToServer();
	}
	
	// 发送logcat crash日志
	protected void sendCrashReportsToServer(List<File> lstFiles) {
		
	}
	
	public static void setLogLevel(String logLevel){
		Log.setLogLevel(logLevel);
	}
	

	protected void asyncSendCrashReportsToServer(){
		if(sendCrashLogToServerFlag){
			BaseAsyncTask<Object, Object, Object> objAsyncTask = new BaseAsyncTask<Object, Object, Object>(appContext, false) {
	
				@Override
				protected BaseAsyncTaskResult<Object> doInBackgroundInner(Object... params) throws Exception {
					BaseAsyncTaskResult<Object> objResult = new BaseAsyncTaskResult<Object>();
					// Calls the private no-argument overload, which scans the crash directory and
					// then invokes the protected hook; the empty result carries nothing back.
					LogManager.this.sendCrashReportsToServer();
					return objResult;
				}
	
				@Override
				protected void onPostExecuteSuccess(BaseAsyncTaskResult<Object> result) {
				}
			};
			AsyncTaskManager.execute(objAsyncTask);
		}
		
	}
	
	/**
	 * Always written, with no flag check, under the crash directory with the .cr suffix that the
	 * startup scan looks for.
	 */
	public void logCrash(Throwable th) {
		this.logException(th,crashLogStorageDir,this.CRASH_REPORTER_EXTENSION);
	}
	
	public void logError(Throwable th){
		if(saveErrorFlag){
			this.logException(th,logcatErrorLogStorageDir,this.ERROR_REPORTER_EXTENSION);
		}
	}
	
	public void logWarn(Throwable th){
		if(saveWarnFlag){
			this.logException(th,logcatWarnLogStorageDir,this.WARN_REPORTER_EXTENSION);
		}
	}
	
	public void logError(String errorStr){
		if(saveErrorFlag){
			this.logString(errorStr,logcatErrorLogStorageDir,this.ERROR_REPORTER_EXTENSION);
		}
	}
	
	public void logWarn(String warnStr){
		if(saveWarnFlag){
			this.logString(warnStr,logcatWarnLogStorageDir,this.WARN_REPORTER_EXTENSION);
		}
	}
	
	private void initCrashHandler(Context appContext,LogContentInterface logContentInterface){
		// Computed only for the log line below; it does not change what gets recorded.
		final boolean debugEnabled = isDebugEnabledByDefault(appContext);   

		crashHandler = CrashHandler.getInstance();
		crashHandler.init(appContext, this);
		
		// Debug Log
		Log.i(logContentInterface.getAppName(),"Debug logging " + (debugEnabled ? "enabled" : "disabled") + " by default");
	}
	
	private void initLogDirs() {
		// Each mkdirs also creates missing parents and leaves existing directories as they are,
		// giving storage/logs/crash, storage/logs/logcat/error and storage/logs/logcat/warn.
		logsStorageDir = new File(this.logContentInterface.getAppStorage() , "logs");
		logsStorageDir.mkdirs();
		
		crashLogStorageDir = new File(logsStorageDir, "crash");
		crashLogStorageDir.mkdirs();
        
		File logcatDir = new File(logsStorageDir, "logcat");
		logcatDir.mkdirs();
		
		logcatErrorLogStorageDir = new File(logcatDir, "error");
		logcatErrorLogStorageDir.mkdirs();
		
		logcatWarnLogStorageDir = new File(logcatDir, "warn");
		logcatWarnLogStorageDir.mkdirs();
	}
	
	/**
	 * File name is "<package>.<versionName>.yyyyMMdd.HHmmss<extension>". Two entries with the same
	 * extension in the same second share a name, and the later one is appended to the earlier.
	 */
	public void logException(Throwable th, File logDir, String extension) {
		PrintWriter printWriter = null;
		try {
			String timestamp = SDF.format(new Date());
			
			Writer result = new StringWriter();
			printWriter = new PrintWriter(result);
			// printStackTrace writes the trace and its cause chain into the StringWriter; a null
			// th throws NullPointerException here, which the catch below logs as a warning.
			th.printStackTrace(printWriter);
			String stacktrace = result.toString();
			
			String name = logContentInterface.getAppPackage() + "." + logContentInterface.getAppVersionName() + "." + timestamp + extension;
			File filename = new File(logDir, name);

			writeToFile(stacktrace, filename);
		} catch (Exception e) {
			Log.w(TAG, "logException Exception", e);
		} finally {
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}

	/**
	 * Same naming and directory rules as logException, but the string is written as the error
	 * section as given.
	 */
	public void logString(String logStr, File logDir, String extension) {
		try {
			String timestamp = SDF.format(new Date());

			String name = logContentInterface.getAppPackage() + "." + logContentInterface.getAppVersionName() + "." + timestamp+ extension;
			File filename = new File(logDir, name);

			writeToFile(logStr, filename);
		} catch (Exception e) {
			Log.w(TAG, "logString Exception", e);
		}
	}
	
	private void writeToFile(String stacktrace, File filename) {
		BufferedWriter bos = null;
		try {
			// FileWriter in append mode keeps an entry of the same second. Each entry is a device
			// header followed by its body.
			bos = new BufferedWriter(new FileWriter(filename, true));
			// Every entry repeats this application and device header, so a same-second file holds
			// several complete header-plus-body blocks.
			bos.write("Application information:\n\n");
			bos.write("This file was generated by the "
					+ logContentInterface.getAppPackage() + "." + logContentInterface.getAppVersionName() + "\n");
			bos.write("\nDevice information:\n\n");
			bos.write("VERSION     : " + AndroidVersion.VERSION + "\n");
			bos.write("BOARD       : " + Build.BOARD + "\n");
			bos.write("BRAND       : " + Build.BRAND + "\n");
			// These come from getBuildProps; a missing key makes Properties.getProperty return
			// null, which is written as the text null.
			bos.write("CPU_ABI     : " + logContentInterface.getBuildProps().getProperty("ro.product.cpu.abi") + "\n");
			bos.write("CPU_ABI2    : " + logContentInterface.getBuildProps().getProperty("ro.product.cpu.abi2") + "\n");
			bos.write("DEVICE      : " + Build.DEVICE + "\n");
			bos.write("DISPLAY     : " + Build.DISPLAY + "\n");
			bos.write("FINGERPRINT : " + Build.FINGERPRINT + "\n");
			bos.write("ID          : " + Build.ID + "\n");
			bos.write("MANUFACTURER: " + logContentInterface.getBuildProps().getProperty("ro.product.manufacturer") + "\n");
			bos.write("MODEL       : " + Build.MODEL + "\n");
			bos.write("PRODUCT     : " + Build.PRODUCT + "\n");
			bos.write("\nError information:\n\n");
			bos.write(stacktrace);
			// flush and close run inside the try, so a write failure is caught and logged instead
			// of reaching the caller.
			bos.flush();
			bos.close();

			Log.d(TAG, "Stacktrace is written: " + filename);
		} catch (Exception e) {
			Log.w(TAG, "writeToFile fail", e);
		} finally {
			if (bos != null) {
				try {
					// A second close after the one in the try has no effect; this one matters when
					// an exception skipped it.
					bos.close();
				} catch (IOException e) {
					Log.w(TAG, "writeToFile bos close error", e);
				}
			}			
		}
	}
	
	private File[] getCrashReportFiles() {
	    File filesDir = crashLogStorageDir;
	    // Null until initLogDirs has run; listFiles itself also returns null when the path is not
	    // a directory or cannot be listed.
	    if (null == filesDir) {
	    	return null;
	    }
	    
	    FilenameFilter filter = new FilenameFilter() {
	        public boolean accept(File dir, String name) {
	            // Matches on suffix only, so any file ending in .cr in the crash directory counts.
	            return name.endsWith(CRASH_REPORTER_EXTENSION);
	        }
	    };
	    return filesDir.listFiles(filter);
	}
	
    private boolean isDebugEnabledByDefault(Context context){
        boolean debugEnabled = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Either the debuggable or the test-only bit makes the result true; with neither set,
            // or if the package cannot be found, it stays false.
            if((pi.applicationInfo.flags & (ApplicationInfo.FLAG_DEBUGGABLE | ApplicationInfo.FLAG_TEST_ONLY)) != 0){
            	debugEnabled = true;
            }                        
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, "loadCatalog error", ex);
        }
        return debugEnabled;
    }
    
    private void sendCrashReportsToServer() {
    	try {
    		File[] crFiles = getCrashReportFiles();
	        // Only when StringUtil.isNotEmptyObj accepts the array is it copied into a list and
	        // handed to the protected hook.
	        if (StringUtil.isNotEmptyObj(crFiles)) {
	            List<File> lstFiles = new ArrayList<File>();  
	            for (File fItem: crFiles) {
	            	lstFiles.add(fItem);
	            }
	            this.sendCrashReportsToServer(lstFiles);
	        }
    	} catch (Exception e) {
    		// Catching here keeps a failing scan or hook override from escaping the background
    		// task.
    		Log.w(TAG, "sendCrashReportsToServer error", e);
    	}
    }
	
	public static String getCrashToastHint() {
		return crashToastHint;
	}

	public static void setCrashToastHint(String crashToastHint) {
		LogManager.crashToastHint = crashToastHint;
	}
}
