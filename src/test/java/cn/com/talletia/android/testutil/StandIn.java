/*
 * Holds one StandInServer in a static field that tests in the same class loader reuse, builds
 * loopback URLs to its HTTP port, and lets a test drain Robolectric's main looper repeatedly while
 * it polls a condition.
 */
package cn.com.talletia.android.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** One stand-in server per test class loader, started on first use; and waiting on the main looper. */
public final class StandIn {

	private static StandInServer server;

	private StandIn() {
	}

	/**
	 * The method is synchronized so that two callers arriving at once start only one server; this
	 * class never stops it.
	 */
	public static synchronized StandInServer server() throws IOException {
		if (server == null) {
			server = StandInServer.start();
		}
		return server;
	}

	public static String url(String path) throws IOException {
		return "http://127.0.0.1:" + server().httpPort() + path;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop makes 1000 rounds with a 10 ms sleep each, about 10 s, plus the time spent
		// idling and checking.
		for (int i = 0; i < 1000; i++) {
			// Idling first runs the tasks queued on the main looper, so main-thread callbacks can
			// make the condition true before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in time");
	}
}
