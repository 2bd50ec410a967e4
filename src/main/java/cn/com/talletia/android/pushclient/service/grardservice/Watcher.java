/*
 * Starts the push service through PushManager whenever an app monitor is created; the user serial
 * it receives is only logged and never chooses which user the service runs for.
 */
package cn.com.talletia.android.pushclient.service.grardservice;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.pushclient.PushManager;

/**
 * Watcher of the app process for the push service: the monitor makes sure the push service runs
 * for the current user (userSerial is null before API 17).
 */
public class Watcher {

    private static final String TAG = "Watcher";

    private Context mContext;

    public Watcher(Context context) {
        mContext = context;
    }

    public void createAppMonitor(String userSerial) {
        Log.d(TAG, "createAppMonitor userSerial = " + userSerial);
        PushManager.getInstance(mContext).startPushService();
    }
}
