/*
 * Receives push message broadcasts, takes the PushMessage extra and sends each message either to a
 * status-bar notification or to background handling. A message whose notify part has a non-empty
 * alert becomes a notification. Every other message goes through the Pre hook, the abstract
 * background hook and the After hook, in that order. A notification is built as a template chain:
 * subclasses supply the target intent, icon and ticker text, and the overridable steps set the
 * flags, build the Notification, wrap the intent in a PendingIntent, attach the text and post it.
 */
package cn.com.talletia.android.pushclient.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.pushclient.model.MessageData;
import cn.com.talletia.android.pushclient.model.MessageNotify;
import cn.com.talletia.android.pushclient.model.PushMessage;

/**
 * 推送服务的消息监听的顶层类（广播接收的机制实现）
 * <ul>
 * <b>职责：</b>
 * 1、提供业务消息数据在推送服务中传输的机制
 * 2、推送服务消息得通知实现模版类
 * </ul>
 */
public abstract class AbstractPushMessageReceiver extends BroadcastReceiver
{

    private static final String TAG =
        AbstractPushMessageReceiver.class.getSimpleName();
    
    /**
     * 得到消息时发送的action值
     */
    public static final String ACTION = "cn.com.talletia.emm.push.service.action.MESSAGE";
    
    /**
     * Offset added to the message hash code to form both the PendingIntent request code and the
     * notification id; nothing in this class changes it, so both values equal
     * objPushMessage.hashCode().
     */
    private int mRequestCode = 0;
    
    /**
     * 调试标记
     */
    protected boolean debugFlag = true;

    /**
     * Broadcasts with no PushMessage extra under the key "PushMessage" are logged and dropped, so
     * onMessage is never called with a null message from here.
     */
    public void onReceive(Context context, Intent intent)
    {

        PushMessage objPushMessage =
            intent.getParcelableExtra("PushMessage");
        if (objPushMessage == null)
        {
            Log.d(TAG, "onReceive PushMessage = null ");
            return;
        }
        onMessage(context, objPushMessage);
    }

    /**
     * 通知背景接口
     * 
     * <br>不产生本地通知的业务消息在此处后台处理，strMCT为消息数据中的MCT<br>
     * 抽象接口
     */
    protected abstract void onMessageContentInBackground(Context context,
        PushMessage objPushMessage, String strMCT);

    /**
     * 得到通知点击后，跳转页面的intent
     * 
     * <br>抽象接口
     */
    protected abstract Intent onNotifyCreateTargetIntent(Context con,
        PushMessage objPushMessage, MessageNotify mn);

    /**
     * 得到创建通知图标的资源ID
     * 
     * <br>抽象接口
     */
    protected abstract int onNotifyCreateIconResId(Context con,
        PushMessage objPushMessage, MessageNotify mn);

    /**
     * 得到通知的自定义的TickerText
     * 
     * <br>抽象接口
     */
    protected abstract String onNotifyCreateTickerText(Context con,
        PushMessage objPushMessage, MessageNotify mn);

    /**
     * 
     * 消息接收分发处理模块<br>
     * 消息数据中存在通知内容（NCT）且alert不为空时显示通知，否则按MCT进行后台处理
     * @param context 上下文
     * @param objPushMessage 消息体对象实例
     */
    protected void onMessage(Context context, PushMessage objPushMessage)
    {

        Log.d(TAG,
            "onMessage: " + JsonUtil.toJson(objPushMessage));
        // Both stay null when the message has no data, which sends the message down the background
        // path with a null MCT.
        String strMCT = null;
        MessageNotify mn = null;
        MessageData objData = objPushMessage.getData();
        if (objData != null)
        {
            strMCT = objData.getMCT();
            mn = objData.getNCT();
        }
        // An NCT whose alert is null or "" does not count, so such a message is handled in the
        // background even though an NCT is present.
        if ((mn != null) && mn.getAlert() != null && !"".equals(mn.getAlert()))
        {
            if (mn != null)
            {
                onMessageNotify(context, objPushMessage, mn);
            }
        }
        else
        {
            // The three hooks run in this fixed order on the same thread; the Pre and After hooks
            // are empty here, so only subclass overrides give them any effect.
            onMessageContentInBackgroundPre(context, objPushMessage, strMCT);
            onMessageContentInBackground(context, objPushMessage, strMCT);
            onMessageContentInBackgroundAfter(context, objPushMessage, strMCT);
        }
    }

    /**
     * 后台消息接收预处理
     */
    protected void onMessageContentInBackgroundPre(Context context,
        PushMessage objPushMessage, String strMCT)
    {

    }

    /**
     * 后台消息接收完成
     */
    protected void onMessageContentInBackgroundAfter(Context context,
        PushMessage objPushMessage, String strMCT)
    {

    }

    /**
     * 消息处理模块
     */
    protected void onMessageNotify(Context context,
        PushMessage objPushMessage, MessageNotify mn)
    {

        // The default only shows the notification; an override can filter messages or do other
        // work before calling showNotify.
        showNotify(context, objPushMessage, mn);
    }

    /******* 实现通知驱动接口 ************/

    
    /**
     * 消息通知显示
     */
    @SuppressWarnings("deprecation")
    protected synchronized void showNotify(Context con,
        PushMessage objPushMessage, MessageNotify mn)
    {

        // synchronized on the receiver instance, so two calls on the same object build and post
        // their notifications one at a time.
        Log.d(TAG, "showNotify");
        if (mn == null)
        {
            Log.i(TAG, "showNotify MessageNotify is null, skip");
            return;
        }

        // 创建通知点击后，跳转页面的intent
        Intent resultIntent = onNotifyCreateTargetIntent(con, objPushMessage, mn);
        // Without a target intent no notification is posted, because there would be nothing to
        // open when it is tapped.
        if (resultIntent == null)
        {
            Log.w(TAG, "Target Intent is null, please implements generateTargetIntent method");
            return;
        }
        // 将业务消息传递下去
        resultIntent.putExtra("PushMessage", objPushMessage);

        // Intent标记
        onNotifyCreateTargetIntentFlags(con, objPushMessage, mn, resultIntent);
        // 创建状态通知
        Notification notice =
            onNotifyCreateNotification(con, objPushMessage, mn);
        // 创建PendingIntent
        PendingIntent resultPendingIntent =
            onNotifyCreateNotificationPendingIntent(con,
                objPushMessage,
                mn,
                resultIntent);
        // 组装状态栏上点开的通知页面
        onNotifyCreateLatestEventInfo(con,
            objPushMessage,
            mn,
            notice,
            resultPendingIntent);

        // Posting comes last, after the PendingIntent and the title and alert text have been
        // attached to the notice.
        startNotify(con, objPushMessage, mn, notice);
    }

    /**
     * 创建通知点击后，跳转页面的intent:添加标记
     */
    protected void onNotifyCreateTargetIntentFlags(Context con,
        PushMessage objPushMessage, MessageNotify mn, Intent resultIntent)
    {

        // setFlags replaces any flags the subclass already put on the intent; SINGLE_TOP lets an
        // activity already at the top receive the tap through onNewIntent instead of a new
        // instance being started.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * 创建状态通知Notification：指定icon，添加系统和自定义动作
     */
    protected Notification onNotifyCreateNotification(Context con,
        PushMessage objPushMessage, MessageNotify mn)
    {

        Notification notice = new Notification();
        // 设置icon
        notice.icon =
            onNotifyCreateIconResId(con, objPushMessage, mn);

        notice.tickerText =
            onNotifyCreateTickerText(con,
                objPushMessage,
                mn);
        notice.defaults = onCreateNotifyDefault(con, objPushMessage, mn);
        // 自动消失
        notice.flags |= Notification.FLAG_AUTO_CANCEL;

        return notice;
    }
    /**
     * 通知的系统默认效果，默认为提示音
     */
    protected int onCreateNotifyDefault(Context con,
        PushMessage objPushMessage, MessageNotify mn)
    {
        // Sound only; an override can return a combination such as DEFAULT_SOUND |
        // DEFAULT_VIBRATE.
        return Notification.DEFAULT_SOUND;
    }

    /**
     * 创建PendingIntent
     * 
     * <br>requestCode为请求代码
     */
    protected PendingIntent onNotifyCreateNotificationPendingIntent(Context con,
        PushMessage objPushMessage, MessageNotify mn, Intent resultIntent)
    {

        // With mRequestCode at 0, a message whose hashCode() is 12345 gets request code 12345.
        // Different request codes keep the PendingIntents of different messages apart, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching one that already exists.
        int requestCode = mRequestCode + objPushMessage.hashCode();

        return PendingIntent.getActivity(con,
                requestCode,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 组装状态栏的入口弹窗
     */
    @SuppressWarnings("deprecation")
    protected void onNotifyCreateLatestEventInfo(Context con,
        PushMessage objPushMessage, MessageNotify mn, Notification notice,
        PendingIntent resultPendingIntent)
    {
        // The ticker hook is called a second time here and its result becomes the title, so it
        // should return the same text on each call; the alert, which is non-empty on the onMessage
        // path, becomes the body.
        String strTickerText = onNotifyCreateTickerText(con,objPushMessage,mn);
        String strAlert = mn.getAlert();
        
        notice.setLatestEventInfo(con,
            strTickerText,
            strAlert,
            resultPendingIntent);
    }

    /**
     * 启动创建系统驱动
     * 
     * <br>此处为创建系统通知的驱动，requestCode为请求代码（此处用于区分不同的内容）
     */
    protected void startNotify(Context con, PushMessage objPushMessage, MessageNotify mn, Notification notice)
    {

        NotificationManager manager =
            (NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same formula as the PendingIntent request code. Together with the message id as
        // tag, a second post with the same tag and id replaces the earlier notification instead of
        // adding another one.
        int requestCode = mRequestCode + objPushMessage.hashCode();
        manager.notify(objPushMessage.getMsgId(), requestCode, notice);
    }

}
