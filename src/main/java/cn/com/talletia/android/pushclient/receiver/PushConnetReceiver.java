/*
 * Starts, stops or restarts the push service through the PushManager singleton, depending on the
 * broadcast action. The receiver's own START, STOP and RESTART actions map directly to those
 * operations. Boot, connectivity, media mount, user present and power events start the service and
 * also write a timestamped line to disk. A package removal first clears the registrations of
 * uninstalled apps and then starts the service. Any other action also starts the service, so
 * starting is the fallback for every broadcast not recognised here.
 */
package cn.com.talletia.android.pushclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.DateUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.pushclient.PushManager;

import java.util.Date;

/**
 * 用于监听手机重新启动等系统动作，并自动启动push服务
 */
public class PushConnetReceiver extends BroadcastReceiver
{
    
    private static final String TAG =
        PushConnetReceiver.class.getSimpleName();
    
    /**
     * 启动PushService的事件报文
     */
    public static final String ACTION_START =
        "cn.com.talletia.emm.push.receiver.action.START";
    
    /**
     * 结束PushService的事件报文
     */
    public static final String ACTION_STOP =
        "cn.com.talletia.emm.push.receiver.action.STOP";
    
    /**
     * 重新启动PushService的事件报文
     */
    public static final String ACTION_RESTART =
        "cn.com.talletia.emm.push.receiver.action.RESTART";
    
    /**
     * 描述：当前网络连接发生变化
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    
    /**
     * 描述：启动完成
     */
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    
    /**
     * 描述：挂载设备
     */
    public static final String ACTION_MEDIA_MOUNTED = "android.intent.action.MEDIA_MOUNTED";
    
    /**
     * 开屏或者解锁
     */
    public static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
    
    /**
     * 充电
     */
    public static final String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
    
    /**
     * 停止充电
     */
    public static final String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
    
    /**
     * 应用卸载
     */
    public static final String ACTION_APP_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    
    public void onReceive(Context context, Intent intent)
    {
        
        // The action may be null; each equals call puts the constant first, so a null action
        // matches nothing and reaches the final start branch without an exception.
        String strAction = intent.getAction();
        if (ACTION_START.equals(strAction))
        {
            startPushService(context);
        }
        else if (ACTION_STOP.equals(strAction))
        {
            stopPushService(context);
        }
        else if (ACTION_RESTART.equals(strAction))
        {
            restartPushService(context);
        }
        else if (ACTION_BOOT_COMPLETED.equals(strAction)
            || ACTION_CONNECTIVITY_CHANGE.equals(strAction)
            || ACTION_MEDIA_MOUNTED.equals(strAction)
            || ACTION_USER_PRESENT.equals(strAction)
            || ACTION_POWER_CONNECTED.equals(strAction)
            || ACTION_POWER_DISCONNECTED.equals(strAction))
        {
            Log.d(TAG,
                "startPushService on action " + strAction);
            // The disk line has the form "<yyyy-MM-dd HH:mm:ss> startPushService on action
            // <action>", so it records which system event triggered each start.
            String currentDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            FileStorageManager.writeFileToDisk(currentDate
                + " startPushService on action " + strAction);
            startPushService(context);
        }
        else if (ACTION_APP_REMOVED.equals(strAction))
        {
            // 卸载应用时：清理已卸载应用的注册信息并启动服务
            
            PushManager.getInstance(context).clearUninstalledRegApps(context);
            // The clearing call comes before the start call, so the start happens after the
            // uninstalled apps' registrations are removed.
            startPushService(context);
        }
        // 默认启动push服务
        else
        {
            Log.d(TAG,
                "startPushService on action " + strAction);
            // Reached by every action not listed above, including a null action.
            startPushService(context);
            
        }
    }
    
    /**
     * 重新启动PushService：先停止，然后再重新启动
     */
    private void restartPushService(Context context)
    {
        
        Log.d(TAG, "restartPushService");
        // Stop is issued before start on the same thread, and both calls go through the same
        // PushManager instance.
        stopPushService(context);
        startPushService(context);
    }
    
    /**
     * 启动PushService
     */
    private void startPushService(Context context)
    {
        
        Log.d(TAG, "startPushService");
        PushManager.getInstance(context).startPushService();
    }
    
    /**
     * 结束PushService.
     */
    private void stopPushService(Context context)
    {
        
        Log.d(TAG, "stopPushService");
        PushManager.getInstance(context).stopPushService();
    }
}
