/*
 * Checks the outcomes of SSOAuthCheckManager.check against the shared server, then the auth data
 * file and SSOAppToLoginReceiver. login performs a real password login and clears the recorded
 * calls, so each test sees only the check's callbacks. Tests that compare calls.toString rely on
 * the callbacks' exact order.
 */
package cn.com.talletia.android.securityauth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.talletia.android.securityauth.SSOTestBase;
import cn.com.talletia.android.testutil.StandIn;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.receiver.SSOAppToLoginReceiver;

@RunWith(RobolectricTestRunner.class)
public class SSOAuthCheckManagerTest extends SSOTestBase {

	private static final String APP_LOGIN = "cn.com.talletia.emm.sso.receivers.applogin";

	private final SSOAuthDataFileManager files = new SSOAuthDataFileManager(app);

	private void login() throws Exception {
		loginManager().loginByUserAndPsw("u1", "p1");
		waitFor("onLoginSuccess");
		// Cleared so the login's own callbacks don't appear in the check's list.
		calls.clear();
	}

	private void check() throws Exception {
		new SSOAuthCheckManager(app, "demo", calls, false).check();
	}

	@Test
	public void aValidTokenPassesTheCheck() throws Exception {
		login();
		check();
		waitFor("onAuthSuccess");
		// The check sends the token stored by the login.
		assertEquals(files.getToken(), text(server.lastRequest("/emm/token/service.jssm"), "Token"));
	}

	@Test
	public void anExpiredTokenIsRenewedWithTheStoredCryptoPassword() throws Exception {
		// A lifetime of -60 s makes the issued token expired from the start; the lifetime is back
		// to an hour before the check.
		server.setTokenLifetimeSeconds(-60);
		login();
		String expired = files.getToken();
		server.setTokenLifetimeSeconds(3600);
		check();
		waitFor("onAuthSuccess");
		// Renewal is a login with LF "1", and it stores a new token.
		assertEquals("1", text(server.lastRequest(LOGIN), "LF"));
		assertNotEquals(expired, files.getToken());
	}

	@Test
	public void aTokenTheServerRejectsIsReportedThenRenewed() throws Exception {
		login();
		SSOAuthResultData data = files.readAuthDataFromFile();
		// The server rejects the forged token, so the failure is reported before the renewal
		// succeeds.
		data.setToken("forged");
		files.saveAuthDataToFile(data);
		check();
		waitFor("onAuthSuccess");
		assertEquals("[onAuthFailureTrans, onAuthSuccess]", calls.toString());
	}

	@Test
	public void withoutAuthDataTheLoginIsHandedToMoa() throws Exception {
		// With no auth data the configured launcher activity is started with a login request for
		// "demo".
		check();
		waitFor("onAppClosePre");
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(SSOAuthConfig.getMoaLauncherActvityName(), launch.getComponent().getClassName());
		SSOAppToAppData data = launch.getParcelableExtra("appToAppData");
		assertEquals("login", data.getAction());
		assertEquals("demo", data.getAppId());

		// no launcher activity to name: the broadcast instead
		SSOAuthConfig.setMoaLauncherActvityName(null);
		calls.clear();
		check();
		waitFor("onAppClosePre");
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(APP_LOGIN, broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void withoutMoaTheCheckStops() throws Exception {
		// Asserted without waiting: both callbacks arrive before check returns.
		SSOAuthConfig.setMoaPackageName("com.example.nomoa");
		check();
		assertEquals("[onMOANotInstalled, onAppClosePre]", calls.toString());
	}

	@Test
	public void theAuthDataFileIsSavedReadAndDeleted() throws Exception {
		SSOAuthResultData data = new SSOAuthResultData();
		data.setUserId("u9");
		data.setToken("t9");
		data.setTimestamp("20991231 23:59:59");
		assertTrue(files.saveAuthDataToFile(data));
		// The saved token is read the same way through SSOAuthManager and SSOAuthCheckManager.
		assertEquals("u9", files.readAuthDataFromFile().getUserId());
		assertEquals("t9", new SSOAuthManager(app).getToken());
		assertEquals("t9", new SSOAuthCheckManager(app).getTokenObject(app));

		assertTrue(files.deleteAuthDataFile());
		// Once the file is deleted both readers return null.
		assertNull(files.readAuthDataFromFile());
		assertNull(new SSOAuthManager(app).getToken());
	}

	@Test
	public void theReceiverHandsOnlyALoginForItsPackageToOnLogin() throws Exception {
		final List<SSOAppToAppData> logins = new ArrayList<SSOAppToAppData>();
		SSOAppToLoginReceiver receiver = new SSOAppToLoginReceiver() {
			@Override
			protected void onLogin(Context context, Intent intent, SSOAppToAppData appToAppData) {
				logins.add(appToAppData);
			}
		};
		// Only the data whose first package is this app's reaches onLogin; the other is dropped.
		receiver.onReceive(app, new Intent(APP_LOGIN).putExtra("appToAppData",
				new SSOAppToAppData("com.example.other", "com.example.caller", "demo", "login", "startMOALoginActivity")));
		receiver.onReceive(app, new Intent(APP_LOGIN).putExtra("appToAppData",
				new SSOAppToAppData(app.getPackageName(), "com.example.caller", "demo", "login", "startMOALoginActivity")));
		assertEquals(1, logins.size());
		assertEquals("com.example.caller", logins.get(0).getSrcPackageName());
	}
}
