/*
 * Static helpers that convert between strings and bytes through Commons Codec: URL encoding, hex,
 * Base64, an MD5 hex digest, and AES with hex-encoded keys and Base64 ciphertext. Methods that
 * take no charset use UTF-8 for text and US-ASCII for the encoded form. They turn the checked
 * UnsupportedEncodingException into an AssertionError, because the Java platform must support both
 * charsets. generateAESKey produces the hex key string that encodeAES and decodeAES expect.
 */
package com.lannetia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.net.URLCodec;

public class Codec 
{
	static public  final String DEFAULT_CHARSET = "UTF-8";
	static public  final String HEX_CHARSET     = "US-ASCII";
	static public  final String URL_CHARSET     = "US-ASCII";
	static public  final String BASE64_CHARSET  = "US-ASCII";



	static public String encodeURL(
		String string) 
	{
		try 
		{
			return encodeURL(string, Codec.DEFAULT_CHARSET);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Charset really should be supported.
			throw new AssertionError("Standard charset not supported: " + DEFAULT_CHARSET);
		}
	}

	static public String encodeURL(
		String  string,
		String  charset) 
	throws UnsupportedEncodingException
	{
		// Input that StringUtils.isEmpty accepts yields an empty string. Otherwise the text
		// becomes bytes in the given charset and is percent-encoded. With a null BitSet, Commons
		// Codec uses its www-form safe set, so a space becomes +. The result is read back as
		// ASCII.
		return
			StringUtils.isEmpty(string) ?
				new String() :
				new String(URLCodec.encodeUrl(null, string.getBytes(charset)), URL_CHARSET);
	}

	static public String decodeURL(
		String  string) 
	{
		try 
		{
			return decodeURL(string, Codec.DEFAULT_CHARSET);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Charset really should be supported.
			throw new AssertionError("Standard charset not supported: " + DEFAULT_CHARSET);
		}
	}

	static public String decodeURL(
		String  string,
		String  charset) 
	throws UnsupportedEncodingException 
	{
		if (StringUtils.isEmpty(string)) 
		{
			return new String();
		}

		try 
		{
			// The encoded form is ASCII; only the decoded bytes are read in the caller's charset.
			// A malformed escape such as %G1 becomes IllegalArgumentException.
			return new String( 
					URLCodec.decodeUrl(string.getBytes(URL_CHARSET)), charset);
		}
		catch (DecoderException e) 
		{
			throw new IllegalArgumentException("Not correctly URL encoded", e);
		}
	}

	static public String encodeHex(
		byte[] block) 
	{
		return new String(Hex.encodeHex(block));
	}

	static public byte[] decodeHex(
		String hex) 
	{
		try 
		{
			// An odd number of digits or a non-hex character raises IllegalArgumentException.
			return Hex.decodeHex(hex.toCharArray());
		}
		catch (DecoderException e) 
		{
			throw new IllegalArgumentException("Invalid hex encoding", e);
		}
	}

	static public String encodeBase64(
		byte[] block) 
	{
		try 
		{
			return new String(Base64.encodeBase64(block), BASE64_CHARSET);
		}
		catch (UnsupportedEncodingException e) 
		{
			// Charset really should be supported.
			throw new AssertionError("Standard charset not supported: " + BASE64_CHARSET);
		}
	}

	static public byte[] decodeBase64(
		String base64) 
	{
		try 
		{
			return Base64.decodeBase64(base64.getBytes(BASE64_CHARSET));
		}
		catch (UnsupportedEncodingException e) 
		{
			// Charset really should be supported.
			throw new AssertionError("Standard charset not supported: " + BASE64_CHARSET);
		}
	}

	static public String encodeMD5(
		String string) 
	{
		return encodeMD5(string, DEFAULT_CHARSET);
	}

	static public String encodeMD5(
		String string,
		String charset) 
	{
		try 
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			// The 16-byte digest becomes a 32-character lowercase hex string.
			return new String(
				encodeHex(md5.digest(string.getBytes(charset))));
		}
		catch (NoSuchAlgorithmException e) 
		{
			// MD5 really should be available.
			throw new AssertionError("No instance of MD5 available");
		}
		catch (UnsupportedEncodingException e) 
		{
			throw new IllegalArgumentException("Invalid encoding" + charset, e);
		}
	}

	static public String generateAESKey() 
	throws NoSuchAlgorithmException
	{
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		// Makes a 256-bit key, returned as 64 hex characters.
		keyGen.init(256);

		return Codec.encodeHex(keyGen.generateKey().getEncoded());
	}

	static public String encodeAES(
		String  value,
		String  key) 
	throws Exception
	{
		Cipher cipher =
			Cipher.getInstance("AES");

		// The key string is hex-decoded into raw bytes whose length sets the AES key size; for
		// example, 32 hex characters give a 16-byte, 128-bit key.
		cipher.init(Cipher.ENCRYPT_MODE,
			new SecretKeySpec(Codec.decodeHex(key), "AES"));

		// The ciphertext bytes are Base64-encoded, so the result is plain ASCII text.
		return Codec.encodeBase64(
			cipher.doFinal(value.getBytes(Codec.DEFAULT_CHARSET)));
	}

	static public String decodeAES(
		String  value,
		String  key) 
	throws Exception
	{
		Cipher cipher =
			Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE,
			new SecretKeySpec(decodeHex(key), "AES"));

		// Reverses encodeAES step by step: Base64-decode, decrypt with the same hex key, then read
		// the plaintext as UTF-8.
		return new String(
			cipher.doFinal(decodeBase64(value)), Codec.DEFAULT_CHARSET);
	}
}
