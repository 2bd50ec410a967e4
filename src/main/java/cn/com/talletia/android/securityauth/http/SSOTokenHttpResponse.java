/*
 * Token check response with only the inherited RC and RM fields.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * SSO Token校验响应。
 */
public class SSOTokenHttpResponse extends SSOHttpResponse {

	private static final long serialVersionUID = 3311452890137466251L;
}
