/*
 * Provides the polling, file reading, zip listing and server-pointing helpers that the log tests
 * share. named and read never throw on a missing file; they return an empty array or an empty
 * string, so they can sit inside waitFor conditions that are checked before the file exists.
 * pointUploadAt writes the host and port into the SSO app's preferences; LogUploadTest calls it in
 * setUp and again after restarting the server on a new port.
 */
package cn.com.talletia.android.logmanager;

import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Waiting, reading and pointing helpers shared by the log tests. */
public final class LogTestSupport {

	/**
	 * The package whose currentDomainSPSI preferences pointUploadAt writes.
	 */
	static final String SSO_PACKAGE = "com.zte.softda";

	private LogTestSupport() {
	}

	/** The files of dir whose names end with suffix (none when dir is missing). */
	public static File[] named(File dir, String suffix) {
		// listFiles gives null when dir is missing or is not a folder, and the next line turns
		// that into an empty array.
		File[] files = dir.listFiles((d, n) -> n.endsWith(suffix));
		return files == null ? new File[0] : files;
	}

	public static String read(File file) {
		try {
			// A missing file, a folder or an I/O error all read as "", so a contains() check just
			// keeps waiting instead of failing.
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (IOException e) {
			return "";
		}
	}

	public static List<String> zipEntries(byte[] zip) throws IOException {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// Only entry names are collected; getNextEntry skips over each entry's contents.
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			names.add(e.getName());
		}
		in.close();
		return names;
	}

	/** Waits until no thread runs code of c's inner classes (its upload threads among them). */
	public static void waitForThreadsOf(Class<?> c) throws Exception {
		// Nested and anonymous classes have binary names of the form Outer$Inner, so any stack
		// frame whose class starts with c's name plus $ means such code is still running on some
		// thread.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(c.getName() + "$")));
	}

	/** Makes the SSO app known and points its currentDomainSPSI preferences at 127.0.0.1:port. */
	public static void pointUploadAt(Context ctx, int port) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = SSO_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = SSO_PACKAGE;
		info.applicationInfo.dataDir = new File(ctx.getDataDir().getParentFile(), SSO_PACKAGE).getPath();
		// createPackageContext below fails for a package the package manager does not know, so it
		// is installed first.
		shadowOf(ctx.getPackageManager()).installPackage(info);
		// commit() writes synchronously, so the values are in place before the caller starts an
		// upload.
		ctx.createPackageContext(SSO_PACKAGE, 0).getSharedPreferences("currentDomainSPSI", Context.MODE_PRIVATE).edit()
				.putString("currentDomainSI", "127.0.0.1").putString("currentDomainPort", String.valueOf(port)).commit();
	}
}
