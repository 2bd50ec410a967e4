/*
 * Keeps a WebSocket push channel open in an Android service and hands incoming push messages to
 * registered client apps. onCreate builds the client, schedules a repeating alarm broadcast every
 * five minutes and starts a ping loop; each onStartCommand starts a 30-second check loop that
 * reconnects, alternating between inner and outer server URLs, or closes a connection whose
 * heartbeat has gone stale. Incoming text is parsed into PushMessage objects, checked by
 * PushManager, broadcast to the target package and optionally acknowledged back to the server.
 * Every socket event refreshes a shared heartbeat timestamp, and the bound IPushService binder
 * lets apps register, query and send.
 */
package cn.com.talletia.android.pushclient.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.DateUtil;
import cn.com.talletia.android.common.util.DeviceUtil;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.pushclient.PushManager;
import cn.com.talletia.android.pushclient.biz.appreg.req.RegAppContent;
import cn.com.talletia.android.pushclient.config.PushConfig;
import cn.com.talletia.android.pushclient.model.CheckPushMessageResult;
import cn.com.talletia.android.pushclient.model.MessageCode;
import cn.com.talletia.android.pushclient.model.MessageData;
import cn.com.talletia.android.pushclient.model.MessageHeader;
import cn.com.talletia.android.pushclient.model.PushAppReg;
import cn.com.talletia.android.pushclient.model.PushMessage;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.manager.SSOAuthDataFileManager;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;

public class PushService extends Service {

	private static final String TAG = PushService.class.getSimpleName();

	/**
	 * Intent action used both to bind (onBind compares against getAction()) and to restart the
	 * service from onDestroy.
	 */
	public static final String ACTION = "cn.com.talletia.emm.push.service.action.PUSH_SERVICE";
	
	/**
	 * Action of the broadcast that carries a checked push message to its target app.
	 */
	public static final String ACTION_MESSAGE = "cn.com.talletia.emm.push.service.action.MESSAGE";

	/**
	 * Extra key under which the PushMessage is put into that broadcast.
	 */
	public static final String PUSH_MESSAGE_DATA_KEY = "PushMessage";
	
	/**
	 * Current socket client; it is replaced on every reconnect, so never cache it across calls.
	 */
	private WebSocketClient wsc;

	private Draft df;

	private PushManager pushManager;

	/**
	 * Created on the thread of the first loop setup (onCreate's thread), so both loop runnables
	 * run on that thread's looper.
	 */
	protected Handler myHandler;

	protected Runnable loopChekRunnable;
	
	protected Runnable loopSendPingRunnable;

	/**
	 * 长连接检查周期（毫秒）
	 */
	protected int loopChekTime = 30 * 1000;

	/**
	 * Period of the repeating alarm broadcast, 5 * 60 * 1000 = 300000 ms; the first alarm fires
	 * that long after onCreate.
	 */
	protected int loopStartServiceTime = 5 * 60 * 1000;

	public static boolean debugFlag = false;

	/**
	 * Flipped on every check tick; true selects the inner-network URL and false the outer one when
	 * reconnecting.
	 */
	boolean switchFlag=false;

	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Set once configSSOAuthConfig has run, so SSOAuthConfig.config is applied at most once per
	 * service instance.
	 */
	private boolean ssoConfigFlag  =false;

	/**
	 * Static, so the value outlives a single service instance within the process; written by
	 * socket callbacks and read by the check loop.
	 */
	private static long lastHeartbeatAliveTime;
	
	private int mState;
	
	private Notification nt;

	@Override
	public void onCreate() {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onCreate");
		}
		super.onCreate();
		
		pushManager = PushManager.getInstance(this);

		initWebSocketClient();
		
		//初始化分钟级定时检查服务是否存活.
		initAlarmManagerTask();
		
		//定时向服务器发送Ping消息，告诉服务器，链接活着
		loopSendPingMessage();
	}

	@Override
	public void onDestroy() {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onDestroy");
		}
		try {
			closeWebSocketClient();

			myHandler.removeCallbacks(loopChekRunnable);
			loopChekRunnable = null;
			
			//终止推送服务之前,首先先终止定时拉起推送长连接服务
			stopAlarmManagerTask();
			myHandler.removeCallbacks(loopSendPingRunnable);
			loopSendPingRunnable = null;
			myHandler.removeCallbacksAndMessages(null);
			Intent pushServiceIntent = new Intent(ACTION);
			String strEnv = PushConfig.getPushEnv();
			if(StringUtil.isNotEmpty(strEnv)){
				pushServiceIntent.addCategory(strEnv);
			}
			startService(pushServiceIntent);
		} catch (Throwable e) {
			if (debugFlag) {
				Log.e(TAG, "" + this.hashCode() + " onDestroy error", e);
			}
		}
		super.onDestroy();
	}

	/**
	 * Only a bind whose action equals getAction() gets the binder, after the registration cache is
	 * refreshed; any other action gets null.
	 */
	public IBinder onBind(Intent intent) {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onBind");
			Log.d(TAG, "" + this.hashCode() + " intent action "
					+ intent.getAction());
			Log.d(TAG, "" + this.hashCode() + " intent categories "
					+ JsonUtil.toJson(intent.getCategories()));
		}
		if (getAction().equals(intent.getAction())) {
			pushManager.refreshCacheRegList();
			return mBinder;
		}
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode()
					+ " onStartCommand, try to openWebSocketClient");
			Log.d(TAG, "" + this.hashCode() + " intent action "
					+ intent.getAction());
			Log.d(TAG, "" + this.hashCode() + " intent categories "
					+ JsonUtil.toJson(intent.getCategories()));
			
		}
		//刷新注册列表缓存
		pushManager.refreshCacheRegList();
		
		//开启长连接循环检查
		loopOpenSocketClient(intent);
		return START_STICKY;
	}
	
	/**
	 *start push service foreground
	 */
	private void startOnForeground(){
		try {
			Log.d(TAG, "" + this.hashCode() + " startOnForeground start");
			cancelForegroundNT();
			mState = STATE_START;
			nt = buildNotification();
			startForeground(1, nt);
			Log.d(TAG, "" + this.hashCode() + " startOnForeground  finish");
		} catch (Exception e) {
			Log.e(TAG, "" + this.hashCode() + " startOnForeground error", e);
		}
	}
	
	/**
	 * cancel push notification bar
	 */
	private void stopOnForeground(){
		try {
			Log.d(TAG, "" + this.hashCode() + " stopOnForeground");
			mState = STATE_STOP;
			cancelForegroundNT();
			stopForeground(true);
		} catch (Exception e) {
			Log.e(TAG, "" + this.hashCode() + " stopOnForeground error", e);
		}
		
	}
	
	/**
	 * cancel foreground notification bar
	 */
	private void cancelForegroundNT(){
		Log.d(TAG, "" + this.hashCode() + " cancelForegroundNT");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
	}
	
	public static final int STATE_START = 1;
	public static final int STATE_STOP = 0;
	
	/**
	 * Build foreground notification bar
	 * @return
	 */
	private Notification buildNotification() {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_sync;
		notification.tickerText = "";
		notification.when = 0;
		ResourceUtil resUtil = new ResourceUtil(this);
		String strTitle = resUtil.getResourceString("push_nt_title");
		String strContent = resUtil.getResourceString("push_nt_content");
		notification.setLatestEventInfo(this, strTitle, strContent, null);
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		return notification;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onStart");
		}
		super.onStart(intent, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onUnbind");
			Log.d(TAG, "" + this.hashCode() + " intent action "
					+ intent.getAction());
			Log.d(TAG, "" + this.hashCode() + " intent categories "
					+ JsonUtil.toJson(intent.getCategories()));
		}
		
		return super.onUnbind(intent);
	}
	
	/**
	 * 获取Push服务版本号
	 * @return
	 */
	protected int getVersion() {
		return 1;
	}
	
	/**
	 * 获取Push服务Action
	 * @return
	 */
	protected String getAction() {
		return ACTION;
	}
	
	/**
	 * 定时向服务器发送Ping消息，告诉服务器，链接活着
	 */
	private synchronized void loopSendPingMessage(){
		if (myHandler == null) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " loopSendPingMessage init myHandler");
			}
			myHandler = new Handler();
		}

		if (loopSendPingRunnable == null) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " loopSendPingMessage init loopSendPingRunnable");
			}
			loopSendPingRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						sendPingMessageToServer();
					} catch (Exception e) {
						Log.i(TAG,
								"loopSendPingRunnable sendPing msg to server exception...");
						Thread.currentThread().interrupt();
					}
					myHandler.postDelayed(this, PushManager.getHeartbeatInterval());
				}

			};

			myHandler.postDelayed(loopSendPingRunnable, PushManager.getHeartbeatInterval());
		} else {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ "loopSendPingMessage loopSendPingRunnable is not null, skip init  ... ");
			}
		}
	}

	/**
	 * 开启长连接循环检查，每次检查时切换内外网地址。
	 * 
	 */
	private synchronized void loopOpenSocketClient(Intent intent) {

		if (myHandler == null) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " loopOpenSocketClient init myHandler");
			}
			myHandler = new Handler();
		}

		if (loopChekRunnable == null) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " loopOpenSocketClient init loopChekRunnable");
			}
			loopChekRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						pushManager.refreshCacheRegList();
						switchFlag=!switchFlag;
						if(wsc!=null){
							if (debugFlag) {
								Log.d(TAG,
										""
												+ PushService.this.hashCode()
												+ " wsc is not null,  keepWebSocketClientAlive");
							}
							keepWebSocketClientAlive();
						}else{
							if (debugFlag) {
								Log.d(TAG, "" + PushService.this.hashCode()
										+ "  initWebSocketClient");
							}
							initWebSocketClient();
						}
					} catch (Exception e) {
						Log.i(TAG, "" + PushService.this.hashCode()
								+ " loopCheckRunnable error...");
						Thread.currentThread().interrupt();
					}
					myHandler.postDelayed(this, loopChekTime);
				}

			};

			myHandler.postDelayed(loopChekRunnable, loopChekTime);
		} else {
			if (debugFlag) {
				Log.d(TAG,
						""
								+ this.hashCode()
								+ " loopChekRunnable is not null, loopOpenSocketClient skip init loopChekRunnable ... ");

			}
		}
	}
	
	/**
	 * 
	 * 保持连接不断开，连接断开时交替使用内外网地址重连。
	 */
    protected  void keepWebSocketClientAlive() {
        if(  !wsc.isOpen()){
            String strUrl="";
            if(switchFlag) {
                 strUrl = pushManager.getPushServerInnerNetUrl();
                if (debugFlag) {
                    Log.d(TAG, ""
                            + this.hashCode()
                            + " try to connect WebSocket server with url: "
                            + strUrl);
                }
                
            }else{
                 strUrl = pushManager.getPushServerOuterNetUrl();
                if (debugFlag) {
                    Log.d(TAG, ""
                            + this.hashCode()
                            + " try to connect WebSocket server with url: "
                            + strUrl);
                }
            }
            openWebSocketClient(strUrl);
        }else{
            onLoopChekWscIsOpen();
        }
    }
	
	/**
	 * 
	 * @see #openWebSocketClient()
	 */
	private synchronized void initWebSocketClient(String serverUrl) {
		df = new Draft_17();
		try {
			String strParamsAddr = addSSOParamsToUrl(serverUrl);
			wsc = new WebSocketClient(new URI(strParamsAddr), df, null,
					loopChekTime) {

				@Override
				public void send(String text) throws NotYetConnectedException {
					
					String currentDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
					FileStorageManager.writeFileToDisk(currentDate + " initWebSocketClient send ...");
					
					try {
						super.send(text);
						if (debugFlag) {
							Log.d(TAG, "" + PushService.this.hashCode()
									+ " send PushMessage : " + text);
						}
					} catch (Throwable e) {
						if (debugFlag) {
							Log.e(TAG, "" + PushService.this.hashCode()
									+ " send PushMessage error", e);
						}
					}

				}

				@Override
				public void onMessage(String message) {
					if (debugFlag) {
						Log.d(TAG, "" + PushService.this.hashCode()
								+ " get PushMessage: " + message);
					}
					// Any incoming message counts as proof of life for the heartbeat check before
					// it is dispatched.
					setLastHeartbeatAliveTime(System.currentTimeMillis());
					onWSMessage(message);
				}

				@Override
				public void onOpen(ServerHandshake handshake) {
					if (debugFlag) {
						// 只记录主机名，地址参数中含有令牌
						Log.d(TAG, "" + PushService.this.hashCode()
								+ " You are connected to WebSocket server: "
								+ this.getURI().getHost());
					}
					setLastHeartbeatAliveTime(System.currentTimeMillis());
					onWSOpen(handshake);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					if (debugFlag) {
						Log.d(TAG, "" + PushService.this.hashCode()
								+ " You have been disconnected from: "
								+ this.getURI().getHost() + "; Code: " + code + " "
								+ reason);
					}
					// A close also stamps the heartbeat time, so the stale-connection check
					// measures from the moment of disconnect.
					setLastHeartbeatAliveTime(System.currentTimeMillis());
					onWSClose(code, reason, remote);
				}

				@Override
				public void onError(Exception ex) {
					if (debugFlag) {
						Log.w(TAG, "" + PushService.this.hashCode()
								+ " Exception occured ...\n", ex);
					}
					// Errors do not update the heartbeat time; they are only forwarded to the
					// overridable onWSError hook.
					onWSError(ex);
				}
				
				@Override
			    public void onWebsocketPing(WebSocket conn, Framedata f) {
					Log.i(TAG, "onWebsocketPing from server");
					setLastHeartbeatAliveTime(System.currentTimeMillis());
					super.onWebsocketPing(conn, f);
				}
				
				@Override
			    public void  onWebsocketPong(WebSocket conn, Framedata f ) {
					Log.i(TAG, "onWebsocketPong from server");
					setLastHeartbeatAliveTime(System.currentTimeMillis());
					super.onWebsocketPong(conn, f);
				}

			};
		} catch (Exception ex) {
			if (debugFlag) {
				Log.w(TAG, "" + this.hashCode() + " WebSocketClient error", ex);
			}

		}
	}
	
	//发送心跳信息
	public void sendPingMessageToServer(){
	   if (wsc == null || !wsc.isOpen()) {
		   if (debugFlag) {
				Log.i(TAG, "sendPingMessageToServer fail(wsc is close)");
			}
		   return;
	   }
	   try {
		    Log.i(TAG, "sendPingMessageToServer...");
			ByteBuffer bbuf = ByteBuffer.allocate(10);
			bbuf.put((byte)-1);
			bbuf.position(5);
			bbuf.put((byte)-1);
			bbuf.limit(7);
			bbuf.rewind();
			FramedataImpl1 pingFrame = FramedataImpl1.get(Framedata.Opcode.PING);
			pingFrame.setFin(true);
			pingFrame.setPayload(bbuf);
			wsc.sendFrame(pingFrame);
	   }  catch (Exception e) {
			if (debugFlag) {
				Log.e(TAG, "sendPingMessageToServer error" , e);
			}
		}
 }

	public void sendMessageToServer(PushMessage msg) {
		// Serializes the message to JSON and sends it through the text overload.
		sendMessageToServer(JsonUtil.toJson(msg));
	}

	/**
	 * Sends only when a client exists and is open; otherwise the text is dropped without notice
	 * and nothing is queued. Exceptions are caught and logged only in debug mode.
	 */
	public void sendMessageToServer(String str) {
		try {
			if (wsc != null) {
				if (wsc.isOpen() == false) {
					return;
				}
				wsc.send(str);
				if (debugFlag) {
					Log.d(TAG, "" + this.hashCode()
							+ " sendMessageToServer finish");
				}
			}
		} catch (Throwable e) {
			if (debugFlag) {
				Log.e(TAG, "" + this.hashCode() + " send sendMessageToServer error",
						e);
			}
		}

	}

	/**
	 * Runs on each check tick while the socket is open. It first pushes any unsynced
	 * registrations, then closes the socket if the heartbeat has gone stale; the next tick then
	 * sees it closed and reconnects through keepWebSocketClientAlive.
	 */
	protected void onLoopChekWscIsOpen() {
		Log.d(TAG,"onLoopChekWscIsOpen ...");
		
		syncAppRegData();

		boolean isAlive = checkAliveByLastHeartbeatAliveTime();
		if (isAlive == false) {
			//心跳超时，认为当前长连接不可用，主动关闭。
			Log.d(TAG,"onLoopChekWscIsOpen , isAlive = false, close wsc...");
			if (wsc != null) {
				wsc.close();
			}
			
		}
	}
	
	/**
	 * 
	 * 同步本地APP注册列表到服务器
	 */
	private void syncAppRegData(){
		ArrayList<PushAppReg> lstResult = pushManager.readUnSyncAppRegData();
		if (StringUtil.isNotEmptyObj(lstResult)) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " UnSyncAppRegData is "
						+ JsonUtil.toJson(lstResult));
			}
			RegAppContent objRegAppContent = new RegAppContent();
			objRegAppContent.setRegAPPList(lstResult);

			MessageHeader objMessageHeader = new MessageHeader();
			objMessageHeader.setISFB("1");
			String udid = DeviceUtil.getUDID(this);
			objMessageHeader.setDID(udid);

			MessageData objMessageData = new MessageData();
			objMessageData.setMCT(JsonUtil.toJson(objRegAppContent));

			PushMessage objMessage = new PushMessage();
			objMessage.setCNM("RegisterMsgService");
			objMessage.setData(objMessageData);
			objMessage.setMsgHeader(objMessageHeader);
			sendMessageToServer(objMessage);
		}else{
			if (debugFlag) {
				Log.i(TAG, "" + this.hashCode()
						+ " UnSyncAppRegData is empty, skip syncAppRegData");
			}
		}
	}

	/**
	 * Parses the JSON text and routes it by command name: PushMsg goes to the business handler,
	 * RegMsgSerFeedback goes to PushManager, and any other command is ignored.
	 */
	protected void onWSMessage(String message) {
		PushMessage objMessage = JsonUtil.fromJson(message, PushMessage.class);
		if(objMessage ==null){
			Log.w(TAG, "" + this.hashCode() + " onWSMessage objMessage is null");
			return;
		}
		String commandName= objMessage.getCNM();
		if("PushMsg".equals(commandName)){
			Log.i(TAG,"客户端APP收到消息..." );
			onWSMessage(objMessage);
		}else if("RegMsgSerFeedback".equals(commandName)){
			Log.i(TAG,"客户端注册APP消息到服务端,服务端反馈消息的CommandName..." );
			pushManager.onRegAppFromServerFeedback(objMessage);
		}
	}

	/**
	 * 业务层化的类型API
	 * 
	 * @param msg
	 */
	protected void onWSMessage(PushMessage msg) {
		if (msg == null) {
			if (debugFlag) {
				Log.w(TAG, "" + this.hashCode() + " onWSMessage msg is null");
			}
			return;
		}
		
		//1.修改需要修改的字段.
		List<PushAppReg> lstCache = PushManager.getInstance(this).readAppRegData();
		if (StringUtil.isNotEmptyObj(lstCache)) {
			for (PushAppReg upItem : lstCache) {
				if(!upItem.getUserId().equals(msg.getMsgUserId())){
					continue;
				}
				if(!upItem.getAppId().equals(msg.getTargetAppId())){
					continue;
				}
				if(!upItem.hasSyncWithServer()){
					upItem.setHasSyncWithServer();
					if (debugFlag) {
						Log.i(TAG, "appid register msg succ,update local appid statu,, appid = " + upItem.getAppId() + " uid = " + upItem.getUserId());
					}
				}
				break;
			}
			PushManager.getInstance(this).saveAppRegData(lstCache);
			PushManager.getInstance(this).refreshCacheRegList();
		}

		// PushManager decides whether the message can be delivered. On success it is broadcast to
		// the target app and acknowledged if requested; on failure only the feedback path runs,
		// which carries the failure code.
		CheckPushMessageResult check = pushManager.checkPushMessage(msg);
		if (check.isCheckSuccess()) {
			sendBroadcastToTargetApp(msg, check);
			onWSMessageSuccessFeedBack(msg, check);
		} else {
			onWSMessageErrorFeedBack(msg, check);
		}

	}

	private void sendBroadcastToTargetApp(PushMessage msg,
			CheckPushMessageResult check) {
		// setPackage limits delivery to the target app's package, FLAG_INCLUDE_STOPPED_PACKAGES
		// lets it reach an app that is stopped, and the environment category must match the
		// receiver's filter.
		Intent it = new Intent(ACTION_MESSAGE);
		it.setPackage(check.getTargetApp().getPackageName());
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
			it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}else{
			it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		
		it.putExtra(PUSH_MESSAGE_DATA_KEY, msg);
		it.addCategory(pushManager.getPushEnv());
		sendBroadcast(it);
	}

	private void onWSMessageSuccessFeedBack(PushMessage msg,
			CheckPushMessageResult check) {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onWSMessageSuccessFeedBack");
		}
		if (!msg.needFeedBack()) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " needFeedBack = false, skip");
			}
			return;
		}

		onWSMessageFeedBack(msg, check);
	}
	
	private void onWSMessageErrorFeedBack(PushMessage msg,
			CheckPushMessageResult check) {
		if (debugFlag) {
			Log.d(TAG, "" + this.hashCode() + " onWSMessageErrorFeedBack");
		}
		onWSMessageFeedBack(msg, check);
	}

	/**
	 * Replies with a MsgFeedback message that copies the original MCT, reuses the original header
	 * object after setting its ISFB to "0", and carries the check result's RC and RM as the code.
	 * Nothing is sent when feedback is not requested or the message has no data.
	 */
	private void onWSMessageFeedBack(PushMessage msg,
			CheckPushMessageResult check) {
		if (!msg.needFeedBack()) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " needFeedBack = false, skip");
			}
			return;
		}
		
		if (msg.getData() == null) {
			if (debugFlag) {
				Log.d(TAG, "" + this.hashCode()
						+ " msg.getData() is null, skip");
			}
			return;
		}

		MessageHeader objHeader = msg.getMsgHeader();
		if (objHeader != null) {
			objHeader.setISFB("0");
		}

		MessageCode objMessageCode = new MessageCode();
		objMessageCode.setCC(check.getRC());
		objMessageCode.setCM(check.getRM());

		MessageData objMessageData = new MessageData();
		objMessageData.setMCT(msg.getData().getMCT());

		PushMessage objMessage = new PushMessage();
		// 确认反馈的CNM字段，
		objMessage.setCNM("MsgFeedback");
		objMessage.setCode(objMessageCode);
		objMessage.setMsgHeader(msg.getMsgHeader());
		objMessage.setData(objMessageData);

		sendMessageToServer(objMessage);
	}

	/**
	 * Every successful open pushes pending registrations at once, without waiting for the next
	 * check tick.
	 */
	protected void onWSOpen(ServerHandshake handshake) {
		syncAppRegData();
	}

	protected void onWSClose(int code, String reason, boolean remote) {

	}

	protected void onWSError(Exception ex) {

	}

	/**
	 * 通过推送地址创建WebSocketClient
	 */
	private synchronized void initWebSocketClient() {
		initWebSocketClient(pushManager.getPushServerUrl());
	}

	/**
	 * 关闭此{@link WebSocketClient}
	 */
	protected void closeWebSocketClient() {
		Log.i(TAG, "" + this.hashCode() + " WebSocketClient onDestroy...");
		if (wsc != null) {
			wsc.close();
		}
	}

	protected void openWebSocketClient() {
		openWebSocketClient(pushManager.getPushServerUrl());
	}
	
	/**
	 * Refuses to connect until SSO auth data can be read from file. If the current client is not
	 * open, it is closed and discarded and a new client is built so the URL carries the current
	 * user id and token; connect() starts the connection in the background, and the outcome
	 * arrives through onOpen, onClose or onError.
	 */
	protected void openWebSocketClient(String serverUrl) {
		//没有SSO登录数据时不建立连接
		configSSOAuthConfig();
		SSOAuthDataFileManager objSsoAuthDataFileManager = new SSOAuthDataFileManager(PushService.this);
		SSOAuthResultData objSSOAuthResultData = objSsoAuthDataFileManager.readAuthDataFromFile();
		if (objSSOAuthResultData == null) {
			Log.i(TAG,""
					+ this.hashCode()
					+ " need  SSO  before openWebSocketClient...");
			return;
		}
		
		if (!wsc.isOpen()) {
			// 发现连接断开：
			try{
				Log.w(TAG,"openWebSocketClient, pre close");
				wsc.close(); //确认一下连接是否真正关闭
				wsc = null;
			}catch(Exception e){
				Log.w(TAG,"openWebSocketClient, pre close error");
			}
			
			Log.i(TAG, "" + this.hashCode()
					+ " WebSocketClient try to connect to server ...");
			Log.i(TAG,  serverUrl);
			//every time initWebSocketClient for update userId and token config
			initWebSocketClient(serverUrl);
			// 开始连接
			try {
				wsc.connect();
			} catch (Exception e) {
				Log.i(TAG, "" + this.hashCode()
						+ " WebSocketClient try to connect to server exception ... ");
			}
		} else {
			Log.i(TAG, "" + this.hashCode()
					+ " WebSocketClient is already connected");
		}
	}

	protected void reOpenWebSocketClient() {
		reOpenWebSocketClient(pushManager.getPushServerUrl());
	}

	/**
	 * Closes the current client, builds a new one, then openWebSocketClient builds and connects
	 * yet another one if the new one is not open.
	 */
	protected void reOpenWebSocketClient(String serverUrl) {
		// 先关闭WebSocketClient
		closeWebSocketClient();
		// 初始化新的WebSocketClient
		initWebSocketClient(serverUrl);
		// 开启新的WebSocketClient
		openWebSocketClient(serverUrl);
	}

	/**
	 * Appends the query parameters in a fixed order: LangId, DT=2, APPID, DID, then UID and STK
	 * only when SSO auth data exists, so without a login the URL carries only the first four.
	 */
	private String addSSOParamsToUrl(String strAppAccUrl) {
		StringBuffer sbfUrl = new StringBuffer();
		sbfUrl.append(strAppAccUrl);

		StringBuffer sbfParam = new StringBuffer();

		// 语言ID,LangId
		addParams(sbfUrl, sbfParam, "LangId", LocaleUtil.getLocaleID());
		// 终端类型，DT
		addParams(sbfUrl, sbfParam, "DT", "2");
		// 应用ID,APPID
		addParams(sbfUrl, sbfParam, "APPID", pushManager.getPushMasterAppId());
		// 设备ID,DID
		String udid = DeviceUtil.getUDID(this);
		addParams(sbfUrl, sbfParam, "DID", udid);
		
		configSSOAuthConfig();
		SSOAuthDataFileManager objSsoAuthDataFileManager = new SSOAuthDataFileManager(
				PushService.this);
		SSOAuthResultData objSSOAuthResultData = objSsoAuthDataFileManager
				.readAuthDataFromFile();
		if(objSSOAuthResultData != null){
			// 用户ID,UID
			addParams(sbfUrl, sbfParam, "UID", objSSOAuthResultData.getUserId());
			// WebToken字符串,STK
			addParams(sbfUrl, sbfParam, "STK", objSSOAuthResultData.getToken());
		}
		sbfUrl.append(sbfParam.toString());
		return sbfUrl.toString();
	}
	
	/**
	 * Must run before SSOAuthDataFileManager is used; the flag keeps the configuration to a single
	 * run.
	 */
	private void configSSOAuthConfig() {
		if(ssoConfigFlag ==false){
			ResourceUtil resourceUtil = new ResourceUtil(this);
			SSOAuthConfig.config(this, resourceUtil);
			ssoConfigFlag = true;
		}
	}
	
	/**
	 * Adds "?" before the first parameter and "&" before the rest, checking both the base URL and
	 * the parameters collected so far. For example, a base without "?" gives ?LangId=x&DT=2, while
	 * a base that already contains "?" gives &LangId=x&DT=2. Values are UTF-8 URL-encoded, with
	 * the platform-default encoder as a fallback.
	 */
	private void addParams(StringBuffer urlSbf, StringBuffer paramSbf, String key, String value) {
		if (debugFlag) {
			// 令牌不写入日志
			Log.d(TAG,"" + this.hashCode()  + " addParams key: "+ key + " value: " + ("STK".equals(key) ? "***" : value));
		}
		if (urlSbf.toString().contains("?") || paramSbf.toString().contains("?")) {
			paramSbf.append("&");
		}else{
			paramSbf.append("?");
		}
		
		paramSbf.append(key);
		paramSbf.append("=");
		String strEncodeParamsValue = "";
		try {
			strEncodeParamsValue = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			if (debugFlag) {
				Log.w(TAG, "" + this.hashCode() + " encode error", e);
			}
			strEncodeParamsValue = URLEncoder.encode(value);
		}
		paramSbf.append(strEncodeParamsValue);
	}
	
	/**
	 * Binder handed to client apps. register also pushes unsynced registrations to the server at
	 * once; unregister and queryRegister only touch PushManager; sendMessage ignores its
	 * identifying arguments and forwards only msg.
	 */
	private IPushService.Stub mBinder = new IPushService.Stub() {

		@Override
		public boolean register(Bundle mBundle, String userId, String appId,
				String packageName) throws RemoteException {
			boolean result = pushManager.register(userId, appId, packageName);
			syncAppRegData();
			return result;
		}

		@Override
		public boolean unregister(Bundle mBundle, String userId, String appId,
				String packageName) throws RemoteException {
			return pushManager.unregister(userId, appId, packageName);
		}

		@Override
		public boolean queryRegister(Bundle mBundle, String userId,
				String appId, String packageName) throws RemoteException {
			return pushManager.hasRegister(userId, appId, packageName);
		}

		@Override
		public void sendMessage(Bundle mBundle, String userId, String appId,
				String packageName, PushMessage msg) throws RemoteException {
			sendMessageToServer(msg);
		}

		@Override
		public boolean isChannelOpen(Bundle mBundle) throws RemoteException {
			// Copies wsc into a local first so a reconnect that replaces or clears the field
			// cannot change it between the null check and isOpen.
			WebSocketClient client = wsc;
			if(client!=null){
				return client.isOpen();
			}
			return false;
		}

	};
	
	/**
	 * Takes a partial wake lock (with ON_AFTER_RELEASE) only when none is held by this service;
	 * repeated calls do not stack locks.
	 */
	private void acquireWakeLock(){
		try {
			if (this.wakeLock == null) { // 锁
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				this.wakeLock = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
						"PostLocationService");
				if (this.wakeLock != null) {
					this.wakeLock.acquire();
				}
			}
		} catch (Exception e) {
			if (debugFlag) {
				Log.e(TAG, "" + this.hashCode() + " acquireWakeLock error", e);
			}
		}

	}

	/**
	 * Releases only a lock that is currently held and then clears the field, so acquireWakeLock
	 * can take a new one.
	 */
	private void releaseWakeLock() {
		try {
			if (this.wakeLock != null && this.wakeLock.isHeld()) {
				this.wakeLock.release();
				this.wakeLock = null;
			}
		} catch (Exception e) {
			if (debugFlag) {
				Log.e(TAG, "" + this.hashCode() + " releaseWakeLock error", e);
			}
		}

	}
	
	/**
	 * 初始化定时任务
	 * <p>定时发送广播拉起服务</p>
	 */
	private void initAlarmManagerTask(){
		try {
			AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			Intent intent = new Intent("cn.com.talletia.emm.push.receiver.action.START");
			intent.addCategory(pushManager.getPushEnv());
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}else{
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(this, 0, intent, 0);
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + loopStartServiceTime, loopStartServiceTime,
					pendingIntent);
		} catch (Exception e) {
			if (debugFlag) {
				Log.e(TAG, "" + this.hashCode()
						+ " initAlarmManagerTask error", e);
			}
		}
	}
	
	/**
	 * 关闭定时任务 
	 * <p>停止定时任务</p>
	 */
	private void stopAlarmManagerTask(){
		try {
			AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent = new Intent("cn.com.talletia.emm.push.receiver.action.START");
			intent.addCategory(pushManager.getPushEnv());
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}else{
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					intent, 0);
			mAlarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			if (debugFlag) {
				Log.e(TAG, "" + this.hashCode()
						+ " stopAlarmManagerTask error", e);
			}
		}

	}
	
	public PushManager getPushManager(){
		return pushManager;
	}
	
	
	public synchronized long readLastHeartbeatAliveTime(){
		return lastHeartbeatAliveTime;
	}
	
	public synchronized void setLastHeartbeatAliveTime(long time) {
		Log.i(TAG, "setLastHeartbeatAliveTime : " + time);
		lastHeartbeatAliveTime = time;
	}
	
	/**
	 * Counts the connection as dead when the time since the last activity, minus a 10000 ms grace
	 * period, exceeds the heartbeat interval. For example, with an interval of 60000 ms, activity
	 * 70 s ago gives 60000, which is not greater, so the connection is alive; at 71 s it gives
	 * 61000, so it is dead.
	 */
	public synchronized boolean checkAliveByLastHeartbeatAliveTime() {
		long lastHeart = readLastHeartbeatAliveTime();
		long curr = System.currentTimeMillis();
		long interval = (curr - lastHeart) - 10000;
		
		Log.i(TAG, "interval: " + interval);
		
		if (interval > PushManager.getHeartbeatInterval()) {
			Log.i(TAG, "checkAliveByLastHeartbeatAliveTime is alive: false");
			return false;
		}
		Log.i(TAG, "checkAliveByLastHeartbeatAliveTime is alive: true");
		return true;
		
	}
}
