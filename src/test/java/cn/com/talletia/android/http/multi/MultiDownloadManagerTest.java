/*
 * Drives MultiDownloadManager and MultiDownloadService against the server behind url(). A full
 * download must write the same bytes as the bundled demo.apk resource, leave its progress dialog
 * at 100 and closed, and start an install intent for the file. A missing file must run the
 * callback and close the dialog. A service using three parts must still produce the whole file.
 * demoApk reads the expected bytes straight from the classpath, so the comparison does not depend
 * on what the server sends.
 */
package cn.com.talletia.android.http.multi;

import static cn.com.talletia.android.testutil.StandIn.url;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MultiDownloadManagerTest {

	private static byte[] demoApk() throws Exception {
		// The resource is looked up through StandInServer's class, and try-with-resources closes
		// the stream after reading.
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/apps/demo.apk")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void startMultiDownloadDownloadsWithProgressAndStartsTheInstaller() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getCacheDir(), "apps");
		File apk = new File(dir, "demo.apk");

		// The final argument is the callback run when the download cannot start; it does nothing
		// here because success is expected.
		new MultiDownloadManager(activity, url("/apps/demo.apk"), dir, "demo.apk", "0.01", "apps/demo.apk", apk, null,
				() -> { }).startMultiDownload();
		// The download runs off the test thread, and launching the installer is its last visible
		// step, so the test waits for that before asserting.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Byte equality with the resource shows that every part was written at its right offset.
		assertArrayEquals(demoApk(), Files.readAllBytes(apk.toPath()));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Progress at 100 with the dialog hidden shows the dialog was driven to the end and then
		// dismissed.
		assertEquals(100, dialog.getProgress());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aDownloadThatCannotStartTellsTheCallBackAndClosesTheDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(activity.getCacheDir(), "apps");
		AtomicBoolean told = new AtomicBoolean();

		new MultiDownloadManager(activity, url("/apps/missing.apk"), dir, "missing.apk", "0.01", "apps/missing.apk",
				new File(dir, "missing.apk"), null, () -> told.set(true)).startMultiDownload();

		// Both must hold together: the callback alone would not show that the dialog was
		// dismissed.
		waitFor(() -> told.get() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void severalRangesMakeTheWholeFile() throws Exception {
		File dir = new File(Robolectric.buildActivity(Activity.class).get().getCacheDir(), "ranges");
		MultiDownloadService service = new MultiDownloadService(url("/apps/demo.apk"), dir, "demo.apk", null, 3, null);

		// download runs on the test thread and returns once the file is done, so no wait is
		// needed; the size callback is ignored.
		service.download(size -> { });

		assertArrayEquals(demoApk(), Files.readAllBytes(new File(dir, "demo.apk").toPath()));
	}
}
