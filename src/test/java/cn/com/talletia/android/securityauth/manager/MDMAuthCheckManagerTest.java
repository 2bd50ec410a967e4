/*
 * Points MDMIPPortConfig at the shared server and checks MDMAuthCheckManager's device login,
 * device check and command feedback, through the recorded callbacks and the server's last request
 * on each route. The device only passes once the server has it registered.
 */
package cn.com.talletia.android.securityauth.manager;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.talletia.android.common.http.MDMIPPort;
import cn.com.talletia.android.common.util.DeviceUtil;
import cn.com.talletia.android.securityauth.SSOTestBase;
import cn.com.talletia.android.testutil.StandIn;
import cn.com.talletia.android.securityauth.config.MDMIPPortConfig;

@RunWith(RobolectricTestRunner.class)
public class MDMAuthCheckManagerTest extends SSOTestBase {

	private MDMAuthCheckManager mdm;

	@Before
	public void pointMdmAtTheStandIn() {
		MDMIPPortConfig.initMdmIPConfig(new MDMIPPort(LOCAL, port, "false"));
		mdm = new MDMAuthCheckManager(app, "demo", calls);
	}

	@Test
	public void loginMdmPassesARegisteredDeviceOnly() throws Exception {
		// Before this device is registered the login fails with code E01 and a null message.
		mdm.loginMdm("u1", "1");
		waitFor("onMdmCheckFail E01 null");

		// Registering this device's unique id makes the same call succeed; the request carries the
		// user id as uId.
		server.registerMdmDevice(new DeviceUtil(app).getDeviceUniqueId(app));
		mdm.loginMdm("u1", "1");
		waitFor("onMDMCheckSuccess true 1");
		assertEquals("u1", text(server.lastRequest("/MDMPlatformServer/mdm/android/deviceRegister.do"), "uId"));
	}

	@Test
	public void theDeviceCheckAndTheCommandFeedbackReachTheirRoutes() throws Exception {
		// The check sends the given id as dId and fails until the server knows that device.
		mdm.checkDeviceStatusByDeviceId("device-x");
		waitFor("onMdmCheckFail 1 device not registered");
		assertEquals("device-x", text(server.lastRequest("/emm/verifyDevice/services.jssm"), "dId"));
		server.registerMdmDevice("device-x");
		mdm.checkDeviceStatusByDeviceId("device-x");
		waitFor("onMDMCheckSuccess true 0");

		// The feedback has no callback, so the test waits for the request itself.
		mdm.feedbackCmdOperateToServer(true, true, "cmd-1");
		String feedback = "/MDMPlatformServer/mdm/android/deviceCommandFeedback.do";
		StandIn.waitFor(() -> server.lastRequest(feedback) != null);
		// The command id is at the top level, and the per-app result sits in the first element of
		// cOR with this package and oR "1".
		JsonObject result = server.lastRequest(feedback).getAsJsonArray("cOR").get(0).getAsJsonObject();
		assertEquals("cmd-1", text(server.lastRequest(feedback), "cID"));
		assertEquals(app.getPackageName(), text(result, "aPP"));
		assertEquals("1", text(result, "oR"));
	}
}
