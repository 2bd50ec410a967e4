/*
 * Receives a broadcast carrying an SSOAppToAppData parcel and checks it before handing it on. It
 * logs whether the parcel's method string is one of two known values. It then forwards the parcel
 * to onLogin only when the parcel's target package equals this app's own package. Subclasses
 * override onLogin to act on the data.
 */
package cn.com.talletia.android.securityauth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;

public class SSOAppToLoginReceiver extends BroadcastReceiver {
	
	private static final String TAG = SSOAppToLoginReceiver.class.getSimpleName();
	public static final String APP_TO_APP_DATA_KEY = "appToAppData";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "onReceive");
		
		// 初始化SSOAppToAppData数据
		SSOAppToAppData appToAppData = intent.getParcelableExtra(APP_TO_APP_DATA_KEY);
		// Intents without a parcel under APP_TO_APP_DATA_KEY stop here, so onLogin is never called
		// with a null appToAppData.
		if (null == appToAppData) {
			Log.i(TAG, "appToAppData is null, skip call onLogin");
			return;
		}
		
		// 判断是否为MOA请求的登录操作
		Log.i(TAG, "onReceive appToAppData" + JsonUtil.toJson(appToAppData));
		// This branch only logs; an unrecognised method string still goes on to the package check
		// below.
		if (!"startMOALoginActivity"
				.equals(appToAppData.getMethodString()) && !"backToApp".equals(appToAppData.getMethodString())) {
			Log.i(TAG, "the BroadcastReceiver is not from SecurityAuthLib, please confirm it...");
		} else{
			Log.i(TAG, "the BroadcastReceiver comes from SecurityAuthLib... = "+appToAppData.getMethodString());
		}
		
		// 校验包名
		String strTargetPackageName = appToAppData.getTargetPackageName();
		String packageName = context.getPackageName();
		// The comparison is called on the context's package name, so a null target package simply
		// fails to match and returns.
		if (!packageName.equals(strTargetPackageName)) {
			Log.i(TAG, "onReceive packageName not match, skip to call onLogin");
			Log.i(TAG, "onReceive packageName: " + packageName + " != " 
					+ "strTargetPackageName: " + strTargetPackageName);
			return;
		}
		
		// Reached only when the parcel is present and addressed to this app's package.
		onLogin(context, intent, appToAppData);
	}
	
	/**
	 * 用户其他App重写该函数
	 * @param intent Intent
	 */
	protected void onLogin(Context context, Intent intent, SSOAppToAppData appToAppData) {
		// The default only logs, so nothing happens unless a subclass overrides this.
		Log.i(TAG, "app need to implement onLogin");
	}

}
