/*
 * Replacement for the maker's crypto library (cn.com.talletia.crypto), which cannot be had.
 * Hashes a string with a java.security.MessageDigest; names are taken case-insensitively and
 * "sha1"/"sha256" style names get their dash ("sha-1" -> SHA-1). Result: lower-case hex of the UTF-8 bytes.
 */
package cn.com.talletia.crypto.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class HashOperator {

	private String algo = "SHA-1";

	public HashOperator() {
	}

	/** Throws IllegalArgumentException for a digest the JDK does not know. */
	public void setAlgo(String name) {
		String digest = name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
		if (digest.matches("SHA\\d+")) {
			digest = "SHA-" + digest.substring(3);
		}
		try {
			MessageDigest.getInstance(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("unknown hash algorithm: " + name, e);
		}
		algo = digest;
	}

	public String stringToHash(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance(algo).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
