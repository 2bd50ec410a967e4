/*
 * Shared string constants for the push client: the key a push message is stored under, command
 * names for messages, app registration and unregistration with their feedback counterparts, and
 * the success result code.
 */
package cn.com.talletia.android.pushclient.constants;

public class PushConstants {

	public static final String PUSH_MESSAGE_DATA_KEY = "PushMessage";
	
	/**
	 * Each command comes in pairs: a request name and the name of its feedback.
	 */
	public static final String MESSAGE_COMMAND_PUSH_MSG = "PushMsg";
	public static final String MESSAGE_COMMAND_PUSH_MSG_FEEDBACK = "MsgFeedback";
	public static final String MESSAGE_COMMAND_REG_APP = "RegisterMsgService";
	public static final String MESSAGE_COMMAND_REG_APP_FEEDBACK = "RegMsgSerFeedback";
	public static final String MESSAGE_COMMAND_UNREG_APP = "UnRegisterMsgService";
	public static final String MESSAGE_COMMAND_UNREG_APP_FEEDBACK = "UnRegisterMsgServicefeedback";
	 
	/**
	 * MessageCode.isSuccess compares its CC field with this value.
	 */
	public final static String RC_CODE_SUCCESS = "0000";  

}
