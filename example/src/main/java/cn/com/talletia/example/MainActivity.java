/*
 * Runs the sign-in check in initData and continues only when SSOAuthCheckManager calls
 * onAuthSuccess; the failure callbacks put their code or message in the user text instead. On
 * success it reads the saved auth data, registers a push receiver for this push environment,
 * enrols the user for push and shows UserMockActivity in the plug-in frame. Push messages come
 * back through the event bus to onEvent. The menu items need userId or APP_ID from these earlier
 * steps.
 */
package cn.com.talletia.example;

import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.com.talletia.android.R;
import cn.com.talletia.android.app.activity.BaseActivity;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.appplugin.interfaces.AppPluginInterface;
import cn.com.talletia.android.appupdate.AppUpdateManager;
import cn.com.talletia.android.appupdate.http.LatestVersionHttpRequest;
import cn.com.talletia.android.appupdate.http.LatestVersionHttpResponse;
import cn.com.talletia.android.appupdate.http.LatestVersionHttpResponseHandler;
import cn.com.talletia.android.logmanager.LogManagerUtil;
import cn.com.talletia.android.logmanager.LogTools;
import cn.com.talletia.android.pushclient.PushManager;
import cn.com.talletia.android.pushclient.model.PushMessage;
import cn.com.talletia.android.pushclient.receiver.AbstractPushMessageReceiver;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthCheckManager;
import cn.com.talletia.android.securityauth.manager.SSOAuthDataFileManager;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

/**
 * The main screen: checks the sign-in (without one the login screen takes over), then shows the
 * user, registers for push, hosts the plug-in and shows each push message. Its menu uploads the
 * logs and checks for an update.
 */
public class MainActivity extends BaseActivity implements SSOAuthCheckCallBack, AppPluginInterface {

	private static final String TAG = MainActivity.class.getSimpleName();

	private TextView userText;
	private TextView messagesText;
	private TextView updateText;
	/**
	 * Null until onAuthSuccess, so a log upload chosen before sign-in passes null.
	 */
	private String userId;
	/**
	 * Null until onAuthSuccess registers it; onDestroy unregisters only when it is set, because
	 * unregistering a receiver that was never registered throws.
	 */
	private ExamplePushReceiver pushReceiver;

	@Override
	protected void initContentView() {
		setContentView(R.layout.example_main);
	}

	@Override
	protected void initViews() {
		userText = (TextView) findViewById(R.id.tv_user);
		messagesText = (TextView) findViewById(R.id.tv_push_messages);
		updateText = (TextView) findViewById(R.id.tv_update);
	}

	@Override
	protected void initData() {
		new SSOAuthCheckManager(this, ExampleApplication.APP_ID, this, false).check();
	}

	@Override
	public void onAuthSuccess() {
		// Reads the auth data that the check has just confirmed from the file kept by the sign-in
		// manager classes.
		SSOAuthResultData authData = new SSOAuthDataFileManager(this).readAuthDataFromFile();
		userId = authData.getUserId();
		String userName = authData.getUserInfo().getENM();
		userText.setText(getString(R.string.example_signed_in, userName));
		LogTools.i(TAG, "signed in: " + userId);
		PushManager pushManager = PushManager.getInstance(this);
		IntentFilter filter = new IntentFilter(AbstractPushMessageReceiver.ACTION);
		filter.addCategory(pushManager.getPushEnv());
		// The receiver is registered before register(userId), so it is in place before the user is
		// enrolled for push.
		pushReceiver = new ExamplePushReceiver();
		registerReceiver(pushReceiver, filter);
		pushManager.register(userId);
		// The plug-in is initialised with this host and the frame layout before its first mock
		// activity is started in that frame.
		BaseMockApplication plugin = new BaseMockApplication();
		plugin.init(this, (android.view.ViewGroup) findViewById(R.id.fl_plugin));
		plugin.startMockActivity(new UserMockActivity(plugin, this, userName));
	}

	@Override
	protected void onDestroy() {
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onAppClosePre() {
		// The plug-in's close request closes this host screen.
		finish();
	}

	@Override
	public void onAuthFailureTrans() {
	}

	@Override
	public void onFailure(String strCode) {
		userText.setText(strCode);
	}

	@Override
	public void onHttpError(String strCode, String strMsg) {
		userText.setText(strMsg);
	}

	@Override
	public void onMOANotInstalled() {
	}

	@Override
	public void onEvent(Object event) {
		// The base handler runs first. Only PushMessage events add a line: the message content
		// followed by a newline.
		super.onEvent(event);
		if (event instanceof PushMessage) {
			messagesText.append(((PushMessage) event).getMsgContent() + "\n");
			LogTools.i(TAG, "push message: " + ((PushMessage) event).getMsgId());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.example_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_upload_logs) {
			new LogManagerUtil(this).uploadLogToServer(userId);
			return true;
		}
		if (item.getItemId() == R.id.menu_check_update) {
			// The handler is built with false, and only the no-new-version case is overridden, to
			// write the up-to-date text; the other outcomes are left to the base handler.
			new AppUpdateManager(this).checkNewVersion(new LatestVersionHttpRequest(ExampleApplication.APP_ID, this),
					new LatestVersionHttpResponseHandler<LatestVersionHttpResponse>(false) {
						@Override
						protected void onNotHasNewVersion(LatestVersionHttpResponse resp) {
							super.onNotHasNewVersion(resp);
							updateText.setText(R.string.example_up_to_date);
						}
					});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The four menu bar methods are empty, so plug-in calls to show or hide the bars have no
	 * effect here.
	 */
	public void showHeaderMenuBar() {
	}

	public void hideHeaderMenuBar() {
	}

	public void showFooterMenuBar() {
	}

	public void hideFooterMenuBar() {
	}
}
