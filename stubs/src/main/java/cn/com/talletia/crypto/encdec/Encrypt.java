/*
 * Replacement for the maker's crypto library (cn.com.talletia.crypto), which cannot be had.
 * Reversible AES-128/GCM with a key built into this class (the first 16 bytes of SHA-256 of a fixed
 * phrase); the text is Base64 of a random 12-byte IV followed by the cipher text. The SDK makes the
 * login EToken with it and the stand-in server reads the EToken back with it: the plain text of an
 * EToken is userId + "\n" + password.
 */
package cn.com.talletia.crypto.encdec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encrypt {

	/** Between user id and password in an EToken's plain text. */
	public static final String SEPARATOR = "\n";

	private static final String KEY_PHRASE = "talletia-sdk stand-in shared key";
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private Encrypt() {
	}

	public static String EncryptEmployeeNoAndPasword(String userId, String password) {
		return encryptText(userId + SEPARATOR + password);
	}

	private static String encryptText(String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException("AES/GCM not available", e);
		}
	}

	/** Reverses a text made by this class; null when the text was not made by it. */
	public static String Decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] in = Base64.getDecoder().decode(text.trim());
			if (in.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec key() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
