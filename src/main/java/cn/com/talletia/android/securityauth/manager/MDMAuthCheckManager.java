/*
 * Checks a device against the MDM or EMM service over asynchronous HTTP and reports the outcome to
 * an MDMAuthCheckCallBack; it also sends command operation results back to the server. loginMdm
 * and checkDeviceStatusByDeviceId first ask SSOAuthManager whether MOA is installed. Each request
 * gets its own anonymous BaseAsyncHttpResponseHandler that maps success, failure and HTTP errors
 * onto the callback. The callback, appId and helper objects are set only by the multi-argument
 * constructors, while the feedback methods use just the context.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.appservice.MDMAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.MDMCheckDeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.MDMCommandOperateFeedbackHttpResponse;
import cn.com.talletia.android.securityauth.http.MDMLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.MDMAuthCheckCallBack;
import cn.com.talletia.android.securityauth.model.MDMAppCommandOperateResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基于SSO定制的SDK对外提供的管理类
 * 
 * MDM设备状态检查及命令操作结果反馈的入口
 * 
 */
public class MDMAuthCheckManager {
	
	/** 日志TAG */
	private static final String TAG = MDMAuthCheckManager.class.getSimpleName();
	
	/** context */
	protected Context context;

	/** 是否弹出对话框标志 */
	protected boolean isShowDialogFlag = true;

	/** Mdm认证回调接口 */
	private MDMAuthCheckCallBack mdmAuthCheckCallBack;
	/** SSO认证管理类 */
	private SSOAuthManager ssoAuthManager;
	/** 资源工具类 */
	private ResourceUtil resourceUtil;
	/** sharedPreferences工具类 */
	private SharedPreferencesUtil sharedUtil;
	/** 应用标识 */
	private String appId;
	/**访问码**/
	private String accessCode;
	/**标记配置环境标识**/
	public static boolean IS_CONFIGURATION_ENVIRONMENT = false;

	/**
	 * 构造函数
	 */
	public MDMAuthCheckManager(Context context) {
		// Only context is set here, and the callback, appId, ssoAuthManager, resourceUtil and
		// sharedUtil stay null, so this instance suits command feedback and the static environment
		// flag but not the device checks.
		this.context = context;
	}

	/**
	 * 构造函数
	 */
	public MDMAuthCheckManager(Context context, String appId,
			final MDMAuthCheckCallBack mdmAuthCheckCallBack) {
		// Passes false for isShowDialogFlag, so the field's default of true applies only to the
		// one-argument constructor.
		this(context, appId, mdmAuthCheckCallBack, false);
	}

	/**
	 * 构造函数
	 */
	public MDMAuthCheckManager(Context context, String appId,
			final MDMAuthCheckCallBack mdmAuthCheckCallBack, boolean isShowDialogFlag) {
		this.context = context;
		this.mdmAuthCheckCallBack = mdmAuthCheckCallBack;
		this.isShowDialogFlag = isShowDialogFlag;

		ssoAuthManager = new SSOAuthManager(context);

		resourceUtil = new ResourceUtil(context);
		sharedUtil = SharedPreferencesUtil.getInstance(context);

		this.appId = appId;
	}

	/**
	 * 设置混合云身份认证是否显示APP的配置环境，环境变量
	 * <p>
	 * 默认false,混合云不展示配置环境
	 * @param environmentFlag 环境标识
	 */
	public void setMdmAuthIsConfigurationEnvironment(boolean environmentFlag) {
		// The field is static, so one call changes the flag for every instance until it is set
		// again.
		IS_CONFIGURATION_ENVIRONMENT = environmentFlag;
	}

	/**
	 * 登录方法，登录入口：MOA已安装时向MDM检查设备状态，否则回调MOA未安装
	 */
	public void loginMdm(String userId, String deviceActivitionStatus) {
		// When MOA is missing, no HTTP request is made and only onMOANotInstalled fires.
		if (ssoAuthManager.hasMOAInstalled()) {
			checkDeviceStatusFromMdm(userId, deviceActivitionStatus);
		} else {
			mdmAuthCheckCallBack.onMOANotInstalled();
		}
	}
	
	/**
	 * 判断用户的终端是否合法的方法
	 */
	@Deprecated
	public void checkDeviceStatusByDeviceId(String deviceId) {
		// Uses the same MOA gate as loginMdm but goes to the EMM check keyed by device ID, whose
		// success always reports the device as enabled.
		if (ssoAuthManager.hasMOAInstalled()) {
			checkDeviceStatusFromEmm(deviceId);
		} else {
			mdmAuthCheckCallBack.onMOANotInstalled();
		}

	}

	/**
	 * 根据设备ID，查询EMM是否是合法设备
	 * @param deviceId 设备Id
	 * @param accessCode 访问码
     */
	@Deprecated
	public void checkDeviceStatusGlobalAddressByDeviceId(String deviceId, String accessCode) {
		
		//记录全局accessCode值
		this.accessCode = accessCode;
		// "0" means the domain data has not been initialised yet, so if the flag can't be read the
		// code falls back to first-run handling.
		String timeInitFlag = "0";
		String requestDomainUrl = "" ;
		String lastUpdateTime = "" ;
		// The current time in yyyy-MM-dd HH:mm:ss form is used for the first-run regional match
		// and as the fallback for lastUpdateTime.
		String lastUpdateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Log.i(TAG, "accessCode = " + accessCode);
		
		// 获取首次使用标志，如果为0，代表需要初始化数据，1：代表无需初始化
		try {
			timeInitFlag = sharedUtil.getString(
					"domainAP",
					"isFirstLogin",
					"0");
		} catch (Exception ex) {
			timeInitFlag = "0";
			Log.i(TAG, "read domainAp Error,,");
			ex.printStackTrace();
		}
		// The flag is stored as "1" before the local regional list is initialised, so every later
		// call takes the else branch and matches against the locally held list.
		if (timeInitFlag.equals("0")) {
			// 保存初始化标志
			sharedUtil.addOrModify(
					"domainAP",
					"isFirstLogin",
					"1");
			// 处理本地文件数据
			ssoAuthManager.initLocalRegionalList();
			// 匹配当前域
			requestDomainUrl = ssoAuthManager.matchCurrentRegionalAccessURL(
					accessCode, lastUpdateTimeString);
		} else {
			// 匹配当前域
			requestDomainUrl = ssoAuthManager
					.getLocalMatchCurrentRegionalAccessURL(accessCode);
		}
		// If lastUpdateTime is missing or can't be read, the current time is used, so the domain
		// request always gets a non-empty timestamp.
		try {
			lastUpdateTime = sharedUtil.getString(
					"domainAP",
					"lastUpdateTime",
					lastUpdateTimeString);
		} catch (Exception ex) {
			lastUpdateTime = lastUpdateTimeString;
			Log.i(TAG, "read domainAp lastUpdateTime Error,,");
		}
		
		// This path does not check for MOA first; the device check and the domain list request
		// both start here, and the check's result arrives later through its handler.
		checkDeviceStatusFromEmm(deviceId);		
		ssoAuthManager.requestDomainList(accessCode, requestDomainUrl,
				lastUpdateTime);
	}

	
	@Deprecated
	private void checkDeviceStatusFromEmm(String deviceId) {
		// A new service and handler are built on each call, so overlapping checks each report
		// separately to the same callback.
		MDMAppService mdmAppService = new MDMAppService(context);

		BaseAsyncHttpResponseHandler<MDMCheckDeviceHttpResponse> mdmResponseHandler = new BaseAsyncHttpResponseHandler<MDMCheckDeviceHttpResponse>() {

			/**
			 * 请求成功
			 * 
			 */
			@Override
			public void onSuccessTrans(MDMCheckDeviceHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);
				Log.i(TAG, "mdm check device onSuccessTrans...");
				// Success always reports enabled as true, and the response RC is passed as the
				// state string.
				mdmAuthCheckCallBack.onMDMCheckSuccess(true, responseModelVO.getRC());
			}

			/**
			 * 请求失败，回调检查失败
			 * 
			 */
			@Override
			public void onFailureTrans(MDMCheckDeviceHttpResponse responseModelVO) {
				super.onFailureTrans(responseModelVO);
				Log.w(TAG, "authLogin onFailureTrans...");
				// With no response object, the common SSO error code and message from resources
				// are reported instead.
				if (responseModelVO == null) {
					Log.w(TAG, "SSOLoginHttpResponse is null");
					String strCode = resourceUtil
							.getResourceString("error_sso_common_code");
					String strMsg = resourceUtil
							.getResourceString("error_sso_common_msg");
					mdmAuthCheckCallBack.onMdmCheckFail(strCode, strMsg);
					return;
				}
				mdmAuthCheckCallBack.onMdmCheckFail(responseModelVO.getRC(), responseModelVO.getRM());
			}

			/**
			 * HTTP错误，将错误通过onHttpError返回
			 * 
			 */
			public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
				Log.w(TAG, "authLogin onHttpError...");
				// HTTP errors go to onHttpError with the title dropped, not to onMdmCheckFail.
				mdmAuthCheckCallBack.onHttpError(strCode, strMsg);
			}

		};

		mdmAppService.checkDeviceStatusLogin(deviceId, mdmResponseHandler);
	}
	/**
	 * 向MDM检查设备状态，返回设备状态信息
	 * @param userId
	 * @param deviceActivitionStatus
     */
	
	private void checkDeviceStatusFromMdm(String userId, String deviceActivitionStatus) {
		MDMAppService mdmAppService = new MDMAppService(context);

		BaseAsyncHttpResponseHandler<MDMLoginHttpResponse> mdmResponseHandler = new BaseAsyncHttpResponseHandler<MDMLoginHttpResponse>() {

			/**
			 * 请求成功，回调设备状态
			 * 
			 */
			@Override
			public void onSuccessTrans(MDMLoginHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);

                // The state is the dSID of the device registration result, so that object must be
                // present in a successful response.
                String deviceState = responseModelVO.getDeviceRegisterResultObj().getdSID();
				boolean deviceIsEnable = true;
				Log.i(TAG, "mdm check device onSuccessTrans...deviceState = " + deviceState);
				// Only "1" counts as enabled; any other state, such as "0", still arrives through
				// onMDMCheckSuccess with deviceIsEnable false and the raw state.
				deviceIsEnable = deviceState.equals("1") ? true : false;
				mdmAuthCheckCallBack.onMDMCheckSuccess(deviceIsEnable, deviceState);
			}

			/**
			 * 请求失败，回调检查失败
			 * 
			 */
			@Override
			public void onFailureTrans(MDMLoginHttpResponse responseModelVO) {
				super.onFailureTrans(responseModelVO);
				Log.w(TAG, "authLogin onFailureTrans...");
				if (responseModelVO == null) {
					Log.w(TAG, "SSOLoginHttpResponse is null");
					String strCode = resourceUtil
							.getResourceString("error_sso_common_code");
					String strMsg = resourceUtil
							.getResourceString("error_sso_common_msg");
					mdmAuthCheckCallBack.onMdmCheckFail(strCode, strMsg);
					return;
				}
				// The failure carries the device-stat code with a null message, so the callback
				// must accept a null strMsg.
				mdmAuthCheckCallBack.onMdmCheckFail(responseModelVO.getDeviceStatObj().getCode(), null);
			}

			/**
			 * HTTP错误，将错误通过onHttpError返回
			 * 
			 */
			public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
				Log.w(TAG, "authLogin onHttpError...");
				mdmAuthCheckCallBack.onHttpError(strCode, strMsg);
			}

		};

		// appId comes from the constructor and is sent with the user ID and activation status.
		mdmAppService.checkDeviceStatusLoginToMDM(appId, userId, deviceActivitionStatus, mdmResponseHandler);
	}
	/**
	 * 配置的初始化方法
	 */
	public void config(int configXmlResId) {
		try {
			// Exceptions are logged and swallowed, so the caller can't tell whether configuration
			// succeeded.
			SSOAuthConfig.config(context, appId, configXmlResId, resourceUtil);
		} catch (Exception e) {
			Log.w(TAG, "config error", e);
		}
	}
	
	/** mdm命令操作结果 */
	public void feedbackCmdOperateToServer(boolean isMdmOpteCmd, boolean opeCmdRes, String commandId) {
		// Builds a one-entry result list and sends it immediately; no outcome is passed back to
		// the caller.
		List<MDMAppCommandOperateResult> acorList = getAppOpeResultList(isMdmOpteCmd, opeCmdRes);
		commandOperateFeedback(commandId, acorList);
	}

	/** 拼装MDM应用的操作列表 */
	private List<MDMAppCommandOperateResult> getAppOpeResultList(boolean isMdmOpteCmd, boolean opeCmdRes) {
		List<MDMAppCommandOperateResult> acorList = new ArrayList<MDMAppCommandOperateResult>();
		MDMAppCommandOperateResult acor = new MDMAppCommandOperateResult();
		// The operation result is "1" for success and "0" for failure.
		if (opeCmdRes) {
			acor.setoR("1");
		} else {
			acor.setoR("0");
		}
		// When isMdmOpteCmd is true the entry names this app's own package; otherwise it names the
		// fixed package string.
		if (isMdmOpteCmd) {
			acor.setaPP(context.getPackageName());
		} else {
			acor.setaPP("cn.com.talletia.redenvelope");
		}
		// The list always holds exactly one entry.
		acorList.add(acor);
		return acorList;
	}
	
	// ---------------------- MDM实现逻辑-----------------------//

	/** mdm命令操作结果 */
	public void commandOperateFeedback(String operateCommandId,
			List<MDMAppCommandOperateResult> acorList) {
		MDMAppService mdmAppService = new MDMAppService(context);

		BaseAsyncHttpResponseHandler<MDMCommandOperateFeedbackHttpResponse> mdmResponseHandler = new BaseAsyncHttpResponseHandler<MDMCommandOperateFeedbackHttpResponse>() {

			/**
			 * 请求成功
			 * 
			 */
			@Override
			public void onSuccessTrans(MDMCommandOperateFeedbackHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);
				// Feedback outcomes are only logged and never reach mdmAuthCheckCallback, so this
				// method works without a callback.
				Log.i(TAG, "mdm operate feedback onSuccessTrans..." + responseModelVO.getRM());
			}

			/**
			 * 请求失败
			 * 
			 */
			@Override
			public void onFailureTrans(MDMCommandOperateFeedbackHttpResponse responseModelVO) {
				super.onFailureTrans(responseModelVO);
				// The null check keeps getRM from being called on a missing response.
				if (responseModelVO == null) {
					Log.w(TAG, "MdmOperateHttpResponse is null");
					return;
				}
				Log.i(TAG, "mdm operate feedback onFailureTrans..." + responseModelVO.getRM());
			}

			/**
			 * HTTP错误，仅记录日志
			 * 
			 */
			public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
				// HTTP errors during feedback are only logged, and the request is not retried.
				Log.w(TAG, "mdm operate feedback onHttpError...");
			}

		};

		mdmAppService.feedbackOperateResult(operateCommandId, acorList,
				mdmResponseHandler);
	}

}
