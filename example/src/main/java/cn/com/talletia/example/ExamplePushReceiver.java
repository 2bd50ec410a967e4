/*
 * Supplies the app-specific parts of push handling to the base receiver. Background message
 * content is forwarded to the application's event bus, where MainActivity.onEvent appends it to
 * its list. The notification hooks pick the screen to open, a stock chat icon and the ticker text.
 */
package cn.com.talletia.example;

import android.content.Context;
import android.content.Intent;

import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.pushclient.model.MessageNotify;
import cn.com.talletia.android.pushclient.model.PushMessage;
import cn.com.talletia.android.pushclient.receiver.AbstractPushMessageReceiver;

/**
 * The app's push receiver: a message without an alert goes to the screens on the event bus; one
 * with an alert becomes a notification that opens the main screen.
 */
public class ExamplePushReceiver extends AbstractPushMessageReceiver {

	@Override
	protected void onMessageContentInBackground(Context context, PushMessage msg, String content) {
		// The whole PushMessage is posted, not content, because MainActivity matches events on the
		// PushMessage type.
		BaseApplication.getInstance().postEvent(msg);
	}

	@Override
	protected Intent onNotifyCreateTargetIntent(Context con, PushMessage msg, MessageNotify mn) {
		return new Intent(con, MainActivity.class);
	}

	@Override
	protected int onNotifyCreateIconResId(Context con, PushMessage msg, MessageNotify mn) {
		return android.R.drawable.stat_notify_chat;
	}

	@Override
	protected String onNotifyCreateTickerText(Context con, PushMessage msg, MessageNotify mn) {
		return mn.getAlert();
	}
}
