package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;
import cn.com.talletia.android.securityauth.model.DeviceRegisterResultObj;
import cn.com.talletia.android.securityauth.model.DeviceStatObj;

/**
 * Device registration response. It carries the same rMC, rC and rM codes as
 * MDMCommandOperateFeedbackHttpResponse, plus a registration result and a device status object,
 * both null until set.
 */
public class MDMLoginHttpResponse extends BaseHttpResponse {

	private static final long serialVersionUID = -3794491472098663644L;

	/**
	 * 
	 * <默认构造函数>
	 */
	public MDMLoginHttpResponse() {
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
	 * 注册结果对象
	 */
	private DeviceRegisterResultObj deviceRegisterResultObj;

	/**
	 * 设备状态对象
	 */
	private DeviceStatObj deviceStatObj;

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
		// Same field as getRC, and getResultDesc likewise mirrors getRM. Only the short-named
		// setters write them.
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

	/**
	 * 获取注册结果对象
	 * 
	 * @return 注册结果对象
	 */
	public DeviceRegisterResultObj getDeviceRegisterResultObj() {
		return deviceRegisterResultObj;
	}

	/**
	 * 设置注册结果对象
	 * 
	 * @param deviceRegisterResultObj
	 *            注册结果对象
	 */
	public void setDeviceRegisterResultObj(
			DeviceRegisterResultObj deviceRegisterResultObj) {
		this.deviceRegisterResultObj = deviceRegisterResultObj;
	}

	/**
	 * 获取设备状态对象
	 * 
	 * @return 设备状态对象
	 */
	public DeviceStatObj getDeviceStatObj() {
		return deviceStatObj;
	}

	/**
	 * 设置设备状态对象
	 * 
	 * @param deviceStatObj
	 *            设备状态对象
	 */
	public void setDeviceStatObj(DeviceStatObj deviceStatObj) {
		this.deviceStatObj = deviceStatObj;
	}
}
