/*
 * Base class for the login, check and MDM tests. Before each test it takes the shared
 * StandInServer, clears SSOAuthLoginManager's static mode flags that an earlier test may have left
 * set, configures SSOAuthConfig from map_sso_config and points both auth-server addresses and the
 * current-domain preferences at the server's local HTTP port. Callbacks land in one Calls list
 * that tests poll by exact text through waitFor. After each test the server's token lifetime is
 * set back, as some tests change it on the shared server.
 */
package cn.com.talletia.android.securityauth;

import android.app.Application;

import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cn.com.talletia.android.R;
import cn.com.talletia.android.common.http.IPPort;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.interfaces.MDMAuthCheckCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;
import cn.com.talletia.android.testutil.StandIn;

import com.google.gson.JsonObject;

import standin.StandInServer;

/**
 * The SDK pointed at the shared stand-in server as a host app does: map_sso_config, then the server's port,
 * and the current domain (currentDomainSPSI). Callbacks are recorded as text.
 */
public abstract class SSOTestBase {

	protected static final String LOCAL = "127.0.0.1";
	protected static final String LOGIN = "/emm/login/service.jssm";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(app);
	protected final Calls calls = new Calls();
	protected StandInServer server;
	protected String port;

	@Before
	public void pointTheSdkAtTheStandIn() throws Exception {
		server = StandIn.server();
		port = String.valueOf(server.httpPort());
		// These flags are static and outlive a test in the same JVM, so each test starts from the
		// plain login path.
		SSOAuthLoginManager.GLOBALARRAY_LOGIN = false;
		SSOAuthLoginManager.IS_TEST_ENVIRONMENT = false;
		SSOAuthLoginManager.IS_EXTERNAL_ADDRESS_LOGIN = false;
		SSOAuthLoginManager.IS_MULTE_ORGID = false;
		SSOAuthConfig.config(app, "demo", R.xml.map_sso_config);
		SSOAuthConfig.setAuthServerIPPort(new IPPort(LOCAL, LOCAL, port, port));
		SSOAuthConfig.setMoaLauncherActvityName("cn.com.talletia.android.LoginActivity");
		// The current domain is the server's host and port; the global-access test later replaces
		// this port and reads it back.
		sp.addOrModify("currentDomainSPSI", "currentDomainSI", LOCAL);
		sp.addOrModify("currentDomainSPSI", "currentDomainPort", port);
	}

	@After
	public void restoreTheTokenLifetime() {
		// 8 * 3600 = 28800 s, eight hours.
		server.setTokenLifetimeSeconds(8 * 3600);
	}

	protected SSOAuthLoginManager loginManager() {
		return new SSOAuthLoginManager(app, null, "demo", calls, false);
	}

	protected static String text(JsonObject json, String key) {
		return json.get(key).getAsString();
	}

	/**
	 * Matches whole entries, so the expected text must include codes and messages exactly as Calls
	 * formats them.
	 */
	protected void waitFor(String call) throws Exception {
		StandIn.waitFor(() -> calls.contains(call));
	}

	/**
	 * A CopyOnWriteArrayList lets callbacks add from background threads while the test thread
	 * reads.
	 */
	public static class Calls extends CopyOnWriteArrayList<String>
			implements SSOAuthLoginCallBack, SSOAuthCheckCallBack, MDMAuthCheckCallBack {
		public void onMOANotInstalled() { add("onMOANotInstalled"); }
		public void onHttpError(String code, String msg) { add("onHttpError"); }
		public void onLoginSuccess() { add("onLoginSuccess"); }
		public void onLoginFail(String code, String msg) { add("onLoginFail " + code + " " + msg); }
		public void onAuthSuccess() { add("onAuthSuccess"); }
		public void onAuthFailureTrans() { add("onAuthFailureTrans"); }
		public void onFailure(String body) { add("onFailure"); }
		public void onAppClosePre() { add("onAppClosePre"); }
		public void onMDMCheckSuccess(boolean enabled, String state) { add("onMDMCheckSuccess " + enabled + " " + state); }
		public void onMdmCheckFail(String code, String msg) { add("onMdmCheckFail " + code + " " + msg); }
	}
}
