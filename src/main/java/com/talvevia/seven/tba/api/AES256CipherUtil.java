package com.talvevia.seven.tba.api;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * The encoding of the "content" field both ways between the app and the server: AES-256 in CBC
 * mode with PKCS5 padding under the key below. The text is UTF-8; the output is Base64 of a random
 * 16-byte IV followed by the ciphertext.
 */
public class AES256CipherUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * The 256-bit key, as hex.
	 */
	private static final String KEY_HEX = "27fa409f96aba877df1c2d08f3ddd0690052bc5a34f7ceaf5ff336e3b828a100";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String plain) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return new String(Base64.encodeBase64(out), "US-ASCII");
	}

	public static String decrypt(String base64) throws Exception
	{
		byte[] in = Base64.decodeBase64(base64.getBytes("US-ASCII"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}

	private static SecretKeySpec key() throws Exception
	{
		return new SecretKeySpec(Hex.decodeHex(KEY_HEX.toCharArray()), "AES");
	}
}
