/*
 * Checks SSOAuthLoginManager's login paths against the shared server, watching the recorded
 * callbacks, the saved auth data and the last request on each route. The paths covered are
 * password login, the org-id variant and the crypto relogin, registration of an unknown device,
 * the device-limit dialog, access-code login, a switch to an external address and a login
 * requested by another app. Several results are written after the success callback, so the tests
 * poll for them rather than reading them at once.
 */
package cn.com.talletia.android.securityauth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import cn.com.talletia.android.common.http.IPPort;
import cn.com.talletia.android.emm.config.EMMConfigManager;
import cn.com.talletia.android.securityauth.SSOTestBase;
import cn.com.talletia.android.testutil.StandIn;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.model.GlobalConfigEntity;
import cn.com.talletia.android.securityauth.model.GlobalSvrConfigRespEntity;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

@RunWith(RobolectricTestRunner.class)
public class SSOAuthLoginManagerTest extends SSOTestBase {

	private static final String DEVICE = "/emm/device/service.jssm";

	private SSOAuthResultData authData() {
		return new SSOAuthDataFileManager(app).readAuthDataFromFile();
	}

	@Test
	public void loginByUserAndPswSavesTheAuthDataAndCachesTheEmmConfig() throws Exception {
		SSOAuthLoginManager manager = loginManager();
		// A wrong password fails with code 1 and leaves no auth data file.
		manager.loginByUserAndPsw("u1", "wrong");
		waitFor("onLoginFail 1 wrong user id or password");
		assertNull(authData());

		manager.loginByUserAndPsw("u1", "p1");
		waitFor("onLoginSuccess");
		assertEquals("u1", authData().getUserId());
		assertEquals("User One", authData().getUserInfo().getENM());
		// With the default eight-hour lifetime the saved data is not expiring.
		assertFalse(authData().isExpiring());
		// The EMM config is cached per host and port after the login, so it is polled.
		StandIn.waitFor(() -> new EMMConfigManager(app).readEMMConfigDataFromFile(LOCAL, port) != null);
	}

	@Test
	public void theOrgIdVariantSendsItsOrgIdAndTheCryptoReloginSendsItAgain() throws Exception {
		SSOAuthLoginManager manager = loginManager();
		manager.loginByUserAndPswAndMultleOrgId(app, "u1", "p1", "org-7");
		waitFor("onLoginSuccess");
		// The org id is sent as MON.
		assertEquals("org-7", text(server.lastRequest(LOGIN), "MON"));

		calls.clear();
		manager.loginByCryptoPassword();
		waitFor("onLoginSuccess");
		// The crypto relogin is marked LF "1" and sends the same org id again.
		assertEquals("1", text(server.lastRequest(LOGIN), "LF"));
		assertEquals("org-7", text(server.lastRequest(LOGIN), "MON"));
	}

	@Test
	public void anUnregisteredDeviceIsRegisteredThenTheAuthDataSaved() throws Exception {
		loginManager().loginByUserAndPsw("u2", "p2");
		waitFor("onLoginSuccess");
		// u2's device is unknown, so the device route is called with ChAdd "0" before the auth
		// data is saved.
		assertEquals("0", text(server.lastRequest(DEVICE), "ChAdd"));
		StandIn.waitFor(() -> authData() != null && "u2".equals(authData().getUserId()));
	}

	private AlertDialog loginAtTheDeviceLimit(Activity activity) throws Exception {
		// u3 hits the device limit: a dialog opens and no callback fires.
		new SSOAuthLoginManager(activity, null, "demo", calls, false).loginByUserAndPsw("u3", "p3");
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(calls.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so the next call waits for a new dialog rather than this one.
		ShadowAlertDialog.reset();
		return dialog;
	}

	@Test
	public void atTheDeviceLimitTheDialogOpensTheUnregisterPageOrAddsTheDevice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The negative button opens the unregister URL in a browser and finishes the activity.
		loginAtTheDeviceLimit(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.waitFor(activity::isFinishing);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SSOAuthConfig.getDeviceUnregUrl(), browser.getDataString());

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The positive button adds the device with ChAdd "1" and the login goes on to succeed.
		loginAtTheDeviceLimit(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("onLoginSuccess");
		assertEquals("1", text(server.lastRequest(DEVICE), "ChAdd"));
	}

	@Test
	public void globalAccessLoginStoresTheDomainOfTheAccessCodeAndLogsInThere() throws Exception {
		SSOAuthLoginManager manager = loginManager();
		// The access code is resolved through GetDomainList, and the domain list's update time is
		// stored.
		manager.globalAccessLoginByUserAndPsw(app, "u1", "p1", "local");
		waitFor("onLoginSuccess");
		StandIn.waitFor(() -> !"".equals(sp.getString("domainAP", "lastUpdateTime", "")));
		assertEquals("GetDomainList", text(server.lastRequest("/emm/domain/service.jssm"), "CN"));

		// a stale current domain: the next access login takes the one stored for "local"
		sp.addOrModify("currentDomainSPSI", "currentDomainPort", "1");
		calls.clear();
		manager.globalAccessLoginByUserAndPsw(app, "u1", "p1", "local");
		waitFor("onLoginSuccess");
		assertEquals(port, new SSOAuthManager(app).getCurrentPort());
	}

	@Test
	public void aDomainConfigReplyKeepsItsListThroughAParcel() {
		GlobalConfigEntity domain = new GlobalConfigEntity();
		domain.setSI(LOCAL);
		GlobalSvrConfigRespEntity sent = new GlobalSvrConfigRespEntity();
		sent.setLUT("2016-01-01 00:00:00");
		sent.setAUL(Collections.singletonList(domain));
		// A round trip through a Parcel must keep the update time and the domain list.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(sent, 0);
		parcel.setDataPosition(0);
		GlobalSvrConfigRespEntity got = parcel.readParcelable(GlobalSvrConfigRespEntity.class.getClassLoader());
		assertEquals("2016-01-01 00:00:00", got.getLUT());
		assertEquals(LOCAL, got.getAUL().get(0).getSI());
	}

	@Test
	public void anExternalAddressTakesTheNextLogin() throws Exception {
		// Port "1" is unreachable, so the login ends in onHttpError.
		SSOAuthConfig.setAuthServerIPPort(new IPPort(LOCAL, LOCAL, "1", "1"));
		SSOAuthLoginManager manager = loginManager();
		manager.loginByUserAndPsw("u1", "p1");
		waitFor("onHttpError");

		// The address set here is used by the next login on the same manager.
		manager.setSSOAuthLoginAddress(app.getPackageName(), LOCAL, port, false, true);
		manager.loginByUserAndPsw("u1", "p1");
		waitFor("onLoginSuccess");
	}

	@Test
	public void aLoginAskedByAnotherAppReturnsToThatApp() throws Exception {
		PackageInfo caller = new PackageInfo();
		caller.packageName = "com.example.caller";
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The caller is installed with a launcher activity so the login can build an intent that
		// returns to it.
		pm.installPackage(caller);
		ComponentName main = new ComponentName(caller.packageName, "com.example.caller.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		SSOAppToAppData from = new SSOAppToAppData(app.getPackageName(), caller.packageName, "demo", "login",
				"startMOALoginActivity");
		new SSOAuthLoginManager(app, from, "demo", calls, false).loginByUserAndPsw("u1", "p1");
		StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The login returns to the caller's launcher activity with a checkVersion request naming
		// this package, instead of calling onLoginSuccess.
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(main, back.getComponent());
		SSOAppToAppData data = back.getParcelableExtra("appToAppData");
		assertEquals("checkVersion", data.getAction());
		assertEquals(app.getPackageName(), data.getSrcPackageName());
		assertFalse(calls.contains("onLoginSuccess"));
	}
}
