/*
 * Posts a multipart form with two text fields and a 20000-byte file through AsyncHttpClient, then
 * checks on the server side that the fields, the file bytes and the file name arrived intact. The
 * anonymous UploadFileBody collects every percent it reports, and the response handler adds to
 * calls on success, which is the signal the test waits on before reading the server's last upload.
 */
package cn.com.talletia.android.http.file;

import static cn.com.talletia.android.testutil.StandIn.server;
import static cn.com.talletia.android.testutil.StandIn.url;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.talletia.android.http.HttpManagerTest;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Upload;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {

	@Test
	public void aMultipartUploadCarriesTheFieldsAndTheFileWithProgress() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++) {
			// The int is cut to its low byte, so values run 0 to 255 and repeat; a dropped or
			// reordered chunk breaks the array comparison.
			bytes[i] = (byte) i;
		}
		File file = new File(ctx.getCacheDir(), "photo.bin");
		Files.write(file.toPath(), bytes);
		final List<Integer> progress = new ArrayList<Integer>();
		final List<String> calls = new ArrayList<String>();

		BaseUploadFileRequestParams params = new BaseUploadFileRequestParams();
		params.put("userId", "u1");
		// Non-ASCII text checks that the field keeps its characters through the multipart
		// encoding.
		params.put("note", "two fields \u4e24\u4e2a");
		params.put("file", new UploadFileBody(file) {
			@Override
			protected void onSuccessProgress(int percent) {
				progress.add(percent);
			}
		});
		new AsyncHttpClient().post(ctx, url("/upload"), params, new BaseAsyncHttpResponseHandler<HttpManagerTest.Resp>() {
			@Override
			public void onSuccessTrans(HttpManagerTest.Resp resp) {
				calls.add("success");
			}
		});
		waitFor(() -> !calls.isEmpty());

		Upload upload = server().lastUpload();
		assertEquals("u1", upload.fields.get("userId"));
		assertEquals("two fields \u4e24\u4e2a", upload.fields.get("note"));
		assertArrayEquals(bytes, upload.files.get("file"));
		assertEquals("photo.bin", upload.fileNames.get("file"));
		// At least two reports, the last above 50 percent, show that progress was reported
		// repeatedly while the body was sent.
		assertTrue(progress.size() > 1 && progress.get(progress.size() - 1) > 50);
	}
}
