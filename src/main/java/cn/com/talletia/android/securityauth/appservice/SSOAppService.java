/*
 * Builds and posts asynchronous unified sign-on requests: encrypted-token login, global-array
 * login, domain-list fetch, device check and token verification. Most methods pick the server
 * scheme, host and port from static flags on SSOAuthLoginManager, choosing configured values,
 * stored external-address values or the saved current domain. They start from the defaults false,
 * mdm.example and 80, so a failed lookup still yields a request. App version and network state
 * come from SecurityAuthUtils and NetworkUtil, and results return only through the caller's
 * handler passed to HttpManager.post.
 */
package cn.com.talletia.android.securityauth.appservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.NetworkUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.logmanager.LogTools;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.DomainHttpResponse;
import cn.com.talletia.android.securityauth.http.DomainRequestHttpRequest;
import cn.com.talletia.android.securityauth.http.GlobalArraySSOLoginHttpRequest;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpRequest;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;
import cn.com.talletia.android.securityauth.util.SecurityAuthUtils;

/**
 * 统一认证应用层服务对象
 */
public class SSOAppService {
	/**
	 * 应用TAG字符串
	 */
	private static final String TAG = SSOAppService.class.getSimpleName();

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 */
	public SSOAppService(Context context) {
		// Every request, preference read and helper in this class is built from this Context.
		this.context = context;
	}

	/**
	 * 通过应用客户端进行登陆.
	 * 
	 * @param encryptString
	 *            String
	 * @param appId
	 *            String
	 * @param loginFlag
	 *            String
	 * @param responseHandler
	 *            BaseAsyncHttpResponseHandler
	 * @param orgId
	 *            String
	 */
	public void login(String encryptString, String appId, String loginFlag,
			BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> responseHandler,
			String orgId) {
		/**
		 * 服务器地址、端口及协议
		 */
		boolean serverHttpsFlag = false;
		// The defaults are set before the try so a throwing lookup still leaves a usable address.
		// A throw partway through keeps the values already set, so the HTTPS flag can be updated
		// while the host stays mdm.example.
		String authServerIp = "mdm.example";
		String authServerPort = "80";
		try {
			// Only the production external-address combination uses SecurityAuthUtils. Every other
			// combination, including test mode or GLOBALARRAY_LOGIN true, uses the configured auth
			// server, so this method never reads the saved current domain.
			if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN)
					&& (false == SSOAuthLoginManager.IS_TEST_ENVIRONMENT)
					&& (true == SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN)) {
				Log.i(TAG, "login external_login address ...");
				SecurityAuthUtils sa = new SecurityAuthUtils(context);
				authServerIp = sa.getSSOAuthLoginIp();
				authServerPort = sa.getSSOAuthLoginPort();
				serverHttpsFlag = sa.getSSOAuthLoginProtocolFlag();
			} else {
				Log.i(TAG, "login configxml_login address ...");
				serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
				authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(
						SSOAuthConfig.isInnerNet());
				authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(
						SSOAuthConfig.isInnerNet());
			}

		} catch (Exception e) {
			// The exception is logged without its stack trace and not rethrown, and the request
			// below is posted anyway to whatever address was resolved.
			Log.e(TAG, "SSO login ip error ...");
		}

		SSOLoginHttpRequest objRequst = new SSOLoginHttpRequest(context,
				serverHttpsFlag, authServerIp, authServerPort);
		objRequst.setEToken(encryptString);

		// 未传入appId时从本地存储中读取
		if ((appId == null) || ("".equals(appId))) {
			SharedPreferencesUtil sharedUtil = SharedPreferencesUtil
					.getInstance(context);
			appId = sharedUtil.getString("ssoAppID",
					"ssoAppID", "");
		}
		objRequst.setAppId(appId);
		Log.d(TAG, "SSOAppService appId = " + appId);
		objRequst.setLF(loginFlag);
		objRequst.setMON(orgId);
		SecurityAuthUtils sau = new SecurityAuthUtils(context);
		String strAppVer = sau.getAppVersion();
		// The network state is captured when the request is built.
		String strNet = NetworkUtil.getNetStateStr(context);
		objRequst.setAppVer(strAppVer);
		objRequst.setNet(strNet);

		HttpManager.post(context, objRequst, responseHandler);

	}

	/**
	 * 全球码登陆方法.
	 * 
	 * @param encryptString
	 *            String
	 * @param appId
	 *            String
	 * @param loginFlag
	 *            String
	 * @param orgId
	 *            String
	 * @param responseHandler
	 *            BaseAsyncHttpResponseHandler
	 */
	public void globalArrayLogin(String encryptString, String appId,
			String loginFlag, String orgId,
			BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> responseHandler) {
		/**
		 * 服务器地址、端口及协议
		 */
		boolean serverHttpsFlag = false;
		String authServerIp = "mdm.example";
		String authServerPort = "80";
		try {
			// Test mode with external login off uses the configured server, and production with
			// external login on uses SecurityAuthUtils. All other combinations read the saved
			// current domain over plain HTTP, for example GLOBALARRAY_LOGIN true, or test mode
			// with IS_EXTERNAL_ADDRESS_LOGIN also true. token() repeats this selection, so
			// changing only one makes the two requests reach different hosts.
			if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN)
					&& (true == SSOAuthLoginManager.IS_TEST_ENVIRONMENT)
					&& (false == SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN)) {
				Log.i(TAG, "globalArrayLogin configxml_login address ...");
				serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
				authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(
						SSOAuthConfig.isInnerNet());
				authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(
						SSOAuthConfig.isInnerNet());
			} else if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN)
					&& (false == SSOAuthLoginManager.IS_TEST_ENVIRONMENT)
					&& (true == SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN)) {
				Log.i(TAG, "globalArrayLogin external_login address ...");
				SecurityAuthUtils sa = new SecurityAuthUtils(context);
				authServerIp = sa.getSSOAuthLoginIp();
				authServerPort = sa.getSSOAuthLoginPort();
				serverHttpsFlag = sa.getSSOAuthLoginProtocolFlag();
			} else {
				serverHttpsFlag = false;
				Log.i(TAG, "globalArrayLogin globalarray_login address ...");
				authServerIp = SharedPreferencesUtil.getInstance(context)
						.getString(
								"currentDomainSPSI",
								"currentDomainSI",
								"mdm.example");
				authServerPort = SharedPreferencesUtil
						.getInstance(context)
						.getString(
								"currentDomainSPSI",
								"currentDomainPort",
								"80");
			}
		} catch (Exception e) {
			Log.e(TAG, "globalArrayLogin get ip error...");
		}

		GlobalArraySSOLoginHttpRequest objRequst = new GlobalArraySSOLoginHttpRequest(
				context, serverHttpsFlag, authServerIp, authServerPort);
		objRequst.setEToken(encryptString);
		// Unlike login(), a null or empty appId is sent as given, with no fallback to the stored
		// value.
		objRequst.setAppId(appId);
		objRequst.setLF(loginFlag);
		objRequst.setMON(orgId);
		SecurityAuthUtils sau = new SecurityAuthUtils(context);
		String strAppVer = sau.getAppVersion();
		String strNet = NetworkUtil.getNetStateStr(context);
		objRequst.setAppVer(strAppVer);
		objRequst.setNet(strNet);
		// The URL is generated only to record it through LogTools, with the body argument passed
		// as an empty string.
		String strUrl = objRequst.genRequestUrl();
		// 请求体含有登录令牌，不写入日志
		LogTools.printSSOAuthLogToSD(context, false, strUrl, "");
		HttpManager.post(context, objRequst, responseHandler);

	}

	/**
	 * 请求域名列表的请求接口.
	 * 
	 * @param currentDomain
	 *            String
	 * @param lastRequestTime
	 *            String
	 * @param responseHandler
	 *            BaseAsyncHttpResponseHandler
	 */
	public void getDomainList(String currentDomain, String lastRequestTime,
			BaseAsyncHttpResponseHandler<DomainHttpResponse> responseHandler) {
		// Only the port comes from the saved domain. The host is the caller's currentDomain and no
		// HTTPS flag is passed, so this request ignores the SSOAuthLoginManager flags entirely; if
		// the preference read throws, port 80 is kept.
		String authServerPort = "80";
		try {
			authServerPort = SharedPreferencesUtil.getInstance(context)
					.getString(
							"currentDomainSPSI",
							"currentDomainPort",
							"80");
		} catch (Exception e) {
			Log.e(TAG, "request domain list get port error...");
		}
		DomainRequestHttpRequest objRequest = new DomainRequestHttpRequest(
				currentDomain, lastRequestTime, authServerPort);

		Log.i(TAG, "xyz get domain url lists lastUpdateTimeString = "
				+ lastRequestTime);
		HttpManager.post(context, objRequest, responseHandler);

	}

	/**
	 * 通过服务端进行登陆设备校验.
	 * 
	 * @param userId
	 *            String
	 * @param appId
	 *            String
	 * @param checkAdd
	 *            String
	 * @param token
	 *            String
	 * @param responseHandler
	 *            BaseAsyncHttpResponseHandler
	 */
	public void device(String userId, String appId, String checkAdd,
			String token,
			BaseAsyncHttpResponseHandler<SSODeviceHttpResponse> responseHandler) {
		/**
		 * 服务器地址、端口及协议
		 */
		boolean serverHttpsFlag = false;
		String authServerIp = "mdm.example";
		String authServerPort = "80";

		// The configured auth server is used regardless of the login flags. Unlike the other
		// methods, the request is built and posted inside the try.
		try {
			serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
			authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(
					SSOAuthConfig.isInnerNet());
			authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(
					SSOAuthConfig.isInnerNet());

			SSODeviceHttpRequest objRequst = new SSODeviceHttpRequest(
					serverHttpsFlag, authServerIp, authServerPort);
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			// The installed versionName supplies the version instead of
			// SecurityAuthUtils.getAppVersion, and flag 0 asks for no extra package details.
			pi = pm.getPackageInfo(context.getPackageName(), 0);

			String strAppCurrentVersion = pi.versionName;

			objRequst.setUId(userId);
			objRequst.setCurVer(strAppCurrentVersion);
			objRequst.setAppId(appId);
			// The phone number field is set to null instead of being read from the device.
			objRequst.setTel(null);
			objRequst.setChAdd(checkAdd);
			objRequst.setToken(token);

			HttpManager.post(context, objRequst, responseHandler);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "device http error", e);
		}
	}

	/**
	 * 通过服务端进行登陆设备 身份认证.
	 * 
	 * @param userId
	 *            String
	 * @param token
	 *            String
	 * @param appId
	 *            String
	 * @param responseHandler
	 *            BaseAsyncHttpResponseHandler
	 */
	public void token(String userId, String token, String appId,
			BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> responseHandler) {
		/**
		 * 服务器地址、端口及协议
		 */
		boolean serverHttpsFlag = false;
		String authServerIp = "mdm.example";
		String authServerPort = "80";

		try {
			// This is the same three-way selection as globalArrayLogin. For example, with all
			// three flags false neither of the first two conditions matches, so the saved current
			// domain is read.
			if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN)
					&& (true == SSOAuthLoginManager.IS_TEST_ENVIRONMENT)
					&& (false == SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN)) {
				Log.i(TAG, "token configxml_login address ...");
				serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
				authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(
						SSOAuthConfig.isInnerNet());
				authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(
						SSOAuthConfig.isInnerNet());
			} else if ((false == SSOAuthLoginManager.GLOBALARRAY_LOGIN)
					&& (false == SSOAuthLoginManager.IS_TEST_ENVIRONMENT)
					&& (true == SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN)) {
				Log.i(TAG, "token external_login address ...");
				SecurityAuthUtils sa = new SecurityAuthUtils(context);
				authServerIp = sa.getSSOAuthLoginIp();
				authServerPort = sa.getSSOAuthLoginPort();
				serverHttpsFlag = sa.getSSOAuthLoginProtocolFlag();
			} else {
				Log.i(TAG, "token globalarray_login address ...");
				serverHttpsFlag = false;
				authServerIp = SharedPreferencesUtil.getInstance(context)
						.getString(
								"currentDomainSPSI",
								"currentDomainSI",
								"mdm.example");
				authServerPort = SharedPreferencesUtil
						.getInstance(context)
						.getString(
								"currentDomainSPSI",
								"currentDomainPort",
								"80");
			}
		} catch (Exception e) {
			Log.e(TAG, "token get ip error...");
		}

		// Unlike the login requests, this request is built without a Context.
		SSOTokenHttpRequest objRequst = new SSOTokenHttpRequest(serverHttpsFlag,
				authServerIp, authServerPort);
		objRequst.setUId(userId);
		objRequst.setToken(token);
		objRequst.setAppId(appId);

		SecurityAuthUtils sau = new SecurityAuthUtils(context);
		String strAppVer = sau.getAppVersion();
		String strNet = NetworkUtil.getNetStateStr(context);
		objRequst.setAppVer(strAppVer);
		objRequst.setNet(strNet);
		// As in globalArrayLogin, only the generated URL is logged.
		String strUrl = objRequst.genRequestUrl();
		// 请求体含有令牌，不写入日志
		LogTools.printSSOAuthLogToSD(context, false, strUrl, "");

		HttpManager.post(context, objRequst, responseHandler);

	}
}
