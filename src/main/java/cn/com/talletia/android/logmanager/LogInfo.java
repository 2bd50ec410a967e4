/*
 * Carries one log record about a request: the log text and description, the request URL, request
 * and response strings, and user and device identifiers. It can be filled through constructors and
 * setters or through the nested Builder. Builder starts every field as an empty string, so a built
 * record has no null fields unless a null is passed in.
 */
package cn.com.talletia.android.logmanager;

/**
 * sso_auth 有关日志实体类
 */
public class LogInfo {

	private String logStr;// 日志内容
	private String logDesc;// 日志说明
	private String url;// 请求地址
	private String requestStr;// 请求信息
	private String responseStr;// 请求返回信息
	private String userID;// 用户名
	private String email;// 邮箱
	private String userPhoneNumber;// 手机号码
	private String deviceCode;// 手机唯一识别码
     
	public LogInfo() {

	}
	
	/**
	 * Leaves userID, email, userPhoneNumber and deviceCode null.
	 */
	public LogInfo(String logStr, String logDesc, String url,
			String requestStr, String responseStr) {
		this.logStr = logStr;
		this.logDesc = logDesc;
		this.url = url;
		this.requestStr = requestStr;
		this.responseStr = responseStr;
	}

	/**
	 * deviceCode is not a parameter, so records made here, including every Builder result, have a
	 * null deviceCode until setDeviceCode is called.
	 */
	public LogInfo(String logStr, String logDesc, String url,
			String requestStr, String responseStr, String userID, String email,
			String userPhoneNumber) {
		this.logStr = logStr;
		this.logDesc = logDesc;
		this.url = url;
		this.requestStr = requestStr;
		this.responseStr = responseStr;
		this.userID = userID;
		this.email = email;
		this.userPhoneNumber = userPhoneNumber;
	}

	
    public String getLogStr() {
		return logStr;
	}

	public void setLogStr(String logStr) {
		this.logStr = logStr;
	}

	public String getLogDesc() {
		return logDesc;
	}

	public void setLogDesc(String logDesc) {
		this.logDesc = logDesc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestStr() {
		return requestStr;
	}

	public void setRequestStr(String requestStr) {
		this.requestStr = requestStr;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

    public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}

	
    public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}


	/**
	 * 创建 builder 以创建 log 请求信息实体
	 */
	public static final class Builder {

		private String logStr;
		private String logDesc;
		private String url;
		private String requestStr;
		private String responseStr;
		private String userID;
		private String email;
		/**
		 * Set here rather than in the constructor; either way every Builder field begins as an
		 * empty string.
		 */
		private String userPhoneNumber = "";

		/**
		 * Builder has no setter for responseStr, so built records always carry an empty response
		 * string.
		 */
		public LogInfo build() {
			return new LogInfo(logStr, logDesc, url, requestStr, responseStr,
					userID, email, userPhoneNumber);
		}

		public Builder() {
			this.logStr = "";
			this.logDesc = "";
			this.url = "";
			this.requestStr = "";
			this.responseStr = "";
			this.userID = "";
			this.email = "";
		}

		public Builder logStr(String logStr) {
			this.logStr = logStr;
			return this;
		}

		public Builder logDesc(String logDesc) {
			this.logDesc = logDesc;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder requestStr(String requestStr) {
			this.requestStr = requestStr;
			return this;
		}


		public Builder email(String email) {
			this.email = email;
			return this;
		}

		public Builder userID(String userID) {
			this.userID = userID;
			return this;
		}

		public Builder userPhoneNumber(String userPhoneNumber) {
			this.userPhoneNumber = userPhoneNumber;
			return this;
		}

		/**
		 * 在捕获 Exception 时，生成比较方便的日志信息实体
		 * 
		 * @param e
		 *            捕获到的 Exception
		 * @return 日志信息实体
		 */
		public LogInfo exception(Exception e) {
			// Uses a fresh Builder, so values already set on this builder are ignored; by default
			// Throwable returns the same text for message and localized message.
			if (e != null) {
				return new Builder().logStr(e.getMessage())
						.logDesc(e.getLocalizedMessage()).build();
			}
			// A null exception gives a record whose fields are all null, unlike a built record
			// whose fields are empty strings.
			return new LogInfo();
		}
	}
}
