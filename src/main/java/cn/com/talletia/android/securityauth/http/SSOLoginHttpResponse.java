package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.securityauth.model.UserInfo;

/**
 * SSO登录响应。
 */
public class SSOLoginHttpResponse extends SSOHttpResponse {

	private static final long serialVersionUID = 689852894183295107L;

	/**
	 * Token
	 */
	private String Token;

	/**
	 * TS
	 */
	private String TS;

	/**
	 * CryPass
	 */
	private String CryPass;

	/**
	 * RegRC
	 */
	private String RegRC;

	/**
	 * RegRM
	 */
	private String RegRM;

	/**
	 * UIF
	 */
	private UserInfo UIF;

	/**
	 * <默认构造函数>
	 */
	public SSOLoginHttpResponse() {
		super();
	}

	/**
	 * getCheckAddResult:手机是否校验注册，0:不需校验 1：需要校验。
	 * 
	 * @return String
	 */
	public String getCheckAddResult() {
		// Example: RegRC "3" gives "1", while "1", "2", null or anything else gives "0".
		String strCheckAdd = "0";
		if (isNotReg()) {
			strCheckAdd = "1";
		}
		return strCheckAdd;
	}

	/**
	 * needReg:是否要注册。
	 * 
	 * @return boolean
	 */
	public boolean needReg() {
		// True for every RegRC except "1", including null, so the "2" and "3" cases also count as
		// needing registration.
		return !"1".equals(getRegRC());
	}

	/**
	 * needApply:是否要申请。
	 * 
	 * @return boolean
	 */
	public boolean needApply() {
		return "2".equals(getRegRC());
	}

	/**
	 * isNotReg:是否需要校验。
	 * 
	 * @return boolean
	 */
	public boolean isNotReg() {
		// The constant is on the left of equals, so a null RegRC gives false here rather than
		// throwing.
		return "3".equals(getRegRC());
	}

	/**
	 * isInvalidAppId:appId是否无效。
	 * 
	 * @return boolean
	 */
	public boolean isInvalidAppId() {
		// Checks the result code read through getRC from SSOHttpResponse, not RegRC, so it is
		// independent of the registration checks above.
		return "2".equals(getRC());
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		this.Token = token;
	}

	/**
	 * @return the tS
	 */
	public String getTS() {
		return TS;
	}

	/**
	 * @param tS
	 *            the tS to set
	 */
	public void setTS(String tS) {
		TS = tS;
	}

	/**
	 * @return the cryPass
	 */
	public String getCryPass() {
		return CryPass;
	}

	/**
	 * @param cryPass
	 *            the cryPass to set
	 */
	public void setCryPass(String cryPass) {
		CryPass = cryPass;
	}

	/**
	 * @return the regRC
	 */
	public String getRegRC() {
		return RegRC;
	}

	/**
	 * @param regRC
	 *            the regRC to set
	 */
	public void setRegRC(String regRC) {
		RegRC = regRC;
	}

	/**
	 * @return the regRM
	 */
	public String getRegRM() {
		return RegRM;
	}

	/**
	 * @param regRM
	 *            the regRM to set
	 */
	public void setRegRM(String regRM) {
		RegRM = regRM;
	}

	/**
	 * @return the uIF
	 */
	public UserInfo getUIF() {
		return UIF;
	}

	/**
	 * @param uIF
	 *            the uIF to set
	 */
	public void setUIF(UserInfo uIF) {
		UIF = uIF;
	}
}
