/*
 * Handles the version-check reply and drives the update flow for the user. When a failure reply
 * carries a latest version higher than the installed one, it opens a dialog showing that version
 * and its notes. The dialog offers either update and cancel buttons or a single forced-update
 * button. Choosing update downloads the package into app storage through a file handler that shows
 * size progress and hands the finished file to AppUpdateManager for install. setAppUpdateManager
 * must be called before any reply arrives, because nearly every step reads its context, resources
 * or storage; the dialog field is reused across replies.
 */
package cn.com.talletia.android.appupdate.http;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talletia.android.appupdate.AppUpdateManager;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.handler.BaseFileHttpResponseHandler;
import cn.com.talletia.android.widget.dialog.CustomDialog;
import cn.com.talletia.android.widget.dialog.DialogManager;

import java.io.File;
import java.net.URI;

/**
 * Feature: 最新版本查询的HTTP响应处理器
 *
 * @param <T> 最新版本查询的HTTP响应类型
 */
public class LatestVersionHttpResponseHandler<T extends LatestVersionHttpResponse>
		extends BaseAsyncHttpResponseHandler<T> {

	private static final String TAG = LatestVersionHttpResponseHandler.class
			.getSimpleName();

	// ------------------------------------------------------ Fields
	/**
	 * Feature: 应用更新管理器实例
	 */
	protected AppUpdateManager appUpdateManager;

	/**
	 * Feature: 更新版本信息对话框
	 */
	protected CustomDialog updateVersionInfoDialog;

	protected LatestVersionHttpRequest latestVersionHttpRequest;
	// -------------------------------------------------------- Constructors
	public LatestVersionHttpResponseHandler() {
		super();
	}

	public LatestVersionHttpResponseHandler(boolean isShowDialogFlag) {
		super(isShowDialogFlag);
	}

	// -------------------------------------------------------- Methods

	/**
	 * 处理成功返回
	 */
	@Override
	public void onSuccessTrans(T responseModelVO) {
		super.onSuccessTrans(responseModelVO);
		// A success reply always takes the no-new-version path; the version comparison runs only
		// in onFailureTrans.
		onNotHasNewVersion(responseModelVO);
	}

	/**
	 * 处理错误返回
	 */
	@Override
	public void onFailureTrans(T responseModelVO) {
		boolean bHasNewVersion = false;
		// A null reply skips the comparison and is passed as null to onNotHasNewVersion.
		if (responseModelVO != null) {// 判断响应结果
			bHasNewVersion = isHasNewVersion(
					appUpdateManager.getAppCurrentVersion(),
					responseModelVO.getLatestVersion());
		}
		if (bHasNewVersion) {
			onHasNewVersion(responseModelVO);
		} else {
			onNotHasNewVersion(responseModelVO);
		}
	}

	@Override
	public void onPopUpErrorDialog(String strTitle, String strCode, String strMsg) {
		// Download errors are also routed here, from the file handler and from the catch in
		// downloadAndInstallApk, so overriding this one method covers them.
		super.onPopUpErrorDialog(strTitle, strCode, strMsg);
	}

	/**
	 * 存在新的版本对话框方法
	 */
	protected void onHasNewVersion(T responseModelVO) {
		// checkIfMustUpdate decides which button row the dialog shows.
		popUpUpdateVersionInfoDialog(responseModelVO, responseModelVO.checkIfMustUpdate());
	}

	/**
	 * 没有新版本
	 */
	protected void onNotHasNewVersion(T responseModelVO) {
		// 什么也不做
	}

	/**
	 * 取消更新方法
	 */
	protected void onCancelNewOptionVersion(T responseModelVO) {
		// 什么也不做
	}

	/**
	 * 存在强制更新的新版本
	 */
	protected void onExistNewMustUpdateVersion(T responseModelVO) {
		// 结束应用
		appUpdateManager.getContext().finish();
	}

	/**
	 * Feature: 判断是否存在新版本方法
	 *
	 * @param appCurrentVersion
	 *            当前安装的应用版本
	 * @param latestVersion
	 *            最新版本
	 */
	protected boolean isHasNewVersion(String appCurrentVersion,
			String latestVersion) {
		// Stays false on any failure, so a null, empty or non-numeric version means no update is
		// offered.
		boolean hasNewVersion = false;
		try {
			Log.d(TAG, "strLocalVer: " + appCurrentVersion + ", strRemoteVer: "
					+ latestVersion);

			// split takes a regex, so the dot is escaped; 1.2.3 becomes three segments.
			String[] arrayLocalVer = appCurrentVersion.split("\\.");
			String[] arrayRemoteVer = latestVersion.split("\\.");

			int iLocalVerNum = computeVersionNum(arrayLocalVer);
			int iRemoteVerNum = computeVersionNum(arrayRemoteVer);

			Log.d(TAG, "iLocalVerNum: " + iLocalVerNum + ", iRemoteVerNum: "
					+ iRemoteVerNum);
			// Example: local 1.2.3 gives 1020300 and remote 1.3.0 gives 1030000, so an update is
			// offered.
			hasNewVersion = iRemoteVerNum > iLocalVerNum;
		} catch (NumberFormatException e) {
			Log.w(TAG, "check new version NumberFormatException", e);
		} catch (Exception e) {
			Log.w(TAG, "check new version error", e);
		}
		return hasNewVersion;
	}

	/**
	 * 将版本号的前三段换算成一个数值
	 */
	protected int computeVersionNum(String[] strVersionArray) {
		Integer computeNumber = 0;
		int iTemp = 0;
		int iPowTemp = 0;
		Double dTemp = 0.0d;
		for (int i = 0; i < strVersionArray.length; i++) {
			if (i < 3) {
				// A non-numeric segment throws NumberFormatException here, which isHasNewVersion
				// catches.
				iTemp = Integer.valueOf(strVersionArray[i]);
				dTemp = iTemp * Math.pow(100, (3 - i));
				iPowTemp = dTemp.intValue();
				computeNumber = computeNumber + iPowTemp; // 一个浮点数转换成int就是取整，即减去小数部分。
			}
		}
		return computeNumber;
	}

	/**
	 * Feature: 弹出更新最新版本对话框方法
	 *
	 * @param resp
	 *            最新版本查询的HTTP响应对象
	 */
	protected void popUpUpdateVersionInfoDialog(T resp, boolean ifMustUpdate) {

		// A dialog that is showing is dismissed, then refilled and shown again. One that exists
		// but is hidden is replaced by a new dialog built from the update layout.
		if (updateVersionInfoDialog != null
				&& updateVersionInfoDialog.isShowing()) {
			updateVersionInfoDialog.dismiss();
		} else {
			updateVersionInfoDialog = DialogManager.createCustomDialog(appUpdateManager
					.getContext());
			updateVersionInfoDialog.initContentView(appUpdateManager
					.getResourceUtil().getLayoutResourceId(
							"dialog_client_version_update_info"));
		}
		View dialogView = updateVersionInfoDialog.getContentView();
		// 设置最新版本号
		TextView tvNewVersionNumber = (TextView) dialogView
				.findViewById(appUpdateManager.getResourceUtil()
						.getIDResourceId("tv_new_version_number"));
		tvNewVersionNumber.setText(resp.getLatestVersion());
		// 显示最新版本描述（升级建议数据）
		TextView tvUpdateMsg = (TextView) dialogView
				.findViewById(appUpdateManager.getResourceUtil()
						.getIDResourceId("tv_update_msg"));
		String strLateVerDesc = resp.getLateVerDesc();
		if (strLateVerDesc != null) {
			// Turns each literal backslash followed by n in the notes into a real line break, so
			// notes sent with those two characters display as separate lines.
			strLateVerDesc = strLateVerDesc
					.replaceAll("\\\\n", "\n");
		}
		tvUpdateMsg.setText(strLateVerDesc);
		// 绑定用户操作事件
		LatestVersionHttpResponseHandler<T>.UpdateVersionInfoOnClickListener userOprListener = new UpdateVersionInfoOnClickListener(
				resp);

		LinearLayout llUpdate = (LinearLayout) dialogView
				.findViewById(appUpdateManager.getResourceUtil()
						.getIDResourceId("ll_update_menu"));

		LinearLayout llForceUpdate = (LinearLayout) dialogView
				.findViewById(appUpdateManager.getResourceUtil()
						.getIDResourceId("ll_force_update_menu"));

		// 更新操作
		Button btnUpdate = (Button) dialogView.findViewById(appUpdateManager
				.getResourceUtil().getIDResourceId("btn_update"));
		btnUpdate.setOnClickListener(userOprListener);
		// 执行延迟更新操作（用户可以进行系统操作）
		Button btnCancel = (Button) dialogView.findViewById(appUpdateManager
				.getResourceUtil().getIDResourceId("btn_cancel"));
		btnCancel.setOnClickListener(userOprListener);

		// 强制更新
		Button btnForceUpdate = (Button) dialogView
				.findViewById(appUpdateManager.getResourceUtil()
						.getIDResourceId("btn_force_update"));
		btnForceUpdate.setOnClickListener(userOprListener);

		// 设置版本状态
		if (ifMustUpdate) {
			llUpdate.setVisibility(View.GONE);
			llForceUpdate.setVisibility(View.VISIBLE);
		} else {
			llUpdate.setVisibility(View.VISIBLE);
			llForceUpdate.setVisibility(View.GONE);
		}
		updateVersionInfoDialog.show();
	}

	/**
	 * Feature: 更新版本信息对话框的用户操作事件监听器
	 */
	class UpdateVersionInfoOnClickListener implements android.view.View.OnClickListener {
		// ------------------------------------------------------ Fields

		/**
		 * 最新版本查询的HTTP响应对象
		 */
		private T resp;

		// ---------------------------------------------------- Constructors

		public UpdateVersionInfoOnClickListener(T resp) {
			this.resp = resp;
		}

		// --------------------------------------------------------- Methods

		@Override
		public void onClick(View view) {
			// Three separate checks compare against resource IDs looked up on each click. Update
			// and force update both dismiss the dialog and start the same download; cancel
			// dismisses it and calls onCancelNewOptionVersion.
			int vId = view.getId();
			if (vId == appUpdateManager.getResourceUtil().getIDResourceId(
					"btn_update")) {
				updateVersionInfoDialog.dismiss();
				downloadAndInstallApk(resp);
			}
			if (vId == appUpdateManager.getResourceUtil().getIDResourceId(
					"btn_force_update")) {
				updateVersionInfoDialog.dismiss();
				downloadAndInstallApk(resp);
			}
			if (vId == appUpdateManager.getResourceUtil().getIDResourceId(
					"btn_cancel")) {
				updateVersionInfoDialog.dismiss();
				onCancelNewOptionVersion(resp);
			}
		}
	}

	/**
	 * Feature: 下载并安装ＡＰＫ的方法
	 *
	 * @param appInfoVO 最新版本查询的HTTP响应对象
	 */
	public void downloadAndInstallApk(final T appInfoVO) {
		// Downloads go to an update_apps folder under the app storage, which is created if absent.
		File dir = appUpdateManager.getAppStorage();
		File appsDir = new File(dir, "update_apps");
		appsDir.mkdirs();
		// 文件名：包名_版本号.apk
		final File apkFile = new File(appsDir, appInfoVO.getPKNM() + "_"
				+ appInfoVO.getLatestVersion() + ".apk");

		// The anonymous handler saves the body to apkFile and customises its progress text,
		// success and error handling.
		BaseFileHttpResponseHandler fileHttpResponseHandler = new BaseFileHttpResponseHandler(
				apkFile.getAbsolutePath()) {
			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				// Install starts only after the file handler reports a completed download.
				appUpdateManager.installApk(file); // 安装文件

			}
			@SuppressLint("DefaultLocale")
			@Override
			public String getProgressInfo() {
				String extInfo = "";
				try {
					// A null or non-numeric package size throws and is caught, leaving only the
					// base progress text.
					float fPKSize = Float.valueOf(appInfoVO.getPackageSize());
					extInfo += "\n"
							+ appUpdateManager.getResourceUtil()
									.getResourceString("common_downloading_file_size_text_lable")
							+ String.format("%.2f", fPKSize) + "M";
				} catch (Exception e) {
					Log.w(TAG, "getProgressInfo  extInfo error", e);
				}
				return super.getProgressInfo() + extInfo;
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected void onSuccessProgress(int progress) {
				try {
					// The message is rebuilt only when progress moves past the dialog's current
					// value, and super.onSuccessProgress runs afterwards in every case. Example:
					// progress 40 of a 12.5 M package shows 5.00 M downloaded.
					if (progress > this.progressDialog.getProgress()) {
						// progress
						float fPKSize = Float.valueOf(appInfoVO.getPackageSize());
						float fDownloadedSize = progress * fPKSize / 100;
						String downloadedSize = String.format("%.2f",
								fDownloadedSize);
						String newMsg = super.getProgressInfo()
								+ "\n"
								+ appUpdateManager
										.getResourceUtil()
										.getResourceString(
												"common_downloading_file_size_text_lable")
								+ appInfoVO.getPackageSize()
								+ " M \n"
								+ appUpdateManager
										.getResourceUtil()
										.getResourceString(
												"common_downloading_downloaded_file_size_text_lable")
								+ downloadedSize + " M";
						this.progressDialog.setMessage(newMsg);
					}
				} catch (Exception e) {
					Log.w(TAG, "onSuccessProgress setMessage error", e);
				}
				super.onSuccessProgress(progress);
			}

			@Override
			public void loadProgressDialogIcon(ProgressDialog progressDialog) {
				super.loadProgressDialogIcon(progressDialog);
			}

			@Override
			public void onPopUpErrorDialog(String strTitle, String strCode,
					String strMsg) {
				Log.w(TAG, "onPopUpErrorDialog: strCode: " + strCode
						+ ",  strMsg: " + strMsg);
				LatestVersionHttpResponseHandler.this.onPopUpErrorDialog(
						strTitle, strCode, strMsg);

			}
		};
		try {
			// URI.create throws IllegalArgumentException for a malformed address, so a bad
			// download URL goes to the catch and the error dialog instead of reaching
			// HttpManager.getFile.
			String strFullDL = appUpdateManager.getFullApkDownloadUrl(appInfoVO.getAppDL());
			URI.create(strFullDL);
			HttpManager.getFile(appUpdateManager.getContext(), strFullDL, null, fileHttpResponseHandler);
		} catch (Exception e) {
			Log.e(TAG, "getFile error", e);
			onPopUpErrorDialog(null, null, "Error");
		}
	}

	public AppUpdateManager getAppUpdateManager() {
		return appUpdateManager;
	}

	/**
	 * Required before any callback, because onFailureTrans and the dialog code use this field
	 * without a null check.
	 */
	public void setAppUpdateManager(AppUpdateManager appUpdateManager) {
		this.appUpdateManager = appUpdateManager;
	}

	public CustomDialog getUpdateVersionInfoDialog() {
		return updateVersionInfoDialog;
	}

	public void setUpdateVersionInfoDialog(
			CustomDialog updateVersionInfoDialog) {
		this.updateVersionInfoDialog = updateVersionInfoDialog;
	}

	public LatestVersionHttpRequest getLatestVersionHttpRequest() {
		return latestVersionHttpRequest;
	}

	public void setLatestVersionHttpRequest(
			LatestVersionHttpRequest latestVersionHttpRequest) {
		this.latestVersionHttpRequest = latestVersionHttpRequest;
	}

}
