/*
 * Tests PublicKeyManager's pinning by building chains from PEM constants with the JDK's X.509
 * CertificateFactory. The manager is given the pinned key as hex. Three cases: the pinned
 * certificate alone passes, and a chain with another key alone is refused with a
 * CertificateException. A chain whose server certificate has another key is refused even when the
 * pinned certificate follows it.
 */
package com.lannetia.android.lib.network;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class PublicKeyManagerTest
{
	/** Self-signed certificate whose key is PINNED_KEY. */
	private static final String PINNED_CERTIFICATE =
		"-----BEGIN CERTIFICATE-----\n"
		+ "MIIBiDCCAS+gAwIBAgIUUEsC3kkUVIytcIUEUEDZGzp/FtgwCgYIKoZIzj0EAwIw\n"
		+ "GTEXMBUGA1UEAwwOcGlubmVkLmV4YW1wbGUwIBcNMjYxMjE3MjMwMjIxWhgPMjEy\n"
		+ "NjExMjMyMzAyMjFaMBkxFzAVBgNVBAMMDnBpbm5lZC5leGFtcGxlMFkwEwYHKoZI\n"
		+ "zj0CAQYIKoZIzj0DAQcDQgAE5vjm6mFzo+Hs2DcnpIGFWJ1CS3QfJPp+ILMDnvqi\n"
		+ "LnHMrXH1hGf2wnLA0G6VkZI3FtK+Ij7tO6C2pmj1awXQOaNTMFEwHQYDVR0OBBYE\n"
		+ "FNKEJc4+I6uDo+QqvL5aUgkD6BOWMB8GA1UdIwQYMBaAFNKEJc4+I6uDo+QqvL5a\n"
		+ "UgkD6BOWMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgX/CvtGea\n"
		+ "GcFRQ6UWrPlgj8TcxQ/RnZrFGoDvwf83hp8CIDuGw8CASbPrAtzUIucRe27q7NcE\n"
		+ "m17b4J+oJuIsMYxA\n"
		+ "-----END CERTIFICATE-----\n";

	/** Self-signed certificate with another key. */
	private static final String OTHER_CERTIFICATE =
		"-----BEGIN CERTIFICATE-----\n"
		+ "MIIBhzCCAS2gAwIBAgIUQOcLxAKKZfWVVFic8TbPqsTNia4wCgYIKoZIzj0EAwIw\n"
		+ "GDEWMBQGA1UEAwwNb3RoZXIuZXhhbXBsZTAgFw0yNjEyMTcyMzAyMjFaGA8yMTI2\n"
		+ "MTEyMzIzMDIyMVowGDEWMBQGA1UEAwwNb3RoZXIuZXhhbXBsZTBZMBMGByqGSM49\n"
		+ "AgEGCCqGSM49AwEHA0IABBS2cdeHuUHlovZCoJQEV2k7Ksr7RXKyEkxrDHxja/9x\n"
		+ "dmzrMyEMgkSJmhLFE3dY4CD2939EG4Dpbir5qEzWuHyjUzBRMB0GA1UdDgQWBBTx\n"
		+ "Yr72uJET4ZZ2hVeWPzjFxIUtJzAfBgNVHSMEGDAWgBTxYr72uJET4ZZ2hVeWPzjF\n"
		+ "xIUtJzAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQDT8B8tGxtG\n"
		+ "4EXaZz8pvMY7SYkWokg37DCzp7302EHZ2QIgRbtPvApTXNctylMiI7ufY1dvTwge\n"
		+ "dqXQQlqk1E6eHnI=\n"
		+ "-----END CERTIFICATE-----\n";

	/**
	 * Hex of the DER public key (SubjectPublicKeyInfo) of PINNED_CERTIFICATE, as
	 * `openssl x509 -pubkey -noout | openssl pkey -pubin -outform DER | xxd -p` prints it.
	 */
	private static final String PINNED_KEY =
		"3059301306072a8648ce3d020106082a8648ce3d03010703420004e6f8e6ea6173a3e1ecd83727a48185589d"
		+ "424b741f24fa7e20b3039efaa22e71ccad71f58467f6c272c0d06e9591923716d2be223eed3ba0b6a668f56b"
		+ "05d039";

	/**
	 * Parses one PEM certificate; the text is pure ASCII, so US-ASCII bytes reproduce it exactly,
	 * and the cast holds because an X.509 factory yields X509Certificate.
	 */
	private static X509Certificate certificate(String pem) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes("US-ASCII")));
	}

	@Test
	public void trustsServerWithPinnedKey() throws Exception
	{
		// There is no assertion: the test passes when checkServerTrusted returns without throwing.
		new PublicKeyManager(PINNED_KEY).checkServerTrusted(
				new X509Certificate[] { certificate(PINNED_CERTIFICATE) }, "ECDHE_ECDSA");
	}

	@Test
	public void refusesServerWithAnotherKey() throws Exception
	{
		PublicKeyManager manager = new PublicKeyManager(PINNED_KEY);
		X509Certificate[] chain = { certificate(OTHER_CERTIFICATE) };
		try
		{
			manager.checkServerTrusted(chain, "ECDHE_ECDSA");
			// Reached only if the check returned normally, which fails the test; a thrown
			// CertificateException skips it and lands in the empty catch.
			fail("another key was trusted");
		}
		catch (CertificateException expected)
		{
		}
	}

	@Test
	public void judgesTheServerCertificateNotItsIssuer() throws Exception
	{
		// The pinned key further up the chain does not make the server's own key trusted.
		PublicKeyManager manager = new PublicKeyManager(PINNED_KEY);
		// The server certificate comes first, as in a TLS chain, with the pinned certificate at
		// index 1, so a check that searched the whole chain for the key would pass and fail this
		// test.
		X509Certificate[] chain = { certificate(OTHER_CERTIFICATE), certificate(PINNED_CERTIFICATE) };
		try
		{
			manager.checkServerTrusted(chain, "ECDHE_ECDSA");
			fail("a chain ending in the pinned key was trusted");
		}
		catch (CertificateException expected)
		{
		}
	}
}
