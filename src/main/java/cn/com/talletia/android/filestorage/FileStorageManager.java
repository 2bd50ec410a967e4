/*
 * Stores text and files under external storage, encrypted with AES. encrypt puts a fresh random
 * 16-byte IV in front of the CBC output, decrypt splits it off again, and writeAll puts each
 * result in place through a temporary file and a rename. The key comes only from the secret
 * string, so every instance built with the same secret reads the others' files. The class also
 * deletes folders and app databases and appends lines to a plain debug log.
 */
package cn.com.talletia.android.filestorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.content.Context;
import android.os.Environment;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.DateUtil;

/**
 * Encrypted files on external storage, at &lt;externalStorage&gt;/&lt;dir&gt;/&lt;name&gt;. AES
 * (CBC, a random IV before the data) with a key made from a secret: the default secret is the
 * same in every app that uses the SDK, since the sign-in and push files are shared.
 */
public class FileStorageManager {

	private static final String TAG = FileStorageManager.class.getSimpleName();

	private static final String DEFAULT_SECRET_KEY = "cn.com.talletia.android.filestorage";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final String DEBUG_FILE = ".talletia/debug_log.txt";

	private final Context context;
	private final SecretKeySpec key;

	public FileStorageManager(Context context) {
		this(context, DEFAULT_SECRET_KEY);
	}

	public FileStorageManager(Context context, String secretKey) {
		this.context = context;
		// Keeps bytes 0 to 15 of the 32-byte SHA-256 digest, which gives an AES-128 key; a null
		// secretKey ends in an IllegalStateException from sha256.
		this.key = new SecretKeySpec(sha256(secretKey), 0, 16, "AES");
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			// Wraps the checked errors (no SHA-256, no UTF-8) and also the NullPointerException
			// that a null text causes.
			throw new IllegalStateException(e);
		}
	}

	public static File getFile(String dir, String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), dir), name);
	}

	private Cipher cipher(int mode, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}

	private byte[] encrypt(byte[] plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on every write, so writing the same text twice gives different bytes.
		new SecureRandom().nextBytes(iv);
		byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
		// The output is 16 IV bytes followed by the ciphertext. PKCS5 padding rounds up to a full
		// block, so 5 plain bytes give 16 + 16 = 32 bytes, and 16 plain bytes give 16 + 32 = 48.
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return out;
	}

	private byte[] decrypt(byte[] data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// Input shorter than 16 bytes throws from arraycopy; a wrong key or altered data usually
		// fails in doFinal with a padding error.
		System.arraycopy(data, 0, iv, 0, IV_LENGTH);
		return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Writes a temporary file beside the file, then renames it over the file: a reader never sees a partial file. */
	private static void writeAll(File file, byte[] data) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		// The temp file sits in the target's own folder, so the rename stays on one file system;
		// its name starts with the target's name plus .tmp and gets a random suffix.
		File temp = File.createTempFile(file.getName() + ".tmp", null, parent);
		OutputStream out = new FileOutputStream(temp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		// If the rename fails, the temp file is removed and the target keeps its old content.
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new IOException("cannot replace " + file);
		}
	}

	public boolean encryptStringToFile(String dir, String name, String text) throws Exception {
		// The text is encoded as UTF-8 before encryption, and decryptStringFromFile decodes it the
		// same way.
		writeAll(getFile(dir, name), encrypt(text.getBytes("UTF-8")));
		return true;
	}

	/**
	 * @throws java.io.FileNotFoundException when the file does not exist
	 */
	public String decryptStringFromFile(String dir, String name) throws Exception {
		return new String(decrypt(readAll(getFile(dir, name))), "UTF-8");
	}

	public boolean deleteFile(String dir, String name) {
		return getFile(dir, name).delete();
	}

	public boolean deleteAndroidDatabases(String name) {
		return context.deleteDatabase(name);
	}

	/**
	 * Deletes everything inside &lt;externalStorage&gt;/&lt;dir&gt;; the folder itself stays.
	 */
	public boolean clearLocalDirectoryData(String dir) {
		// A missing folder gives no listing, so the result is true.
		return deleteContents(new File(Environment.getExternalStorageDirectory(), dir));
	}

	private static boolean deleteContents(File dir) {
		File[] files = dir.listFiles();
		boolean result = true;
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Contents are deleted first, because File.delete removes only an empty
					// folder.
					result &= deleteContents(file);
				}
				// With &= the loop goes on after a failure: every entry that can be deleted is
				// removed, and any single failure makes the result false.
				result &= file.delete();
			}
		}
		return result;
	}

	public boolean encryptFile(File srcFile, File destFile) {
		try {
			// Takes the whole file as bytes; the output has the same layout as
			// encryptStringToFile's, so decryptStringFromFile can read an encrypted text file.
			writeAll(destFile, encrypt(readAll(srcFile)));
			return true;
		} catch (Exception e) {
			Log.w(TAG, "encryptFile error", e);
			return false;
		}
	}

	public boolean decryptFile(File srcFile, File destFile) {
		try {
			// A failed decryption throws before writeAll, so destFile is left untouched.
			writeAll(destFile, decrypt(readAll(srcFile)));
			return true;
		} catch (Exception e) {
			Log.w(TAG, "decryptFile error", e);
			return false;
		}
	}

	/**
	 * Appends a time-stamped line to the debug file on external storage.
	 */
	public static synchronized void writeFileToDisk(String line) {
		// Static and synchronized on the class, so appends from threads of this process do not
		// interleave.
		File file = new File(Environment.getExternalStorageDirectory(), DEBUG_FILE);
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "writeFileToDisk error", e);
		}
	}
}
