/*
 * Holds the device and user fields sent with a log upload, and getNormalLogEntity supplies a
 * preset of platform name, OS release, model and a fixed description.
 */
package cn.com.talletia.android.logmanager;

import android.os.Build;

/**
 * 用户上传日志到服务器传递 的参数
 *
 */
public class LogEntity {

	String System_Version; // 操作系统版本
	String Brand; // 品牌
	String Device; // 设备型号
	String App_Version; // app版本信息
	String UserID; // 用户ID
	String User_Mail; // 邮箱
	String Description; // 上传附加的信息

	public String getSystem_Version() {
		return System_Version;
	}

	public String getBrand() {
		return Brand;
	}

	public String getDevice() {
		return Device;
	}

	public String getApp_Version() {
		return App_Version;
	}

	public String getUserID() {
		return UserID;
	}

	public String getUser_Mail() {
		return User_Mail;
	}

	public String getDescription() {
		return Description;
	}

	public void setSystem_Version(String system_Version) {
		System_Version = system_Version;
	}

	public void setBrand(String brand) {
		Brand = brand;
	}

	public void setDevice(String device) {
		Device = device;
	}

	public void setApp_Version(String app_Version) {
		App_Version = app_Version;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setUser_Mail(String user_Mail) {
		User_Mail = user_Mail;
	}

	public void setDescription(String description) {
		Description = description;
	}


	/**
	 * 获取一个带有品牌、系统版本、设备型号和描述的上传日志 LOG 实体
	 * 
	 * @return 上传LOG实体
	 */
	public static LogEntity getNormalLogEntity() {
		// Only brand, system version, device and description are filled; app version, user ID and
		// mail stay null until a caller sets them.
		LogEntity logEntity = new LogEntity();
		// Brand is the constant "Android", not the handset maker read from Build.
		logEntity.setBrand("Android");// 手机厂商
		logEntity.setSystem_Version(Build.VERSION.RELEASE);// 当前的操作系统版本
		logEntity.setDevice(Build.MODEL);// 设备型号
		logEntity.setDescription("System Log. Auto Upload.");
		return logEntity;
	}

}
