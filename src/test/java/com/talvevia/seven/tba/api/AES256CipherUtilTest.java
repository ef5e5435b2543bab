/*
 * Round-trips a JSON message with a non-ASCII letter through AES256CipherUtil: the ciphertext must
 * not show its type word, and it must decrypt back exactly.
 */
package com.talvevia.seven.tba.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AES256CipherUtilTest {

	@Test
	public void decryptGivesBackWhatEncryptTook() throws Exception {
		String plain = "{\"type\":\"CONTACT\",\"json\":{\"name\":\"Zoë\",\"detail\":\"Hi\"}}";

		String encrypted = AES256CipherUtil.encrypt(plain);

		assertFalse(encrypted.contains("CONTACT"));
		assertEquals(plain, AES256CipherUtil.decrypt(encrypted));
	}
}
