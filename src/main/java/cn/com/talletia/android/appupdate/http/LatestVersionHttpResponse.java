/*
 * Carries the version-check reply: the result code and message, plus details of the latest
 * package. The response handler uses those details to compare versions, fill the update dialog and
 * build the download. RC starts as the common success code, so a reply that omits it still reads
 * as success through getResultCode and getDefaultSucessCode. checkIfMustUpdate returns true only
 * when RC is exactly the string 2; any other code, including null, means an optional update.
 */
package cn.com.talletia.android.appupdate.http;

import cn.com.talletia.android.http.constants.ResultCodeConstants;
import cn.com.talletia.android.http.model.BaseHttpResponse;

/**
 * Feature:查询最新版本的HTTP响应参数
 */
public class LatestVersionHttpResponse extends BaseHttpResponse {
	/**
	 *  序列化ID
	 */
	private static final long serialVersionUID = -1815385575372540558L;
	
	/**
	 * 结果代码
	 */
	private String RC = ResultCodeConstants.CODE_COMMON_SUCCESS;
	
	 /**
	  * 描述
	  */
	private String RM;
	 
	 /**
	  * 最新 应用ID
	  */
	private String  AppId;
	 
	/**
	 *  最新 应用名称
	 */
	private String  AppNM;
	 
	/**
	 *  最新 应用的包名
	 */
	private String  PKNM;

	/**
	 * 下载地址
	 */
	private String AppAccUrl;
	
	/**
	 * 应用类型
	 */
	private String AppTP;
	 
	/**
	 *  最新 版本，由点号分隔的数字组成
	 */
	private String  LateVer;
	 
	/**
	 *  最新 版本的描述
	 */
	private String  LateVerDesc;
	 
	/**
	 * 最新 安装包的大小，单位:M
	 */
	private String  PKSize;
	
	  /**
     * 最新应用包的下载URL
     */
	private String AppDL;
	
	
	/**
	 * 是否强制更新, rc = 2 强制更新
	 */
	public boolean checkIfMustUpdate(){
		// Compared from the constant side, so a null RC yields false instead of throwing.
		return "2".equals(RC);
	}
	
	 
	/**
	 * Feature:最新版本的下载包大小，单位是M
	 */
	public String getPackageSize(){
		// Kept as text; callers parse it with Float.valueOf, so a non-numeric value fails there
		// and not here.
		return PKSize;
	}
	/**
	 * Feature:最新版本的版本号
	 */
	public String getLatestVersion(){
		return LateVer;
	}
	
	/**
	 * Feature: 获取查询最新版本的请求结果代码
	 */
	@Override
	public String getResultCode() {
		return RC;
	}
	/**
	 *  描述
	 */
	@Override
	public String getResultDesc() {
		return  RM ;
	}

	@Override
	public String getDefaultSucessCode() {
		// Returns the same constant RC starts with, so an untouched response matches the success
		// code.
		return ResultCodeConstants.CODE_COMMON_SUCCESS;
	}
	
	public String getAppDL() {
		return AppDL;
	}

	public void setAppDL(String appDL) {
		AppDL = appDL;
	}
	public String getRC() {
		return RC;
	}

	public void setRC(String rC) {
		RC = rC;
	}

	public String getRM() {
		return RM;
	}

	public void setRM(String rM) {
		RM = rM;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getAppNM() {
		return AppNM;
	}

	public void setAppNM(String appNM) {
		AppNM = appNM;
	}

	public String getPKNM() {
		return PKNM;
	}

	public void setPKNM(String pKNM) {
		PKNM = pKNM;
	}

	public String getLateVer() {
		return LateVer;
	}

	public void setLateVer(String lateVer) {
		LateVer = lateVer;
	}

	public String getLateVerDesc() {
		return LateVerDesc;
	}

	public void setLateVerDesc(String lateVerDesc) {
		LateVerDesc = lateVerDesc;
	}

	public String getPKSize() {
		return PKSize;
	}

	public void setPKSize(String pKSize) {
		PKSize = pKSize;
	}

	public String getAppAccUrl() {
		return AppAccUrl;
	}

	public void setAppAccUrl(String appAccUrl) {
		AppAccUrl = appAccUrl;
	}

	public String getAppTP() {
		return AppTP;
	}

	public void setAppTP(String appTP) {
		AppTP = appTP;
	}
	
}
