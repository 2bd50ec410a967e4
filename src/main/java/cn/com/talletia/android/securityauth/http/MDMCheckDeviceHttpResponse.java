/*
 * Device check response with only the inherited RC and RM fields.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * EMM设备合法性校验响应。
 */
public class MDMCheckDeviceHttpResponse extends SSOHttpResponse {

	private static final long serialVersionUID = 7063826519547371905L;
}
