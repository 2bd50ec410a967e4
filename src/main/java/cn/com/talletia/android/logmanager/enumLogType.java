/*
 * name() gives the upload value, so renaming a constant changes what is sent.
 */
package cn.com.talletia.android.logmanager;

/**
 * 系统日志的上传类型，名称即上传字段 LT 的值
 */
public enum enumLogType {
	CRASH_LOG, WARN_LOG
}
