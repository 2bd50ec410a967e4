/*
 * Holds the string result codes and messages shared by the HTTP layer. Only the success code is
 * mutable, and responses compare against whatever value setSuccessCodeDefaultValue last stored.
 */
package cn.com.talletia.android.http.constants;

public final class ResultCodeConstants {

	//System
	public static final String SYSTEM_0000C = "system_0000c";

	//Server
	public static final String SERVER_0001S = "server_0001s";

	//Network
	public static final String NETWORK_0001C = "nerwork_0001c";
	public static final String NETWORK_0002C = "nerwork_0002c";
	public static final String NETWORK_0003C = "nerwork_0003c";
	public static final String NETWORK_0004C = "nerwork_0004c";

	public static String CODE_COMMON_SUCCESS = "0";
	public static final String DESC_COMMON_SUCCESS = "操作成功";

	public static final String CODE_COMMON_FAIL = "1";
	public static final String DESC_COMMON_FAIL = "操作失败";

	/**
	 * Changes the success code for every response at once, because BaseHttpResponse reads it on
	 * each getSuccessful() call.
	 */
	public static void setSuccessCodeDefaultValue(String defaultSuccessCode) {
		CODE_COMMON_SUCCESS = defaultSuccessCode;
	}

}
