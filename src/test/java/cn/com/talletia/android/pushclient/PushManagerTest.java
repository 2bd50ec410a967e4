/*
 * Checks PushManager's registration store and PushConnetReceiver under Robolectric. setUp clears
 * PushManager's static singleton so getInstance builds a manager for this test's application, and
 * keeps the shadow application to read the service intents the code starts and stops. Every such
 * intent is checked by assertServiceIntent against PushService.ACTION and the getPushEnv category,
 * the same pair the receiver's broadcasts carry. The registration file sits on external storage
 * and outlives each call, so the first test restores its bytes after corrupting them.
 */
package cn.com.talletia.android.pushclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cn.com.talletia.android.pushclient.receiver.PushConnetReceiver;
import cn.com.talletia.android.pushclient.service.PushService;
import cn.com.talletia.android.testutil.StandIn;

/** The registration store and the receiver that starts and stops the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PushManager pushManager;
	private ShadowApplication shadowApp;
	private String pkg;

	@Before
	public void setUp() {
		// Without this reset getInstance could hand back a manager built during an earlier test.
		ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
		pushManager = PushManager.getInstance(app);
		shadowApp = shadowOf(app);
		pkg = app.getPackageName();
	}

	/**
	 * Only the action and the environment category are checked, which is how these tests tell a
	 * PushService intent apart.
	 */
	private void assertServiceIntent(Intent intent) {
		assertEquals(PushService.ACTION, intent.getAction());
		assertTrue(intent.hasCategory(pushManager.getPushEnv()));
	}

	@Test
	public void keepsOneEncryptedEntryPerPackageAndStartsTheService() throws Exception {
		assertFalse(pushManager.hasRegister("u1", "demo", pkg));
		// The one-argument register files the entry under app id "demo" and this package, as the
		// hasRegister calls below show.
		assertTrue(pushManager.register("u1"));
		assertServiceIntent(shadowApp.getNextStartedService());
		assertTrue(pushManager.hasRegister("u1", "demo", pkg));

		// A second user for the same package replaces the first entry rather than adding one, so
		// the list size stays 1.
		assertTrue(pushManager.register("u2"));
		assertEquals(1, pushManager.readAppRegData().size());
		assertFalse(pushManager.hasRegister("u1", "demo", pkg));
		assertTrue(pushManager.hasRegister("u2", "demo", pkg));
		// The replacing entry starts out not yet synced with the server.
		assertFalse(pushManager.readAppRegData().get(0).hasSyncWithServer());
		File file = new File(Environment.getExternalStorageDirectory(),
				".cn.com.talletia.emm.push.config/" + pushManager.getRegConfigFileName());
		// ISO-8859-1 maps each byte to one char, so a package name stored as plain text would be
		// found; its absence shows the content is encoded.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(pkg));
		byte[] stored = Files.readAllBytes(file.toPath());
		// With junk bytes in the file, a register for another package fails and writes nothing, so
		// an unreadable file is neither parsed nor overwritten.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		assertFalse(pushManager.register("u1", "other", "com.example.other"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
		// The real content goes back so the remaining steps see u2's entry again.
		Files.write(file.toPath(), stored);

		assertFalse(pushManager.register(null, "demo", pkg));
		// Removing the package's only entry leaves an empty list.
		assertTrue(pushManager.unregister("u2"));
		assertFalse(pushManager.hasRegister("u2", "demo", pkg));
		assertTrue(pushManager.readAppRegData().isEmpty());
	}

	@Test
	public void theReceiverStartsStopsAndRestartsTheService() throws Exception {
		String env = pushManager.getPushEnv();
		app.sendBroadcast(new Intent(PushConnetReceiver.ACTION_START).addCategory(env));
		// Broadcasts are delivered through the main looper, so it must idle before the service
		// queues are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertServiceIntent(shadowApp.getNextStartedService());

		app.sendBroadcast(new Intent(PushConnetReceiver.ACTION_STOP));
		shadowOf(Looper.getMainLooper()).idle();
		assertServiceIntent(shadowApp.getNextStoppedService());
		// A stop starts nothing.
		assertNull(shadowApp.getNextStartedService());

		app.sendBroadcast(new Intent(PushConnetReceiver.ACTION_RESTART));
		shadowOf(Looper.getMainLooper()).idle();
		// A restart shows up as both a stop and a start.
		assertServiceIntent(shadowApp.getNextStoppedService());
		assertServiceIntent(shadowApp.getNextStartedService());

		// Boot completed also starts the service; the receiver gets it from the manifest, with no
		// registerReceiver call.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertServiceIntent(shadowApp.getNextStartedService());
	}

	@Test
	public void aRemovedPackageLosesItsRegistration() throws Exception {
		assertTrue(pushManager.register("u1", "demo", pkg));
		// The second package is not installed, which makes it the one to remove.
		assertTrue(pushManager.register("u1", "other", "com.example.gone"));
		// Robolectric registers manifest receivers without their data schemes: delivered by hand
		new PushConnetReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		// the prune runs in an AsyncTask, whose last step refreshes the registrations' cache
		StandIn.waitFor(() -> ReflectionHelpers.<List<?>>getStaticField(PushManager.class, "pushAppRegList").size() == 1);
		// Only the removed package's entry is gone, and the service is started again afterwards.
		assertTrue(pushManager.hasRegister("u1", "demo", pkg));
		assertFalse(pushManager.hasRegister("u1", "other", "com.example.gone"));
		assertServiceIntent(shadowApp.getNextStartedService());
	}
}
