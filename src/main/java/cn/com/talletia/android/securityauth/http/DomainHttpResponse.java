/*
 * Response body of the domain list request. Besides the inherited result code and message, it
 * holds the list update time LUT and the server entry list AUL, which SSOAuthManager saves.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.securityauth.model.GlobalConfigEntity;

import java.util.List;

/**
 * 域名列表响应：LUT为服务端列表的更新时间，AUL为认证服务器列表。
 */
public class DomainHttpResponse extends SSOHttpResponse {

	private static final long serialVersionUID = 4790917533281658316L;

	/**
	 * LUT
	 */
	private String LUT;

	/**
	 * AUL
	 */
	private List<GlobalConfigEntity> AUL;

	public String getLUT() {
		return LUT;
	}

	public void setLUT(String lUT) {
		LUT = lUT;
	}

	public List<GlobalConfigEntity> getAUL() {
		return AUL;
	}

	public void setAUL(List<GlobalConfigEntity> aUL) {
		AUL = aUL;
	}
}
