/*
 * Tests HttpManager's post and file download against a local server, following each request to the
 * handler hooks it ends in. Req is a request whose only own field is the command name, and Resp
 * holds the reply fields. Recorder and FileRecorder record each hook in order and then mostly
 * defer to the base hooks so that dialogs still appear. post blocks until onFinish sets the
 * finished flag. The crypto tests place a config for the server's address in HttpCryptoManager's
 * static ID map and mark the request to use it.
 */
package cn.com.talletia.android.http;

import static cn.com.talletia.android.testutil.StandIn.server;
import static cn.com.talletia.android.testutil.StandIn.url;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.handler.BaseFileHttpResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.http.model.BaseHttpResponse;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private static final String PATH = "/emm/appExchange/service.jssm";
	private static final int CRYPTO_CONFIG_ID = 4242;

	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private String port;

	/**
	 * Only the subclass's own fields are sent, so CommandName is the only key the server sees, and
	 * the path and method give the server path checked below.
	 */
	static class Req extends BaseHttpRequest {
		String CommandName;

		Req(String port, String command) {
			super(false, "127.0.0.1", port);
			webServicePath = "emm/appExchange";
			webServiceMethod = "service.jssm";
			CommandName = command;
		}
	}

	/**
	 * getResultCode returns RC and getResultDesc returns RM. A reply whose RC is 1 goes to
	 * onFailureTrans, and RM then becomes the dialog text.
	 */
	public static class Resp extends BaseHttpResponse {
		String RC;
		String RM;
		String PPIn;

		@Override
		public String getResultCode() {
			return RC;
		}

		@Override
		public String getResultDesc() {
			return RM;
		}
	}

	static class Recorder extends BaseAsyncHttpResponseHandler<Resp> {
		/**
		 * The list is synchronized and finished is volatile because the polling test thread reads
		 * what the hooks write.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		Resp resp;
		volatile boolean finished;

		@Override
		public void onSuccessTrans(Resp r) {
			resp = r;
			calls.add("success");
		}

		@Override
		public void onFailureTrans(Resp r) {
			resp = r;
			calls.add("failure " + (r == null ? null : r.RC));
			// The base hook is still called after recording, and the expected call lists show it
			// leads on to onPopUpErrorDialog.
			super.onFailureTrans(r);
		}

		@Override
		public void onPopUpHttpErrorDialogPre(String title, String code, String msg) {
			calls.add("httpError " + code);
			super.onPopUpHttpErrorDialogPre(title, code, msg);
		}

		@Override
		public void onPopUpErrorDialog(String title, String code, String msg) {
			calls.add("dialog " + code + " " + msg);
			super.onPopUpErrorDialog(title, code, msg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			finished = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = server();
		port = String.valueOf(server.httpPort());
		// The static URL map is cleared so that a config from an earlier test does not change the
		// next request.
		HttpCryptoManager.cryptoConfigUrlMap.clear();
	}

	private Recorder post(Context ctx, Req req) throws Exception {
		Recorder handler = new Recorder();
		HttpManager.post(ctx, req, handler);
		// onFinish runs after the other hooks, so once finished is set the call list is complete.
		waitFor(() -> handler.finished);
		return handler;
	}

	@Test
	public void postGivesOnSuccessTransTheTypedReplyAndSendsOnlyTheSubclassFields() throws Exception {
		Recorder handler = post(app, new Req(port, "GetSvrConfig"));

		assertEquals("[success]", handler.calls.toString());
		assertEquals(url("/"), handler.resp.PPIn);
		// Only CommandName reaches the server, and with no crypto config the body goes out
		// unencrypted.
		assertEquals("[CommandName]", server.lastRequest(PATH).keySet().toString());
		assertFalse(server.wasEncrypted(PATH));
	}

	@Test
	public void anotherResultCodeGoesToOnFailureTransAndItsDialogOnAnActivity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder handler = post(activity, new Req(port, "Nope"));

		// The failure hook gets result code 1 and the dialog shows RM. On an Activity a progress
		// dialog is shown first and then closed, and the error AlertDialog stays open.
		assertEquals("[failure 1, dialog 1 unknown command Nope]", handler.calls.toString());
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof AlertDialog && error.isShowing());
		assertEquals("unknown command Nope", shadowOf((AlertDialog) error).getMessage().toString());
	}

	@Test
	public void aRefusedConnectionReachesOnPopUpHttpErrorDialogPre() throws Exception {
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening
		// there, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		String closedPort = String.valueOf(socket.getLocalPort());
		socket.close();

		Recorder handler = post(app, new Req(closedPort, "GetSvrConfig"));

		assertEquals("[httpError nerwork_0001c, dialog nerwork_0001c Cannot connect to the server.]", handler.calls.toString());
	}

	private void useCryptoConfig(Req req, String flag, String algo) {
		// Keyed by config ID and then by host:port. The JSON holds the flag, the algorithm, the
		// channel hash and both keys taken from the server.
		HttpCryptoManager.cryptoConfigIDMap.put(String.valueOf(CRYPTO_CONFIG_ID), Collections.singletonMap("127.0.0.1:" + port,
				"{\"http_crypto_flag\":\"" + flag + "\",\"http_crypto_algo\":\"" + algo + "\",\"http_crypto_channel_hash\":\"h1\","
						+ "\"http_crypto_server_pub_key\":\"" + server.serverPublicKey() + "\","
						+ "\"http_crypto_app_pri_key\":\"" + server.appPrivateKey() + "\"}"));
		req.setCryptoFlag(true);
		req.setCryptoConfigFileId(CRYPTO_CONFIG_ID);
	}

	@Test
	public void withACryptoConfigTheBodyAndTheReplyTravelEncrypted() throws Exception {
		Req req = new Req(port, "GetSvrConfig");
		useCryptoConfig(req, "true", "rabin");

		Recorder handler = post(app, req);

		assertEquals("[success]", handler.calls.toString());
		assertEquals(url("/"), handler.resp.PPIn);
		assertTrue(server.wasEncrypted(PATH));
		assertEquals("GetSvrConfig", server.lastRequest(PATH).get("CommandName").getAsString());
		// A flag of true becomes the header value Y, while the algorithm and channel hash are
		// copied as they are.
		assertEquals("[X-Crypto-Flag: Y, X-Crypto-Algo: rabin, X-Crypto-Channel-Hash: h1]", req.getHeaders().toString());
	}

	@Test
	public void aReplyThatIsNotJsonGoesToOnFailureTransNull() throws Exception {
		// the request is forced encrypted, but the config does not decrypt the encrypted reply
		Req req = new Req(port, "GetSvrConfig");
		useCryptoConfig(req, "false", "rabin");

		Recorder handler = post(app, req);

		assertTrue(server.wasEncrypted(PATH));
		// An unreadable reply gives onFailureTrans a null response, and the dialog that follows
		// uses the system_0000c code.
		assertEquals("[failure null, dialog system_0000c The reply could not be read.]", handler.calls.toString());
	}

	@Test
	public void aRequestThatCannotBeEncryptedIsNotSentAndGoesToTheErrorPath() throws Exception {
		Req req = new Req(port, "NotInPlain");
		// The algorithm none cannot encrypt, so the request fails before it is sent and goes down
		// the error path instead.
		useCryptoConfig(req, "true", "none");

		Recorder handler = post(app, req);

		assertEquals("[httpError system_0000c, dialog system_0000c The reply could not be read.]", handler.calls.toString());
		// String.valueOf keeps the check from throwing if lastRequest returns null because nothing
		// was recorded at PATH.
		assertFalse(String.valueOf(server.lastRequest(PATH)).contains("NotInPlain"));
	}

	/**
	 * Saves the download to the given path and records progress percents and outcomes.
	 * onPopUpErrorDialog does not call the base, so no error dialog is ever shown.
	 */
	static class FileRecorder extends BaseFileHttpResponseHandler {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final List<Integer> progress = new ArrayList<Integer>();
		volatile boolean finished;

		FileRecorder(String path) {
			super(path);
		}

		@Override
		protected void onSuccessProgress(int percent) {
			progress.add(percent);
			super.onSuccessProgress(percent);
		}

		@Override
		public void onSuccess(File file) {
			super.onSuccess(file);
			calls.add("success " + file.getName());
		}

		@Override
		public void onPopUpErrorDialog(String title, String code, String msg) {
			calls.add("dialog " + code);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			finished = true;
		}
	}

	@Test
	public void getFileStreamsToThePathWithProgressThenOnSuccess() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File target = new File(app.getCacheDir(), "demo.apk");
		FileRecorder handler = new FileRecorder(target.getPath());

		// On an Activity a ProgressDialog follows the download. It ends at 100 and is closed, and
		// the saved bytes must match the resource the server sends.
		HttpManager.getFile(activity, url("/apps/demo.apk"), null, handler);
		waitFor(() -> handler.finished);

		assertEquals("[success demo.apk]", handler.calls.toString());
		assertEquals(Integer.valueOf(100), handler.progress.get(handler.progress.size() - 1));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, dialog.getProgress());
		assertFalse(dialog.isShowing());
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/apps/demo.apk")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(target.toPath()));
		}
	}

	@Test
	public void getFileOfAMissingFileEndsInOnPopUpErrorDialog() throws Exception {
		File target = new File(app.getCacheDir(), "missing.apk");
		FileRecorder handler = new FileRecorder(target.getPath());

		// With the application context no dialog appears, and a missing file leaves nothing at the
		// target path.
		HttpManager.getFile(app, url("/apps/missing.apk"), null, handler);
		waitFor(() -> handler.finished);

		assertEquals("[dialog server_0001s]", handler.calls.toString());
		assertFalse(target.exists());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
