/*
 * Request for the domain list. The constructor hands the domain and port to the parent, then sets
 * the last update time and fixes the service path, method and command name.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * 请求域名列表（emm/domain，命令GetDomainList），始终使用http。
 */
public class DomainRequestHttpRequest extends DomainHttpRequest {

	private static final long serialVersionUID = -8470135581956224106L;

	/**
	 * 构造函数
	 * 
	 * @param currentDomain
	 *            当前域名
	 * @param lastRequestTime
	 *            上次更新时间 yyyy-MM-dd HH:mm:ss
	 * @param port
	 *            服务器端口号
	 */
	public DomainRequestHttpRequest(String currentDomain, String lastRequestTime, String port) {
		super(false, currentDomain, port);
		setLUT(lastRequestTime);
		this.webServicePath = "emm/domain";
		this.webServiceMethod = "service.jssm";
		this.CN = "GetDomainList";
	}
}
