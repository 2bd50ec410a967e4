/*
 * Checks where LogTools and LogUtils write. Warn and error entries go both to logcat, seen through
 * ShadowLog, and into one framed log file. SSO auth lines split into an info file and an error
 * file by their boolean. System logs get one file per call under their level's folder and none
 * without a user id. upZipFile must restore folder entries and non-Latin names, and isHasFile must
 * find a file past a folder holding only empty folders. File writes happen on background threads,
 * so reads are polled with waitFor.
 */
package cn.com.talletia.android.logmanager;

import static cn.com.talletia.android.logmanager.LogTestSupport.named;
import static cn.com.talletia.android.logmanager.LogTestSupport.read;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

	/**
	 * The log files outlive each test, so every line carries this per-instance mark and text left
	 * by earlier tests cannot satisfy an assertion.
	 */
	private final String mark = "m" + System.nanoTime();

	@Test
	public void levelsGoToLogcatAndFramedIntoTheLogFile() throws Exception {
		LogTools.w("LogFilesTest", mark + " warn");
		LogTools.e("LogFilesTest", mark + " error", new IllegalStateException("boom"));

		List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("LogFilesTest");
		assertEquals(Log.WARN, logcat.get(0).type);
		assertEquals(Log.ERROR, logcat.get(1).type);
		// Logcat gets the text followed by the throwable's message, for example "<mark> error
		// boom", while the file gets the stack trace on a line of its own.
		assertEquals(mark + " error boom", logcat.get(1).msg);
		File logFile = new File(LogConstants.SD_LOG_DIR);
		// each entry is written by a thread of its own, in either order
		waitFor(() -> read(logFile).contains(mark + " warn\n") && read(logFile).contains("boom"));
		String text = read(logFile);
		// Entries in the file are framed by a row of asterisks.
		assertTrue(text.contains("****************************************************\n"));
		assertTrue(text.contains("LogFilesTest: " + mark + " warn\n"));
		// The error text is followed by a newline and then the exception as toString prints it.
		assertTrue(text.contains("LogFilesTest: " + mark + " error\njava.lang.IllegalStateException: boom"));
	}

	@Test
	public void ssoAuthLogsGoToThePackageInfoAndErrorFiles() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		LogTools.printSSOAuthLogToSD(ctx, true, "SSO", mark + " signed in");
		LogTools.printSSOAuthLogToSD(ctx, false, "SSO", mark + " token refused");

		String base = LogConstants.SD_CECHE_DIR + "/." + ctx.getPackageName();
		File info = new File(base + LogConstants.SD_SSOAuth_INFO_LOG_DIR);
		File error = new File(base + LogConstants.SD_SSOAuth_ERROR_LOG_DIR);
		waitFor(() -> read(info).contains("SSO: " + mark + " signed in") && read(error).contains("SSO: " + mark + " token refused"));
		// true selects the info file and false the error file, so the refused line must be absent
		// from the info file.
		assertTrue(!read(info).contains("refused"));
	}

	@Test
	public void systemLogsGetOneFilePerCallUnderTheirLevelAndNoneWithoutUser() throws Exception {
		String uid = "u" + mark;
		// An entry without a user id must not produce a file; with an empty id its name would end
		// in "_.txt", which the last assertion rules out.
		LogUtils.writeSystemLogs(enumLogLevel.WARN, new LogInfo.Builder().logStr("no user").build());
		LogUtils.writeSystemLogs(enumLogLevel.WARN, new LogInfo.Builder().logStr("disk full").userID(uid).build());

		File dir = new File(LogConstants.SD_WARN_LOG_DIR);
		// the file exists before its thread has written it
		waitFor(() -> named(dir, "_" + uid + ".txt").length == 1 && read(named(dir, "_" + uid + ".txt")[0]).contains("logStr: disk full\n"));
		// Names follow warn_log_..._<uid>.txt; only the prefix and the suffix are checked.
		assertTrue(named(dir, "_" + uid + ".txt")[0].getName().startsWith("warn_log_"));
		assertEquals(0, named(dir, "_.txt").length);
	}

	@Test
	public void upZipFileRestoresFolderEntriesAndNonLatinNames() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), mark + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The explicit folder entry ahead of its file checks that the folder does not stop the
		// file beneath it from being extracted.
		out.putNextEntry(new ZipEntry("文档/"));
		out.putNextEntry(new ZipEntry("文档/说明.txt"));
		// The entry holds UTF-8 bytes and read() decodes UTF-8, so "hello" round-trips exactly.
		out.write("hello".getBytes("UTF-8"));
		out.close();
		File target = new File(zip.getParentFile(), "日志");

		LogUtils.upZipFile(zip, target.getPath());
		assertEquals("hello", read(new File(target, "文档/说明.txt")));
	}

	@Test
	public void isHasFileLooksPastAFolderOfEmptyFolders() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), mark);
		// old contains only the empty folder old/empty, so isHasFile has to look further along the
		// list, to log.txt, to answer true.
		new File(root, "old/empty").mkdirs();
		File log = new File(root, "log.txt");
		log.createNewFile();

		assertTrue(LogUtils.isHasFile(Arrays.asList(new File(root, "old"), log)));
	}
}
