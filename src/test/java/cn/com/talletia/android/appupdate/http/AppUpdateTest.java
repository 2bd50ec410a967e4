/*
 * Drives the update check from start to finish against a local HTTP server. setUp configures the
 * update manager from an XML server map and then moves that config to the server's port. check
 * asks for the latest version as a given current version and waits until the handler records a
 * hook or a dialog appears. Tests then read the dialog's views, click its buttons and follow the
 * download through to the installer intent. The handler writes the no-update, cancel and error
 * hooks into calls, and the tests compare that list as a string.
 */
package cn.com.talletia.android.appupdate.http;

import static cn.com.talletia.android.testutil.StandIn.server;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.talletia.android.R;
import cn.com.talletia.android.appupdate.AppUpdateManager;
import cn.com.talletia.android.appupdate.config.UpdateServerConfig;
import cn.com.talletia.android.common.http.IPPort;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	/**
	 * The server path the version query is posted to, where the test reads the last request sent.
	 */
	private static final String QUERY = "/emm/appExchange/service.jssm";

	private Activity activity;
	private AppUpdateManager manager;
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Its three overrides only record the call and do not call super, so the base class's default
	 * work for them never runs here.
	 */
	private final LatestVersionHttpResponseHandler<LatestVersionHttpResponse> handler =
			new LatestVersionHttpResponseHandler<LatestVersionHttpResponse>(false) {
				@Override
				protected void onNotHasNewVersion(LatestVersionHttpResponse resp) {
					calls.add("none");
				}

				@Override
				protected void onCancelNewOptionVersion(LatestVersionHttpResponse resp) {
					calls.add("cancel " + resp.getLatestVersion());
				}

				@Override
				public void onPopUpErrorDialog(String strTitle, String strCode, String strMsg) {
					calls.add("error " + strCode);
				}
			};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new AppUpdateManager(activity);
		manager.setAppUpdateTestEnvironment(true);
		manager.isExternalUsersAppUpdateEnvironment(true);
		manager.config(R.xml.map_update_server_config);
		// the map's address, with the port the stand-in server got
		IPPort mapped = UpdateServerConfig.getServerIPPort();
		// Both port fields get the server's HTTP port, and the two addresses from the map are kept
		// as they are.
		String port = String.valueOf(server().httpPort());
		UpdateServerConfig.configIpPort(UpdateServerConfig.getServerHttpsFlag(),
				new IPPort(mapped.getIp(false), mapped.getIp(true), port, port));
	}

	/** Checks as an app of that version (null: the manifest's 1.0.0); returns the update dialog's view, if any. */
	private View check(String curVer) throws Exception {
		manager.checkNewVersion(new LatestVersionHttpRequest("demo", null, curVer, activity), handler);
		// Either outcome ends the wait: a hook call when there is nothing to offer, or a dialog
		// when there is.
		waitFor(() -> !calls.isEmpty() || ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The version number view is found first and its root is returned, so callers can look up
		// any view of the dialog.
		return dialog == null ? null : dialog.findViewById(R.id.tv_new_version_number).getRootView();
	}

	private static int visibility(View dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	@Test
	public void aCurrentAppHearsOfNoNewVersion() throws Exception {
		// A current version of 2.0.0 against the server's 2.0.0 is not older, so no dialog appears
		// and only the none hook runs.
		assertNull(check("2.0.0"));
		assertEquals("[none]", calls.toString());
	}

	@Test
	public void anOptionalUpdateOffersUpdateAndCancelAndCancelCallsTheHook() throws Exception {
		View dialog = check("1.6.0");
		assertEquals("2.0.0", ((TextView) dialog.findViewById(R.id.tv_new_version_number)).getText().toString());
		assertEquals("Version 2.0.0\nFaster start\nFixes", ((TextView) dialog.findViewById(R.id.tv_update_msg)).getText().toString());
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ll_update_menu));
		assertEquals(View.GONE, visibility(dialog, R.id.ll_force_update_menu));
		// Cancel reports the offered version, 2.0.0, through onCancelNewOptionVersion and closes
		// the dialog.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals("[cancel 2.0.0]", calls.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aForcedUpdateOffersOnlyTheForcedButton() throws Exception {
		// Passing null sends the manifest version 1.0.0 as CurVer, and the server answers that
		// with the forced layout.
		View dialog = check(null);
		assertEquals("1.0.0", server().lastRequest(QUERY).get("CurVer").getAsString());
		assertEquals(View.GONE, visibility(dialog, R.id.ll_update_menu));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ll_force_update_menu));
	}

	@Test
	public void theUpdateButtonDownloadsTheApkAndStartsTheInstaller() throws Exception {
		check("1.6.0").findViewById(R.id.btn_update).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The APK is saved under update_apps in the app storage, named after its package and
		// version.
		File apk = new File(manager.getAppStorage(), "update_apps/com.example.demo_2.0.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The saved file must be as long as the resource the server sends for this path.
		assertEquals(getClass().getResource("/standin/apps/demo.apk").openConnection().getContentLength(), apk.length());
		// The download's progress dialog is the latest dialog and is already closed once the
		// installer intent has been seen.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
	}

	@Test
	public void aMissingApkReachesTheErrorHookAndNoInstaller() throws Exception {
		check("1.6.0");
		// A hand-built response points the download at a path the server does not have, so the
		// error hook fires and no installer starts.
		LatestVersionHttpResponse resp = new LatestVersionHttpResponse();
		resp.setPKNM("com.example.demo");
		resp.setLateVer("2.0.0");
		resp.setAppDL("apps/none.apk");
		handler.downloadAndInstallApk(resp);
		waitFor(() -> calls.size() == 1);
		assertTrue(calls.get(0).startsWith("error"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void versionsCompareByThreeNumericParts() {
		// Versions are compared part by part as numbers, so 1.10.0 beats 1.9.9 even though it
		// sorts lower as text. A fourth part or a part that is not a number gives false.
		assertTrue(handler.isHasNewVersion("1.9.9", "1.10.0"));
		assertFalse(handler.isHasNewVersion("1.0.0", "0.99.99"));
		assertFalse(handler.isHasNewVersion("1.0.0", "1.0.0.1"));
		assertFalse(handler.isHasNewVersion("1.0.0", "2.0.beta"));
	}
}
