/*
 * Has no setters, so the values are fixed at construction. The two-argument constructor leaves
 * targetApp null, which suits failures. isCheckSuccess calls equals on the constant, so a null RC
 * reads as failure rather than throwing.
 */
package cn.com.talletia.android.pushclient.model;

import cn.com.talletia.android.pushclient.constants.PushConstants;

/**
 * Result of checking a received push message against the registrations: RC/RM become the
 * feedback's Code CC/CM, and on success the matched registration is the target app.
 */
public class CheckPushMessageResult {

	private String RC;
	private String RM;
	private PushAppReg targetApp;

	public CheckPushMessageResult(String rc, String rm) {
		this(rc, rm, null);
	}

	public CheckPushMessageResult(String rc, String rm, PushAppReg targetApp) {
		RC = rc;
		RM = rm;
		this.targetApp = targetApp;
	}

	public boolean isCheckSuccess() {
		return PushConstants.RC_CODE_SUCCESS.equals(RC);
	}

	public String getRC() {
		return RC;
	}

	public String getRM() {
		return RM;
	}

	public PushAppReg getTargetApp() {
		return targetApp;
	}
}
