/*
 * Sends log messages to the console logger and, on a background thread, appends them to log files.
 * The level methods i, v, d, w and e print through Log when isAllow passes. They then hand the
 * same tag, message and optional throwable to writeErrorLog, which builds a starred, timestamped
 * entry and calls writeLog to append it to one of two files chosen by the specialLog flag.
 * writeSSOAuthLog builds a similar entry but writes it under a package-specific directory, picking
 * an info or error file by its flag. Every file append runs while holding the LogTools class lock,
 * so whole entries never interleave.
 */
package cn.com.talletia.android.logmanager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Calendar;

public final class LogTools {

    /**
     * Compile-time switches read through isAllow and isSaveLog; while both are true, every level
     * method both prints to the console and queues a file write.
     */
    public static final boolean ISALLOWLOG = true;
    public static final boolean IS_SAVE_LOG = true;
    private static final String TAG_DEFAULT = "ZTE_LOG";

    /**
     * The tag is ignored, so filtering is all-or-nothing on ISALLOWLOG.
     */
    private static boolean isAllow(String tag){
    	return ISALLOWLOG;
    	
    }
    
    private static boolean isSaveLog(){
    	return IS_SAVE_LOG;
    }
    
    /**
     * With specialLog true the entry goes to the file named by getSSOAuthLogName instead of the
     * general log; nothing is printed here apart from the echo inside writeLog.
     */
    public static void printSSOAuthLog(final String tag,final String msg, final boolean specialLog){
    	writeErrorLog(specialLog, tag, msg, null);
    }
    
    /**
     * infoType true selects the info file and false the error file; the context supplies the
     * package name used in the directory path.
     */
    public static void printSSOAuthLogToSD(final Context mContext,final boolean infoType, final String tag,final String msg){
    	writeSSOAuthLog(mContext, infoType, tag, msg);	
    }
    
    public static void i(String msg){
    	i(TAG_DEFAULT, msg);
    }
    
    /**
     * A null msg throws NullPointerException from toString before anything is logged.
     */
    public static void i(Object msg){
    	i(TAG_DEFAULT, msg.toString());
    }
    
    public static void d(String msg){
    	d(TAG_DEFAULT, msg);
    }
    
    public static void w(String msg){
    	w(TAG_DEFAULT, msg);
    }
    
    public static void e(String msg){
    	e(TAG_DEFAULT, msg);
    }
    
    public static void i(String tag,String msg){
        if(isAllow(tag)){
        	Log.i(tag, msg);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, null);
        }
    }

    public static void v(String tag,String msg){
        if(isAllow(tag)){
        	Log.v(tag, msg);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, null);
        }
    }

    public static void d(String tag,String msg){
        if(isAllow(tag)){
        	Log.d(tag, msg);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, null);
        }
    }
    /**
     * The console gets only the exception's message: msg "load failed" with message "timeout"
     * prints "load failed timeout", while the file entry receives msg plus the full stack trace; a
     * null e adds just a trailing space.
     */
    public static void d(String tag,String msg, Exception e){
        if(isAllow(tag)){
        	Log.d(tag, msg + " " + (null != e ? e.getMessage() : ""));
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, e);
        }
    }

    public static void w(String tag,String msg){
        if(isAllow(tag)){
        	Log.w(tag, msg);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, null);
        }
    }
    
    public static void e(String tag,String msg){
        if(isAllow(tag)){
        	Log.e(tag, msg);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, null);
        }
    }
    public static void e(String tag,String msg, Exception e){
    	// Same split as d: info carries the exception message for the console, while the original
    	// msg and the exception go to the file so the stack trace lands there.
    	String info = msg+ " " + (null != e ? e.getMessage() : "");
        if(isAllow(tag)){
        	Log.e(tag, info);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, e);
        }
    }
    public static void e(String tag,String msg, Throwable throwable){
        if(isAllow(tag)){
        	Log.e(tag, msg, throwable);
        }
        if(isSaveLog()){
        	writeErrorLog(false, tag, msg, throwable);
        }
    }
    
    /**
     * Returns as soon as the thread starts. The write holds the class lock too, but entries from
     * two calls may land in either order.
     */
    private synchronized static void writeSSOAuthLog(final Context mContext, final boolean infoType, final String tag,final String msg){
        // The entry is built inside the thread, so its timestamp records when the thread ran, not
        // when the caller asked.
        new Thread() {                    
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("*******************************");
                sb.append("\n");
                sb.append(getCurrentTime());
                sb.append(":\t");
                if(tag != null){
                    sb.append(tag);
                    sb.append(": ");
                }
                if(msg != null){
                    sb.append(msg);
                    sb.append("\n");
                }
                sb.append("\n");
                sb.append("*******************************");
                
                String ssoLogFileName = "";
                if(infoType){
                	// The path is SD_CECHE_DIR, then a slash and a dot, then the package name,
                	// then the info or error suffix constant.
                	ssoLogFileName = LogConstants.SD_CECHE_DIR+ "/."+mContext.getPackageName() + LogConstants.SD_SSOAuth_INFO_LOG_DIR;
                }else{
                	ssoLogFileName = LogConstants.SD_CECHE_DIR+ "/."+mContext.getPackageName() + LogConstants.SD_SSOAuth_ERROR_LOG_DIR;
                }
                try{
                	// Everything before the last slash is taken as the parent directory and
                	// created on demand; if it is still missing, opening the file throws the
                	// IOException caught below.
                	int index = ssoLogFileName.lastIndexOf("/");
                	String path = ssoLogFileName.substring(0, index);
                	File file = new File(path);
                	if(!file.exists()){
                		file.mkdirs();
                	}
                	synchronized (LogTools.class) {
                    	// Opening in rw mode creates the file if absent, and seeking to the
                    	// current length turns each write into an append.
                    	RandomAccessFile randomFile = new RandomAccessFile(ssoLogFileName,"rw");
                        long fileLength = randomFile.length(); 
                        randomFile.seek(fileLength); 
                        randomFile.write(sb.toString().getBytes()); 
                        randomFile.close();
                	}
                }catch(IOException e){
                	// Failures are only printed; the caller has already returned and never learns
                	// of them.
                	e.printStackTrace();
                }      
            }
        }.start();
    }
    
    /**
     *  * 写错误日志   
     *  */ 
    private synchronized static void writeErrorLog(final boolean specialLog, final String tag,final String msg, final Throwable throwable){    
        // The synchronized modifier covers only starting the thread; the file write is serialised
        // later by writeLog's own class lock.
        new Thread() {                    
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("****************************************************");
                sb.append("\n");
                sb.append(getCurrentTime());
                sb.append(":\t");
                if(tag != null){
                    sb.append(tag);
                    sb.append(": ");
                }
                if(msg != null){
                    sb.append(msg);
                    sb.append("\n");
                }
                // The stack trace follows the message; if producing it fails, getThrowableMessage
                // yields an empty string and the entry is still written.
                if(throwable != null){
                    sb.append(getThrowableMessage(throwable));
                }
                sb.append("\n");
                sb.append("****************************************************");
                writeLog(specialLog, sb.toString());
            }
        }.start();

    }
    
    private static String getLogName(){
        return  LogConstants.SD_LOG_DIR;
    }

	private static String getSSOAuthLogName(){
		return LogConstants.SD_SSOAuth_INFO_LOG_DIR;
	}    
        
    private static StringBuilder getBaseLogTitleBuilder(){        
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("********************************************************************************************  ");
        sb.append(getCurrentTime());
        sb.append("  ********************************************************************************************");
        sb.append("\n");
        return sb;
    }
        
    private static String getThrowableMessage(Throwable th){           
        try {
            StringWriter result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            th.printStackTrace(printWriter);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }   
    
    private synchronized static void writeLog(boolean specialLog, String content){   
        String logFilename = "";
        if(specialLog){
        	logFilename = getSSOAuthLogName();
        }else{
        	logFilename = getLogName();
        }
        // Every file entry is also echoed to the console at info level, star banners included.
        Log.i("测 dev---", content);
        try{
        	int index = logFilename.lastIndexOf("/");
        	String path = logFilename.substring(0, index);
        	File file = new File(path);
        	if(!file.exists()){
				file.mkdirs();
			}
        	// The file is opened fresh for each entry and closed right after, so no handle is kept
        	// between calls.
        	RandomAccessFile randomFile = new RandomAccessFile(logFilename,"rw");
            long fileLength = randomFile.length(); 
            randomFile.seek(fileLength); 
            randomFile.write(content.getBytes()); 
            randomFile.close();
        }catch(IOException e){
        	e.printStackTrace();
        }
    }
    
    /**
     * 
     * 获得当前时间
     */
    public static String getCurrentTime(){
        Calendar now = Calendar.getInstance();
        return getDateTime(now);
    }
    
    /**
     * MONTH is zero-based, hence the +1, and HOUR_OF_DAY gives a 24-hour clock, so 9 PM plus 5
     * minutes 7 seconds formats its time part as 21:05:07.
     */
    public static String getDateTime(Calendar calendar)
    {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), 
                calendar.get(Calendar.MONTH) + 1, 
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));        
    } 

}
