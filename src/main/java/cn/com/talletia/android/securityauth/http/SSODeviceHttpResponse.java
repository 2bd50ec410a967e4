/*
 * Device upload response with only the inherited RC and RM fields.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * 上传终端设备信息的响应。
 */
public class SSODeviceHttpResponse extends SSOHttpResponse {

	private static final long serialVersionUID = -2232391476455862720L;
}
