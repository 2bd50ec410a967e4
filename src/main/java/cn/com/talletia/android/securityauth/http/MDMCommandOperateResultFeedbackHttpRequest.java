package cn.com.talletia.android.securityauth.http;

import android.content.Context;

import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.securityauth.model.MDMAppCommandOperateResult;

import java.util.List;

/**
 * 设备命令执行结果反馈接口定义
 * 
 */
public class MDMCommandOperateResultFeedbackHttpRequest extends
		BaseHttpRequest {

	/**
	 * cID
	 */
	protected String cID;

	/**
	 * dId
	 */
	private String dId;

	/**
	 * cOR
	 */
	private List<MDMAppCommandOperateResult> cOR;

	/**
	 * 命令名称
	 */
	public String commandName;

	/**
	 * 构造函数
	 * 
	 */
	public MDMCommandOperateResultFeedbackHttpRequest() {
		// commandName starts as an empty string, not null, in both constructors. cID, dId and cOR
		// stay null until set.
		super();
		this.webServicePath = "MDMPlatformServer/mdm/android";
		this.webServiceMethod = "deviceCommandFeedback.do";
		commandName = "";
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param serverHttpsFlag
	 *            serverHttpsFlag
	 * @param serverIp
	 *            serverIp
	 * @param serverPort
	 *            serverPort
	 */
	public MDMCommandOperateResultFeedbackHttpRequest(Context context,
			boolean serverHttpsFlag, String serverIp, String serverPort) {
		super(serverHttpsFlag, serverIp, serverPort);
		this.webServicePath = "MDMPlatformServer/mdm/android";
		this.webServiceMethod = "deviceCommandFeedback.do";
		commandName = "";
	}

	/**
	 * @return the commandName
	 */
	public String getcommandName() {
		return commandName;
	}

	/**
	 * @param commandName
	 *            the commandName to set
	 */
	public void setcommandName(String commandName) {
		this.commandName = commandName;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getcID() {
		return cID;
	}

	public void setcID(String cID) {
		this.cID = cID;
	}

	/**
	 * @return the cOR
	 */
	public List<MDMAppCommandOperateResult> getcOR() {
		// Returns the stored list itself, not a copy.
		return cOR;
	}

	/**
	 * @param cOR
	 *            the cOR to set
	 */
	public void setcOR(List<MDMAppCommandOperateResult> cOR) {
		// Stores the caller's list itself, so later changes to that list show up in this request.
		this.cOR = cOR;
	}

}
