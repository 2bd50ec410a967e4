/*
 * Copies a folder tree from the APK's assets to a folder on the file system. copyAssets lists one
 * level with AssetManager.list, recurses into entries that have children and streams the rest
 * through copyFile. The first sub folder that fails stops the whole walk with false.
 */
package cn.com.talletia.android.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.content.res.AssetManager;

import cn.com.talletia.android.common.log.Log;

public class AssetFileUtil {

	private static final String TAG = AssetFileUtil.class.getSimpleName();

	/**
	 * Copies assets/&lt;assetDir&gt; with its sub folders into destDir. A missing asset folder
	 * copies nothing and is no error.
	 *
	 * @return false when a file could not be copied
	 */
	public static boolean copyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(assetDir);
			// This check comes before mkdirs, so an empty or missing source creates no destination
			// folder.
			if (names == null || names.length == 0) {
				return true;
			}
			File dest = new File(destDir);
			dest.mkdirs();
			for (String name : names) {
				String assetPath = assetDir + "/" + name;
				String[] children = assets.list(assetPath);
				// An entry that lists no children is taken as a file, so an empty asset folder is
				// also sent to copyFile.
				if (children != null && children.length > 0) {
					if (!copyAssets(context, assetPath, new File(dest, name).getPath())) {
						return false;
					}
				} else {
					// An IOException here jumps to the catch below and returns false; files
					// already copied stay in place.
					copyFile(assets, assetPath, new File(dest, name));
				}
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "copyAssets " + assetDir + " error", e);
			return false;
		}
	}

	private static void copyFile(AssetManager assets, String assetPath, File dest) throws IOException {
		InputStream in = assets.open(assetPath);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
