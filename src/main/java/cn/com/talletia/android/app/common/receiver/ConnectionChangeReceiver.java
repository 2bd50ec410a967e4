/*
 * Receives connectivity broadcasts, reads the current network state through NetworkUtil, logs each
 * value at warning level and publishes it as one ConnectionChangeEvent on the event bus. onReceive
 * gathers the availability, WiFi and mobile flags, the type code and its text, and the local IP
 * and MAC addresses. It then hands them to onConnectionChanged, which subclasses can override to
 * change what is done with that state.
 */
package cn.com.talletia.android.app.common.receiver;

import android.content.Context;
import android.content.Intent;

import cn.com.talletia.android.app.common.event.ConnectionChangeEvent;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.NetworkUtil;
import cn.com.talletia.android.eventbus.ZteEventBus;

/**
 * 网络状态变化接收器
 * 
 */
public class ConnectionChangeReceiver extends BaseBroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class
            .getSimpleName();

    /**
     * 动作-检查网络状态
     */
    public static final String ACTION_CHECK = "cn.com.talletia.emm.connection.receiver.action.check";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network queries use the application context, while the context the broadcast
        // delivered is still the one passed on to onConnectionChanged.
        Context appContext = context.getApplicationContext();
        // 当前网络是否可用
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(appContext);
        // 当前网络是否WIFI模式
        boolean isWifi = NetworkUtil.isWifi(appContext);
        // 当前网络是否MOBILE模式
        boolean isMobile = NetworkUtil.isMobile(appContext);
        // 当前网络类型
        int netWorkType = NetworkUtil.getNetWorkType(appContext);
        // 当前网络类型描述字符串
        String netWorkTypeString = NetworkUtil.getNetWorkTypeString(appContext);
        // 当前网络IP地址
        String localIpAddress = NetworkUtil.getLocalIpAddress();
        // 当前网络MAC地址
        String localMacAddress = NetworkUtil.getLocalMacAddress(appContext);
        // Every value is logged even when no network is available, so the log shows what the
        // utilities report in that state too.
        Log.w(TAG, "Network isWifi:" + isWifi);
        Log.w(TAG, "Network isMobile:" + isMobile);
        Log.w(TAG, "Network Type:" + netWorkType);
        Log.w(TAG, "Network TypeString:" + netWorkTypeString);
        Log.w(TAG, "Network LocalIpAddress:" + localIpAddress);
        Log.w(TAG, "Network LocalMacAddress:" + localMacAddress);
        // Availability only changes the log message here; the event below is published whether or
        // not a network is available.
        if (isNetworkAvailable) {
            Log.w(TAG, "Network is  available");
        } else {
            Log.w(TAG, "Network is not available");
        }

        // 触发网络状态改变事件
        onConnectionChanged(context, isNetworkAvailable, isWifi, isMobile,
                netWorkType, netWorkTypeString, localIpAddress, localMacAddress);
    }

    /**
     * 
     * 触发网络状态改变事件
     * 
     * @param context          上下文对象
     * @param isNetworkAvailable 是否网络可用
     * @param isWifi           是否Wifi模式
     * @param isMobile         是否Mobile模式
     * @param netWorkType      网络类型
     * @param netWorkTypeString 网络类型描述
     * @param localIpAddress   本地IP地址
     * @param localMacAddress  本地MAC地址
     */
    protected void onConnectionChanged(Context context,
            boolean isNetworkAvailable, boolean isWifi, boolean isMobile,
            int netWorkType, String netWorkTypeString, String localIpAddress,
            String localMacAddress) {
        // 发布网络状态改变事件
        ZteEventBus.postEvent(new ConnectionChangeEvent(isNetworkAvailable,
                isWifi, isMobile, netWorkType, netWorkTypeString,
                localIpAddress, localMacAddress));
    }

}
