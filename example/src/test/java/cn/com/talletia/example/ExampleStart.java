/*
 * Drives the whole example end to end in one Robolectric test. It starts StandInServer and
 * prepares the log-upload target, then walks the app from the login hand-over through sign-in,
 * push, log upload and update check, printing what each screen shows. Every asynchronous step is
 * awaited with waitFor, which idles the main looper and polls a condition, so the steps must run
 * in the order shown. The server is stopped in a finally block, even when a wait times out.
 */
package cn.com.talletia.example;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.talletia.android.R;
import cn.com.talletia.android.pushclient.service.PushService;
import standin.StandInServer;
import standin.Upload;

/**
 * The start: runs the stand-in server and the example app under Robolectric, its host. Signs in with
 * -Dexample.user and -Dexample.password (defaults: u1 / p1 of the stand-in's users.json), lets the
 * stand-in send one push message, and prints what each screen shows and what came back.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleStart {

	/** The ports that the example's settings (map_sso_config, map_push_server_config) name. */
	private static final int HTTP_PORT = 8080;
	private static final int PUSH_PORT = 18090;
	/** The sign-in app whose current domain the log upload reads (LogUtils). */
	private static final String SSO_PACKAGE = "com.zte.softda";

	/**
	 * Built by Robolectric from the Config annotation as ExampleApplication, so its onCreate has
	 * run before the test body starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		String user = System.getProperty("example.user", "u1");
		String password = System.getProperty("example.password", "p1");
		StandInServer server = StandInServer.start(HTTP_PORT, PUSH_PORT);
		try {
			// Must come before the run, because the log upload reads these preferences when its
			// menu item is clicked.
			pointTheLogUploadAtTheStandIn();
			run(server, user, password);
		} finally {
			server.stop();
		}
	}

	private void run(StandInServer server, String user, String password) throws Exception {
		// setup drives the activity through create, start and resume, so initData has already
		// begun the sign-in check, which hands over to the login screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent toLogin = waitFor(() -> shadowOf(main).getNextStartedActivity());
		print("main screen: no sign-in yet, hands over to " + toLogin.getComponent().getShortClassName());

		// The intent MainActivity started is passed on, so the login screen sees the same extras
		// it would get on a device.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		print("login screen: signing in as " + user);
		TextView message = (TextView) login.findViewById(R.id.tv_login_message);
		// Three outcomes end the wait: success finishes the screen, failure writes the message, or
		// the sign-in opens a dialog. The ternary turns false into null so that waitFor keeps
		// polling.
		waitFor(() -> login.isFinishing() || message.length() > 0 || loginDialog() != null ? true : null);
		AlertDialog deviceDialog = loginDialog();
		if (deviceDialog != null) {
			print("login screen, dialog: " + shadowOf(deviceDialog).getTitle() + ": " + shadowOf(deviceDialog).getMessage()
					+ ", buttons: " + button(deviceDialog, AlertDialog.BUTTON_POSITIVE) + " (pressed), "
					+ button(deviceDialog, AlertDialog.BUTTON_NEGATIVE));
			// After the positive button is pressed, the wait repeats for success or failure only.
			deviceDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> login.isFinishing() || message.length() > 0 ? true : null);
		}
		// A screen that is not finishing means the sign-in failed; its message is printed and the
		// run stops before push and the menus.
		if (!login.isFinishing()) {
			print("login screen: " + message.getText());
			return;
		}

		Intent toMain = shadowOf(login).getNextStartedActivity();
		MainActivity signedIn = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		TextView userText = (TextView) signedIn.findViewById(R.id.tv_user);
		waitFor(() -> userText.length() > 0 ? true : null);
		print("main screen: " + userText.getText());
		print("main screen: " + text(signedIn, R.id.tv_mock_user));

		// The app only asks for the push service to start; Robolectric records the request without
		// running it, so the service is built here from the recorded intent.
		Intent pushStart = waitFor(() -> shadowOf(app).getNextStartedService());
		Robolectric.buildService(PushService.class, pushStart).create().startCommand(0, 1);
		// the service connects at its first 30 s check; a further check would close a connection still being opened
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Waits for a connection before sending, so the push has a client to reach.
		waitFor(() -> server.connectionCount() > 0 ? true : null);
		server.sendPush(user, "demo", "Hello from the stand-in server", null);
		TextView messages = (TextView) signedIn.findViewById(R.id.tv_push_messages);
		waitFor(() -> messages.length() > 0 ? true : null);
		print("main screen, push message: " + messages.getText().toString().trim());

		// Counted before the click, so the new upload is read at this index even when earlier
		// uploads are already held.
		int uploads = server.logUploads().size();
		shadowOf(signedIn).clickMenuItem(R.id.menu_upload_logs);
		waitFor(() -> server.logUploads().size() > uploads ? true : null);
		Upload upload = server.logUploads().get(uploads);
		int entries = 0;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.files.get("File")));
		while (zip.getNextEntry() != null) {
			entries++;
		}
		print("log upload: the stand-in received " + upload.fileNames.get("File") + " (" + entries
				+ " entries) from " + upload.fields.get("UNO"));

		shadowOf(signedIn).clickMenuItem(R.id.menu_check_update);
		TextView updateText = (TextView) signedIn.findViewById(R.id.tv_update);
		// The check ends either in the up-to-date text from MainActivity's handler or in the
		// update dialog.
		waitFor(() -> updateText.length() > 0 || updateDialog() != null ? true : null);
		if (updateText.length() > 0) {
			print("update: " + updateText.getText());
		} else {
			Dialog dialog = updateDialog();
			// A visible forced-update menu tells a forced update from one that can be cancelled.
			print("update dialog: new version " + text(dialog, "tv_new_version_number") + ", "
					+ text(dialog, "tv_update_msg").replace('\n', ' ') + ", buttons: "
					+ (visible(dialog, "ll_force_update_menu") ? "update (forced)" : "update, cancel"));
		}
	}

	/** A dialog that the sign-in shows on the login screen (the device limit's add-device / unregister choice). */
	private static AlertDialog loginDialog() {
		// The latest dialog may be any dialog shown earlier; it counts only while it is an
		// AlertDialog that is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private static CharSequence button(AlertDialog dialog, int which) {
		return dialog.getButton(which).getText();
	}

	/** The update dialog, once it shows. */
	private static Dialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The update dialog is told from other dialogs by containing the tv_new_version_number
		// view, which is looked up by name.
		return dialog != null && dialog.isShowing() && dialog.findViewById(id(dialog, "tv_new_version_number")) != null
				? dialog : null;
	}

	/** The device has the sign-in app whose current domain names the stand-in (read by LogUtils). */
	private void pointTheLogUploadAtTheStandIn() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = SSO_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = SSO_PACKAGE;
		// A data directory is set so that the package context created below has somewhere to keep
		// its preferences.
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), SSO_PACKAGE).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		// Writes the same currentDomainSPSI keys that ExampleApplication writes for itself, but
		// for the other package, with the port stored as a string. commit writes synchronously, so
		// the values are in place before the run starts.
		app.createPackageContext(SSO_PACKAGE, 0).getSharedPreferences("currentDomainSPSI", Context.MODE_PRIVATE).edit()
				.putString("currentDomainSI", "127.0.0.1").putString("currentDomainPort", String.valueOf(HTTP_PORT))
				.commit();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, String idName) {
		return ((TextView) dialog.findViewById(id(dialog, idName))).getText().toString();
	}

	private static boolean visible(Dialog dialog, String idName) {
		return dialog.findViewById(id(dialog, idName)).getVisibility() == View.VISIBLE;
	}

	/**
	 * Resolves an id from its name in the dialog context's package; getIdentifier gives 0 when no
	 * such id exists.
	 */
	private static int id(Dialog dialog, String idName) {
		Context context = dialog.getContext();
		return context.getResources().getIdentifier(idName, "id", context.getPackageName());
	}

	/** Idles the main looper until the call gives a value (20 s at most). */
	private static <T> T waitFor(Callable<T> call) throws Exception {
		// 2000 rounds with a 10 ms sleep each make the 20 s limit. Every round idles the main
		// looper first, so posted work runs before the condition is tested.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = call.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("the example did not get there in time");
	}

	private static void print(String line) {
		System.out.println("[example] " + line);
	}
}
