/*
 * Replacement for the maker's crypto library (cn.com.talletia.crypto), which cannot be had.
 * The algorithm named "rabin" (the only name the SDK uses) is done here as a hybrid public-key scheme
 * from the JDK: a fresh AES-128/GCM key encrypts the text and RSA-OAEP (SHA-256, MGF1 SHA-256) wraps
 * that key. Cipher text = Base64 of [2-byte length of the wrapped key][wrapped key][12-byte IV][AES-GCM
 * output]. Keys are Base64 X.509 (public) and PKCS#8 (private) RSA keys. Any other algorithm name throws.
 */
package cn.com.talletia.crypto.encdec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class CryptoOperator {

	public static final String ALGO_RABIN = "rabin";

	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private String algo;

	public CryptoOperator() {
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	public String encrypt(String plain, String publicKeyBase64) throws Exception {
		checkAlgo();
		Key publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(publicKeyBase64)));
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey aesKey = generator.generateKey();

		Cipher rsa = rsaCipher(Cipher.WRAP_MODE, publicKey);
		byte[] wrapped = rsa.wrap(aesKey);

		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
		byte[] body = aes.doFinal(plain.getBytes(StandardCharsets.UTF_8));

		ByteBuffer out = ByteBuffer.allocate(2 + wrapped.length + iv.length + body.length);
		out.putShort((short) wrapped.length).put(wrapped).put(iv).put(body);
		return Base64.getEncoder().encodeToString(out.array());
	}

	public String decrypt(String cipherText, String privateKeyBase64) throws Exception {
		checkAlgo();
		Key privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKeyBase64)));
		ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(cipherText.replaceAll("\\s", "")));
		byte[] wrapped = new byte[in.getShort() & 0xffff];
		in.get(wrapped);
		byte[] iv = new byte[IV_LENGTH];
		in.get(iv);
		byte[] body = new byte[in.remaining()];
		in.get(body);

		Cipher rsa = rsaCipher(Cipher.UNWRAP_MODE, privateKey);
		Key aesKey = rsa.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
		return new String(aes.doFinal(body), StandardCharsets.UTF_8);
	}

	private void checkAlgo() throws NoSuchAlgorithmException {
		if (!ALGO_RABIN.equalsIgnoreCase(algo)) {
			throw new NoSuchAlgorithmException("unsupported crypto algorithm: " + algo);
		}
	}

	private static Cipher rsaCipher(int mode, Key key) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
		rsa.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
		return rsa;
	}

	private static byte[] decodeKey(String base64) {
		return Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
	}
}
