/*
 * Runs the log upload paths of LogManagerUtil and LogUtils against a fresh StandInServer for each
 * test and inspects what it received. setUp points the upload settings at that server, plants a
 * crash file and writes one WARN system log for uid, so every upload has a crash entry and a warn
 * entry to pack. awaitUpload polls the server's record of uploads, and assertFields checks the
 * query and form fields shared by all uploads. The tests then check zip contents, which files are
 * deleted after a successful upload, and that only a successful round delays the next system log
 * upload.
 */
package cn.com.talletia.android.logmanager;

import static cn.com.talletia.android.logmanager.LogTestSupport.named;
import static cn.com.talletia.android.logmanager.LogTestSupport.pointUploadAt;
import static cn.com.talletia.android.logmanager.LogTestSupport.read;
import static cn.com.talletia.android.logmanager.LogTestSupport.waitForThreadsOf;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static cn.com.talletia.android.logmanager.LogTestSupport.zipEntries;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.com.talletia.android.common.util.DeviceUtil;
import standin.StandInServer;
import standin.Upload;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	// mail-style, with a plus sign that the query must carry as it is
	private final String uid = "u+" + System.nanoTime() + "@example.com";
	private StandInServer server;
	private File crashDir;
	private File warnLog;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		pointUploadAt(ctx, server.httpPort());
		// The crash folder sits in external storage under a dot-prefixed package folder; uploads
		// are expected to store its files in the zip as crash/<name>.
		crashDir = new File(Environment.getExternalStorageDirectory(), "." + ctx.getPackageName() + "/logs/crash");
		crashDir.mkdirs();
		FileWriter crash = new FileWriter(new File(crashDir, "app.cr"));
		crash.write("java.lang.IllegalStateException: boom");
		crash.close();
		LogUtils.writeSystemLogs(enumLogLevel.WARN, new LogInfo.Builder().logStr("disk full").userID(uid).build());
		File dir = new File(LogConstants.SD_WARN_LOG_DIR);
		// Only the file's existence is awaited; warnLog is needed for its name in zip entries and,
		// later, to check that it was deleted.
		waitFor(() -> named(dir, "_" + uid + ".txt").length == 1);
		warnLog = named(dir, "_" + uid + ".txt")[0];
	}

	@After
	public void tearDown() {
		// One test restarts the server, so this stops whichever instance the field holds at the
		// end.
		server.stop();
	}

	private Upload awaitUpload(int count) throws Exception {
		waitFor(() -> server.logUploads().size() >= count);
		// get(count - 1) is the count-th recorded upload; awaitUpload(2), for example, returns the
		// second.
		return server.logUploads().get(count - 1);
	}

	private void assertFields(Upload upload, String logType, String zipName) {
		assertEquals(uid, upload.query.get("uid"));
		assertEquals(uid, upload.fields.get("UNO"));
		assertEquals(logType, upload.fields.get("LT"));
		// DST is "1" in every upload these tests make.
		assertEquals("1", upload.fields.get("DST"));
		assertEquals(zipName, upload.fileNames.get("File"));
	}

	@Test
	public void uploadLogToServerSendsTheZipAndDeletesTheLogsOnSuccess() throws Exception {
		new LogManagerUtil(ctx).uploadLogToServer(uid);

		Upload upload = awaitUpload(1);
		assertFields(upload, "WARN_LOG", "log.zip");
		// did must equal the device id that DeviceUtil reports for this context.
		assertEquals(DeviceUtil.getUDID(ctx), upload.query.get("did"));
		assertTrue(upload.fields.get("D").contains("\"Description\":\"Logs uploaded by the user.\""));
		List<String> entries = zipEntries(upload.files.get("File"));
		// The zip keeps the crash folder as crash/ and the warn logs under .LOG/WARN/ with their
		// own names.
		assertTrue(entries.contains("crash/app.cr"));
		assertTrue(entries.contains(".LOG/WARN/" + warnLog.getName()));
		// After success the crash folder, the warn file and the zip folder are removed on a
		// background thread, hence the polling.
		waitFor(() -> !crashDir.exists() && !warnLog.exists() && !new File(LogConstants.SD_CECHE_ZIP_DIR).exists());
		// Waiting for LogManagerUtil's nested-class threads to end keeps them from touching files
		// that the next test creates.
		waitForThreadsOf(LogManagerUtil.class);
	}

	@Test
	public void aLogUploadAfterAnSSOUploadDeletesTheLogs() throws Exception {
		LogManagerUtil util = new LogManagerUtil(ctx);
		util.uploadSSOAuthLogToServer(uid);
		awaitUpload(1);
		// The log upload starts only after the SSO round has removed its zip folder, so the test
		// covers a log upload that follows a completed SSO upload.
		waitFor(() -> !new File(LogConstants.SD_CECHE_ZIP_ROOT_DIR).exists());

		util.uploadLogToServer(uid);
		assertFields(awaitUpload(2), "WARN_LOG", "log.zip");
		// Deleting the crash and warn logs after the second upload shows the earlier SSO round
		// leaves this path's cleanup working.
		waitFor(() -> !crashDir.exists() && !warnLog.exists());
	}

	@Test
	public void uploadSSOAuthLogToServerSendsDeviceInfoAndDeletesTheErrorLogs() throws Exception {
		LogTools.printSSOAuthLogToSD(ctx, false, "SSO", "token refused");
		File error = new File(LogConstants.SD_CECHE_DIR + "/." + ctx.getPackageName() + LogConstants.SD_SSOAuth_ERROR_LOG_DIR);
		waitFor(() -> read(error).contains("token refused"));
		new LogManagerUtil(ctx).uploadSSOAuthLogToServer(uid);

		Upload upload = awaitUpload(1);
		assertFields(upload, "WARN_LOG", "ssoauth_log.zip");
		List<String> entries = zipEntries(upload.files.get("File"));
		// The SSO zip carries device_info.txt and the SSO error log under
		// .LOG/.SSOAuthLOG/.error/, but not the crash file.
		assertTrue(entries.contains(".LOG/device_info.txt"));
		assertTrue(entries.contains(".LOG/.SSOAuthLOG/.error/" + error.getName()));
		assertFalse(entries.contains("crash/app.cr"));
		waitFor(() -> !error.getParentFile().exists());
		// Only the SSO error folder is removed; the crash file planted in setUp remains.
		assertTrue(new File(crashDir, "app.cr").exists());
	}

	@Test
	public void upLoadSystemLogsSendsTheCrashAndWarnZips() throws Exception {
		new LogUtils(ctx).upLoadSystemLogs(uid);

		// Two separate uploads arrive, one per zip; their order is not assumed, so each is
		// classified by its LT field.
		awaitUpload(2);
		for (Upload upload : server.logUploads()) {
			boolean crash = "CRASH_LOG".equals(upload.fields.get("LT"));
			assertFields(upload, crash ? "CRASH_LOG" : "WARN_LOG", crash ? "crash_log.zip" : "warn_log.zip");
			assertTrue(zipEntries(upload.files.get("File")).contains(crash ? "crash/app.cr" : ".LOG/WARN/" + warnLog.getName()));
		}
		waitForThreadsOf(LogUtils.class);
	}

	@Test
	public void uploadCrashLogsZipsTheCrashFolder() throws Exception {
		new LogUtils(ctx).uploadCrashLogs();
		File zip = new File(crashDir, "crash.zip");
		// its thread logs the path once the zip is closed
		waitFor(() -> ShadowLog.getLogsForTag("Log-Upload").stream().anyMatch(l -> l.msg.equals("crashZipFilePath = " + zip)));
		// The zip is written into the crash folder itself and stores the crash file as
		// crash/app.cr.
		assertTrue(zipEntries(Files.readAllBytes(zip.toPath())).contains("crash/app.cr"));
	}

	@Test
	public void onlyASuccessfulRoundMakesSystemLogsWaitTwoHours() throws Exception {
		// With the server stopped both uploads fail, and the test waits for two log lines
		// containing errorNo, one per failure.
		server.stop();
		new LogUtils(ctx).upLoadSystemLogs(uid);
		waitFor(() -> ShadowLog.getLogsForTag("Log-Upload").stream().filter(l -> l.msg.contains("errorNo")).count() == 2);

		server = StandInServer.start();
		pointUploadAt(ctx, server.httpPort());
		new LogUtils(ctx).upLoadSystemLogs(uid);
		awaitUpload(2);
		// The timestamp preference leaves its default "0" only once the successful round has been
		// recorded.
		waitFor(() -> !"0".equals(ctx.getSharedPreferences("logTimeSP", 0).getString("last_upload_systemlogs_time", "0")));
		new LogUtils(ctx).upLoadSystemLogs(uid);
		// The third call falls inside the two-hour window and must send nothing; the one-second
		// pause gives any upload it did start time to reach the server before the count is
		// checked.
		Thread.sleep(1000);
		assertEquals(2, server.logUploads().size());
	}

	@Test
	public void upLoadLogSendsATextFileAsItIs() throws Exception {
		File notes = new File(crashDir, "notes.txt");
		// 日 spans the end of the first 5120-byte read
		byte[] text = (String.format("%5119s", "") + "日志").getBytes("UTF-8");
		Files.write(notes.toPath(), text);

		// upLoadLog takes the full URL, so it is aimed straight at the server; empty FileParams
		// and a plain HttpCallBack are enough because only the file bytes are checked.
		LogUtils.upLoadLog("http://127.0.0.1:" + server.httpPort() + "/emm/uploadlog/upload.usm", new FileParams(), notes.getPath(), new HttpCallBack());
		assertArrayEquals(text, awaitUpload(1).files.get("File"));
	}

	@Test
	public void aNonOkReplyReachesTheFailurePath() throws Exception {
		List<Integer> failures = new CopyOnWriteArrayList<Integer>();
		LogUtils.upLoadLog("http://127.0.0.1:" + server.httpPort() + "/emm/uploadlog/gone.usm", new FileParams(),
				new File(crashDir, "app.cr").getPath(), new HttpCallBack() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						failures.add(errorNo);
					}
				});
		// The test expects the server to answer gone.usm with 404 and that status to arrive as
		// errorNo in onFailure.
		waitFor(() -> failures.contains(404));
	}
}
