package com.lannetia.android.lib.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import com.lannetia.util.Codec;

/**
 * Trusts a peer only when the public key of its certificate, the first in the chain, is the
 * pinned key. The key is given as the hex of its DER encoding (X.509 SubjectPublicKeyInfo), as
 * PublicKey.getEncoded returns it.
 */
public class PublicKeyManager implements X509TrustManager
{
	private final byte[] publicKey;

	/**
	 * Throws IllegalArgumentException when the string is not hex.
	 */
	public PublicKeyManager(String publicKeyHex)
	{
		this.publicKey = Codec.decodeHex(publicKeyHex);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		checkPinned(chain);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		checkPinned(chain);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}

	private void checkPinned(X509Certificate[] chain) throws CertificateException
	{
		if (chain == null || chain.length == 0)
		{
			throw new CertificateException("No certificate");
		}
		if (!Arrays.equals(publicKey, chain[0].getPublicKey().getEncoded()))
		{
			throw new CertificateException("Public key is not the pinned key");
		}
	}
}
