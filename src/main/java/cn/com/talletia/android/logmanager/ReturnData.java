/*
 * No code here assigns RC or RM, so a new instance returns null for both.
 */
package cn.com.talletia.android.logmanager;

/**
 * 日志上传的返回结果，RC 为 "0" 表示成功
 */
public class ReturnData {

	private String RC;
	private String RM;

	public String getRC() {
		return RC;
	}

	public String getRM() {
		return RM;
	}
}
