/*
 * Runs a real PushService through Robolectric's ServiceController against the shared
 * StandInServer's WebSocket endpoint. setUp resets the PushManager and PushSDK singletons, records
 * how many frames and feedback frames the shared server already holds so hasFrame and feedback
 * only see this test's traffic, and points both push URLs at the server's local port. The
 * service's periodic check runs on the main looper and is advanced 30 s at a time by tick, while
 * WebSocket callbacks run on the client's own thread, hence the polling waits. tearDown destroys
 * the service, waits for its channel to close and drains the AsyncTask queue so nothing spills
 * into the next test.
 */
package cn.com.talletia.android.pushclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket.READYSTATE;
import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import cn.com.talletia.android.R;
import cn.com.talletia.android.common.util.DeviceUtil;
import cn.com.talletia.android.pushclient.config.PushConfig;
import cn.com.talletia.android.pushclient.model.MessageNotify;
import cn.com.talletia.android.pushclient.model.PushMessage;
import cn.com.talletia.android.pushclient.receiver.AbstractPushMessageReceiver;
import cn.com.talletia.android.pushclient.service.IPushService;
import cn.com.talletia.android.pushclient.service.PushService;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.manager.SSOAuthDataFileManager;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.testutil.StandIn;
import standin.StandInServer;

/** The push channel of a started PushService against the stand-in server's push WebSocket. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private PushManager pushManager;
	private ServiceController<PushService> controller;
	/**
	 * Filled by AppReceiver and read by the test thread through the waits.
	 */
	private final List<String> received = new ArrayList<String>();
	/**
	 * Baseline counts taken in setUp, because the server and its frame lists are shared by every
	 * test.
	 */
	private int frames0;
	private int feedback0;

	/** The app's receiver, as a host app declares it. */
	public class AppReceiver extends AbstractPushMessageReceiver {
		/**
		 * A push sent without a title ends up here instead of in a notification; only its content
		 * text is kept.
		 */
		@Override
		protected void onMessageContentInBackground(Context context, PushMessage msg, String mct) {
			received.add(mct);
		}

		@Override
		protected Intent onNotifyCreateTargetIntent(Context con, PushMessage msg, MessageNotify mn) {
			return new Intent(Intent.ACTION_VIEW);
		}

		@Override
		protected int onNotifyCreateIconResId(Context con, PushMessage msg, MessageNotify mn) {
			return android.R.drawable.stat_notify_chat;
		}

		@Override
		protected String onNotifyCreateTickerText(Context con, PushMessage msg, MessageNotify mn) {
			return "ticker";
		}
	}

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
		// PushSDK is reset as well, so it binds anew to this test's service.
		ReflectionHelpers.setStaticField(PushSDK.class, "instance", null);
		server = StandIn.server();
		frames0 = server.receivedFrames().size();
		feedback0 = server.feedbackFrames().size();
		pushManager = PushManager.getInstance(app);
		String url = "ws://127.0.0.1:" + server.wsPort() + "/push";
		// Inner and outer URLs are the same address, so whichever one the service picks reaches
		// the server.
		PushConfig.setPushServerInnerNetUrl(url);
		PushConfig.setPushServerOuterNetUrl(url);
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			// The channel is read before destroy so the wait below watches the one that was open.
			WebSocketClient last = channel(controller.get());
			controller.destroy();
			StandIn.waitFor(() -> closed(last) || last.getReadyState() == READYSTATE.NOT_YET_CONNECTED);
		}
		// a RegMsgSerFeedback is applied in an AsyncTask (one serial queue): none may run in the next test
		AsyncTask<Void, Void, Void> queued = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		// The default AsyncTask executor is serial, so this empty task finishes only after every
		// task queued before it, including any pending RegMsgSerFeedback work.
		StandIn.waitFor(() -> queued.getStatus() == AsyncTask.Status.FINISHED);
		// The next test's connectionCount checks assume the shared server starts with no
		// connections.
		StandIn.waitFor(() -> server.connectionCount() == 0);
		// The interval is static, so one a test shortened would otherwise carry over.
		PushManager.setHeartbeatInterval(3 * 60 * 1000);
	}

	/**
	 * Signs in by writing auth data straight to the file, with no login request; the service's
	 * connection query later carries this user id and token.
	 */
	private void signIn(String userId, String token) {
		SSOAuthConfig.config(app, new ResourceUtil(app));
		SSOAuthResultData data = new SSOAuthResultData();
		data.setUserId(userId);
		data.setToken(token);
		assertTrue(new SSOAuthDataFileManager(app).saveAuthDataToFile(data));
	}

	private Intent serviceIntent() {
		// The same action and environment category the receiver uses, so onBind accepts this
		// intent.
		return new Intent(PushService.ACTION).addCategory(pushManager.getPushEnv());
	}

	/** The service's WebSocket channel, whose callbacks run on its own thread. */
	private static WebSocketClient channel(PushService service) {
		return ReflectionHelpers.getField(service, "wsc");
	}

	/**
	 * Whether the channel's onClose (which stamps the shared heartbeat time) has run. Its ready state
	 * can't tell: in Java-WebSocket 1.3.4 a close() racing the closing handshake may leave it CLOSING.
	 */
	private static boolean closed(WebSocketClient channel) {
		return ReflectionHelpers.<CountDownLatch>getField(channel, "closeLatch").getCount() == 0;
	}

	/** Starts the service as Android would and lets the first check (30 s) connect it. */
	private PushService startConnected() throws Exception {
		// Flags 0 and start id 1, as for a first start.
		controller = Robolectric.buildService(PushService.class, serviceIntent()).create().startCommand(0, 1);
		PushService service = controller.get();
		// Zeroing the stamp lets the wait below tell that onOpen has set it anew.
		service.setLastHeartbeatAliveTime(0);
		tick();
		// connected once the channel's onOpen has stamped the heartbeat time
		StandIn.waitFor(() -> server.connectionCount() == 1 && service.readLastHeartbeatAliveTime() > 0);
		return service;
	}

	private static void tick() {
		// Runs every main-looper task due in the next 30 s, which covers one service check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	private List<String> feedback() {
		List<String> frames = server.feedbackFrames();
		// The sublist skips frames left by earlier tests on the shared server.
		return frames.subList(feedback0, frames.size());
	}

	private boolean hasFrame(String text) {
		List<String> frames = server.receivedFrames();
		for (String frame : frames.subList(frames0, frames.size())) {
			if (frame.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void connectsOnlyWhenSignedInAndRegistersTheApps() throws Exception {
		// Registered but not signed in, so the service must stay unconnected.
		assertTrue(pushManager.register("u1"));
		controller = Robolectric.buildService(PushService.class, serviceIntent()).create().startCommand(0, 1);
		tick();
		// A connection would be made asynchronously; the short sleep gives one time to show before
		// the count is checked.
		Thread.sleep(300);
		assertEquals(0, server.connectionCount());

		signIn("u1", "tok1");
		// After sign-in the next check connects.
		tick();
		StandIn.waitFor(() -> server.connectionCount() == 1);
		// The connection's query carries the signed-in user and token, the app id "emm", this
		// device's UDID and DT "2".
		Map<String, String> query = server.pushClients().get(0);
		assertEquals("u1", query.get("UID"));
		assertEquals("tok1", query.get("STK"));
		assertEquals("emm", query.get("APPID"));
		assertEquals(DeviceUtil.getUDID(app), query.get("DID"));
		assertEquals("2", query.get("DT"));
		StandIn.waitFor(() -> hasFrame("RegisterMsgService"));
		// The CLIST payload is a JSON string inside the outer frame, so its quotes arrive escaped.
		assertTrue(hasFrame("{\\\"CLIST\\\":[{\\\"UID\\\":\\\"u1\\\",\\\"APPID\\\":\\\"demo\\\"}]}"));
		// The entry counts as synced once the server has answered the registration.
		StandIn.waitFor(() -> pushManager.readUnSyncAppRegData().isEmpty());
	}

	@Test
	public void deliversMessagesToTheRegisteredAppAndAnswersFeedback() throws Exception {
		AppReceiver receiver = new AppReceiver();
		// Registered with the receiver's ACTION and the environment category, the pair the
		// service's message broadcasts must match.
		IntentFilter filter = new IntentFilter(AbstractPushMessageReceiver.ACTION);
		filter.addCategory(pushManager.getPushEnv());
		app.registerReceiver(receiver, filter);
		assertTrue(pushManager.register("u1"));
		signIn("u1", "tok1");
		startConnected();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		assertTrue(server.sendPush("u1", "demo", "background content", null));
		StandIn.waitFor(() -> received.size() == 1);
		assertEquals("background content", received.get(0));
		// With a title the message becomes a notification; both messages are answered, and the
		// second answer has code 0000 and echoes MCT.
		assertTrue(server.sendPush("u1", "demo", "shown", "Hello"));
		StandIn.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		StandIn.waitFor(() -> feedback().size() == 2);
		assertTrue(feedback().get(1).contains("\"Code\":{\"CC\":\"0000\""));
		assertTrue(feedback().get(1).contains("\"Data\":{\"MCT\":\"shown\"}"));

		// An app id with no registration is answered with CC 0002 and the app's
		// push_error_invalid_user_app text.
		assertTrue(server.sendPush("u1", "not-registered", "lost", null));
		StandIn.waitFor(() -> feedback().size() == 3);
		assertTrue(feedback().get(2).contains("{\"CC\":\"0002\",\"CM\":\""
				+ app.getString(R.string.push_error_invalid_user_app) + "\"}"));
		// Registered but with no installed package, the message is answered with CC 0001.
		assertTrue(pushManager.register("u1", "other", "com.example.not.installed"));
		assertTrue(server.sendPush("u1", "other", "lost", null));
		StandIn.waitFor(() -> feedback().size() == 4);
		assertTrue(feedback().get(3).contains("\"CC\":\"0001\""));
		// After the looper drains, neither lost message has reached the receiver or the
		// notifications.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void pingsAndReopensAClosedOrSilentChannel() throws Exception {
		// Shortened so a heartbeat falls due within the looper time the test advances.
		PushManager.setHeartbeatInterval(20000);
		signIn("u1", "tok1");
		PushService service = startConnected();

		// the PING at 40 s (before the next check at 60 s) is answered by a PONG
		service.setLastHeartbeatAliveTime(0);
		PushManager.setHeartbeatInterval(3 * 60 * 1000); // no PING after it (next at 220 s) until the end
		// Ten more seconds bring the looper to the PING; its PONG, handled on the channel's
		// thread, stamps the heartbeat time again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		StandIn.waitFor(() -> service.readLastHeartbeatAliveTime() > 0);
		// The PING was answered on the same connection, with no reconnect.
		assertEquals(1, server.connectionCount());

		IPushService binder = IPushService.Stub.asInterface(service.onBind(serviceIntent()));
		WebSocketClient dropped = channel(service);
		// Dropped by the server, the channel must report closed through the binder and have run
		// onClose before the next check.
		server.dropConnections();
		StandIn.waitFor(() -> !binder.isChannelOpen(null) && closed(dropped));
		// With the stamp zeroed and the channel closed, the next check opens a new one.
		service.setLastHeartbeatAliveTime(0);
		tick();
		StandIn.waitFor(() -> server.connectionCount() == 1 && service.readLastHeartbeatAliveTime() > 0);

		// Here the channel is open but its stamp is zero, as if silent: the check closes it, and
		// only the following tick reconnects.
		service.setLastHeartbeatAliveTime(0);
		tick();
		assertFalse(binder.isChannelOpen(null));
		WebSocketClient silent = channel(service);
		StandIn.waitFor(() -> server.connectionCount() == 0 && closed(silent));
		tick();
		StandIn.waitFor(() -> server.connectionCount() == 1);
	}

	@Test
	public void pushSdkCallsTheServiceThroughItsBinder() throws Exception {
		signIn("u1", "tok1");
		PushService service = startConnected();
		// An intent with another action gets no binder.
		assertNull(service.onBind(new Intent("other.action")));
		// Routes bindService for the service intent to this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent(),
				new ComponentName(app, PushService.class), service.onBind(serviceIntent()));
		PushSDK sdk = PushSDK.getInstance(app);
		String pkg = app.getPackageName();

		// The binding is delivered through the main looper, so the call made before idle has no
		// binder yet and returns false.
		assertFalse(sdk.register("u1", "demo", pkg));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sdk.register("u1", "demo", pkg));
		assertTrue(sdk.hasRegister("u1", "demo", pkg));
		// A registration made through the SDK lands in PushManager's store too.
		assertTrue(pushManager.hasRegister("u1", "demo", pkg));
		assertTrue(sdk.isChannelOpen());
		StandIn.waitFor(() -> hasFrame("RegisterMsgService"));

		PushMessage msg = new PushMessage();
		msg.setCNM("AppMessage");
		sdk.sendMessage("u1", "demo", "other", msg);
		StandIn.waitFor(() -> hasFrame("\"CNM\":\"AppMessage\""));
		assertTrue(sdk.unregister("u1", "demo", pkg));
		assertFalse(sdk.hasRegister("u1", "demo", pkg));
	}
}
