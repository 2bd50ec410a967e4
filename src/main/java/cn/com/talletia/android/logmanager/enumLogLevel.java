/*
 * Ordinals run from 0 for DEBUG to 3 for ERROR, in declaration order.
 */
package cn.com.talletia.android.logmanager;

/**
 * 系统日志级别，每个级别写入各自的目录
 */
public enum enumLogLevel {
	DEBUG, INFO, WARN, ERROR
}
