/*
 * Base of the SSO response bodies. It keeps the server's RC and RM fields under those names and
 * also returns them through the overridden generic getResultCode and getResultDesc.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;

/**
 * SSO响应基类：RC为结果码（"0"成功），RM为结果描述。
 */
public class SSOHttpResponse extends BaseHttpResponse {

	private static final long serialVersionUID = -5410238811430152917L;

	/**
	 * RC
	 */
	private String RC;

	/**
	 * RM
	 */
	private String RM;

	/**
	 * <默认构造函数>
	 */
	public SSOHttpResponse() {
		super();
	}

	@Override
	public String getResultCode() {
		return RC;
	}

	@Override
	public String getResultDesc() {
		return RM;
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
}
