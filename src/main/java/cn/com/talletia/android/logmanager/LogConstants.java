/*
 * Builds the fixed external-storage paths used for log files, per-level log folders and zip
 * archives, plus the date stamp that goes into file names. Every path field is a static final, so
 * it is computed once when the class is first loaded. The date and process id inside SD_LOG_DIR,
 * and the date in the SSO auth paths, therefore stay fixed for the life of the process even across
 * midnight.
 */
package cn.com.talletia.android.logmanager;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogConstants {

	/**
	 * 日志 SD卡根目录
	 */
	public static final String SD_CECHE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ZTE/";
	/**
	 * 日志文件的SD卡路径 /sdcard/ZTE/.LOG/log_yyyy-MM-dd_pid.txt
	 */
	public static final String SD_LOG_DIR = SD_CECHE_DIR + "/." + "LOG/"
			+ "log_" + getSystemDate() + "_" + android.os.Process.myPid()
			+ ".txt";

	/**
	 * sso_auth info文件的相对路径
	 * .LOG/.SSOAuthLOG/.info/log_yyyy-MM-dd_info.txt
	 */
	public static final String SD_SSOAuth_INFO_LOG_DIR =
	"/" + ".LOG/" + "/" + ".SSOAuthLOG/" + "/" + ".info/" + "log_"
			+ getSystemDate() + "_" + "info" + ".txt";

	/**
	 * sso_auth error文件的相对路径 .LOG/.SSOAuthLOG/.error/log_yyyy-MM-dd_error.txt
	 */
	public static final String SD_SSOAuth_ERROR_LOG_DIR =
	"/" + ".LOG/" + "/" + ".SSOAuthLOG/" + "/" + ".error/" + "log_"
			+ getSystemDate() + "_" + "error" + ".txt";
	/**
	 * 日志文件目录
	 */
	public static final String SD_SSOAuth_LOG_FILE_DIR = "/" + ".LOG" + "/";
	/**
	 * 设备信息日志路径
	 */
	public static final String SD_DEVICE_INFO = SD_SSOAuth_LOG_FILE_DIR
			+ "device_info" + ".txt";
	/**
	 * 日志 SD卡压缩文件的SD卡根目录
	 */
	public static final String SD_CECHE_ZIP_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ZTE"
			+ "/.ZIP/" + "log" + ".zip";

	/**
	 * sso_auth 日志 SD卡压缩文件的SD卡根目录
	 */
	public static final String SD_CECHE_SSOAuth_ZIP_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ZTE"
			+ "/.ZIP/" + "ssoauth_log" + ".zip";
	/**
	 * 日志 SD卡压缩文件ROOT目录
	 */

	public static final String SD_CECHE_ZIP_ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ZTE"
			+ "/.ZIP/";

	/**
	 * WRAN日志文件的SD卡根目录
	 */
	public static final String SD_WARN_LOG_DIR = SD_CECHE_DIR + "/." + "LOG/"
			+ "WARN/";
	/**
	 * ERROR日志文件的SD卡根目录
	 */
	public static final String SD_ERROR_LOG_DIR = SD_CECHE_DIR + "/." + "LOG/"
			+ "ERROR/";

	/**
	 * DEBUG日志文件的SD卡根目录
	 */
	public static final String SD_DEBUG_LOG_DIR = SD_CECHE_DIR + "/." + "LOG/"
			+ "DEBUG/";

	/**
	 * INFO日志文件的SD卡根目录
	 */
	public static final String SD_INFO_LOG_DIR = SD_CECHE_DIR + "/." + "LOG/"
			+ "INFO/";
	
	/**
	 * SystemLog 日志文件的SD卡根目录
	 */
	public static final String SD_SYSTEM_LOG_DIR = SD_CECHE_DIR + "/." + "LOG/";

	/**
	 * 生成日志文件名使用的时区
	 */
	public static final String TIME_ZONE_SERVICE = "Asia/Shanghai";

	/**
	 * 获取系统时间，供生成文件使用
	 * 
	 * @return 返回时间yyyy-MM-dd
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSystemDate() {
		// Returns the date as yyyy-MM-dd in the Asia/Shanghai zone, or an empty string if
		// formatting throws, so callers building file names must allow an empty date part.
		String newDate = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The zone is fixed whatever the device setting: at 20:00 UTC this already yields the next
		// day's date, since Asia/Shanghai is eight hours ahead.
		sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_SERVICE));
		Date time = new Date(System.currentTimeMillis());
		try {
			newDate = sdf.format(time);
		} catch (Exception e) {

			newDate = "";
			e.printStackTrace();
		}
		return newDate;
	}
}
