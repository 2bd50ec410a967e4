package cn.com.talletia.android.app.common.receiver;

import android.content.BroadcastReceiver;

/**
 * 
 * 接收器基础类
 *
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

}
