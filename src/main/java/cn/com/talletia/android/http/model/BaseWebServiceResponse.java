/*
 * Repeats the success rule of BaseHttpResponse with its own mSuccessful field and accessors.
 * setSuccessful here sets the flag that this class's getSuccessful() reads.
 */
package cn.com.talletia.android.http.model;

import cn.com.talletia.android.http.constants.ResultCodeConstants;

public abstract class BaseWebServiceResponse extends BaseHttpResponse {

	private static final long serialVersionUID = -5007636670021087386L;

	protected boolean mSuccessful = true;

	public void setSuccessful(boolean successful) {
		this.mSuccessful = successful;
	}

	/**
	 *
	 * 判断HttpResponse是否成功。
	 * @return 返回true如果结果码等于默认成功码；否则，返回false。
	 */
	public boolean getSuccessful() {
		if(!mSuccessful)
			return mSuccessful;

		// A null result code gives false, not an exception.
		return getDefaultSucessCode().equals(getResultCode());
	}

	public abstract String getResultCode();

	public abstract String getResultDesc();

	public String getDefaultSucessCode() {
		return ResultCodeConstants.CODE_COMMON_SUCCESS;
	}

}
