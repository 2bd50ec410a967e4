package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;

/**
 * Response with rMC, rC and rM. getResultCode and getRC return the same field, as do getResultDesc
 * and getRM. Only the short-named setters exist.
 */
public class MDMCommandOperateFeedbackHttpResponse extends BaseHttpResponse {

	private static final long serialVersionUID = -3794491472098663644L;

	/**
	 * 
	 * <默认构造函数>
	 */
	public MDMCommandOperateFeedbackHttpResponse() {
		super();
	}

	/**
	 * 返回码
	 */
	private String rMC;

	/**
	 * 操作结果码
	 */
	private String rC;

	/**
	 * 错误描述
	 */
	private String rM;

	/**
	 * 获取返回码
	 * 
	 * @return 返回码
	 */
	public String getRMC() {
		return rMC;
	}

	/**
	 * 设置返回码
	 * 
	 * @param respCode
	 *            返回码
	 */
	public void setRMC(String respCode) {
		this.rMC = respCode;
	}

	/**
	 * 获取操作结果码
	 * 
	 * @return 操作结果码
	 */
	public String getResultCode() {
		return rC;
	}

	public String getRC() {
		return rC;
	}

	/**
	 * 设置操作结果码
	 * 
	 * @param resultCode
	 *            操作结果码
	 */
	public void setRC(String resultCode) {
		this.rC = resultCode;
	}

	/**
	 * 获取错误描述
	 * 
	 * @return 错误描述
	 */
	public String getRM() {
		return rM;
	}

	/**
	 * 设置错误描述
	 * 
	 * @param resultDesc
	 *            错误描述
	 */
	public void setRM(String resultDesc) {
		this.rM = resultDesc;
	}

	public String getResultDesc() {
		return rM;
	}
}
