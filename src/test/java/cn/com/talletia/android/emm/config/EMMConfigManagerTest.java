/*
 * Tests that the downloaded config is saved with an expiry and reused until then. SSOTestBase
 * supplies the app, the LOCAL address and the port. download asks the manager for the config,
 * waits for the handler's success count to reach the expected value, and reads the saved data back
 * from file.
 */
package cn.com.talletia.android.emm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.talletia.android.emm.config.http.EMMConfigHttpResponse;
import cn.com.talletia.android.emm.config.http.EMMConfigHttpResponseHandler;
import cn.com.talletia.android.emm.config.vo.EMMConfigData;
import cn.com.talletia.android.securityauth.SSOTestBase;
import cn.com.talletia.android.testutil.StandIn;

@RunWith(RobolectricTestRunner.class)
public class EMMConfigManagerTest extends SSOTestBase {

	/**
	 * downloads counts successful replies and finishes counts finished calls, so comparing them
	 * shows whether a call went to the server.
	 */
	private final AtomicInteger downloads = new AtomicInteger();
	private final AtomicInteger finishes = new AtomicInteger();
	private final EMMConfigManager manager = new EMMConfigManager(app);

	private final EMMConfigHttpResponseHandler<EMMConfigHttpResponse> handler = new EMMConfigHttpResponseHandler<EMMConfigHttpResponse>(false) {
		@Override
		public void onSuccessTrans(EMMConfigHttpResponse responseModelVO) {
			super.onSuccessTrans(responseModelVO);
			downloads.incrementAndGet();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			finishes.incrementAndGet();
		}
	};

	@After
	public void restoreTheLifetime() {
		// The lifetime is static, so it is set back to one day (24·60·60·1000 ms) after each test
		// to stop a negative value from reaching other tests.
		EMMConfigManager.setExpTimeMils(24 * 60 * 60 * 1000);
	}

	private EMMConfigData download(int expected) throws Exception {
		manager.downloadConfig("t1", false, LOCAL, port, handler);
		StandIn.waitFor(() -> downloads.get() == expected);
		return manager.readEMMConfigDataFromFile(LOCAL, port);
	}

	@Test
	public void theConfigIsCachedUntilItExpires() throws Exception {
		// A lifetime of minus one minute makes the saved config expiring at once, so the next call
		// has to download again.
		EMMConfigManager.setExpTimeMils(-60000);
		assertTrue(download(1).isExpiring());

		EMMConfigManager.setExpTimeMils(24 * 60 * 60 * 1000);
		EMMConfigData fresh = download(2);
		assertFalse(fresh.isExpiring());
		// The saved package path is built from the server's address and port.
		assertEquals("http://127.0.0.1:" + port + "/", fresh.getPackagePath(false));

		int finished = finishes.get();
		// With a fresh config on file, this call finishes straight away without a download:
		// finishes rises by one while downloads stays at 2.
		manager.downloadConfig("t1", false, LOCAL, port, handler);
		assertEquals(finished + 1, finishes.get());
		assertEquals(2, downloads.get());
	}
}
