package com.garderen.common.client.util;

/**
 * A private key and the certificate chain that goes with it.
 */
public class VKeyPair
{
	private VPrivateKey _key;
	private VCertificateChain _chain;

	public VKeyPair(VPrivateKey key, VCertificate cert)
	{
		_key = key;
		_chain = new VCertificateChain(cert);
	}

	public VPrivateKey getKey()
	{
		return _key;
	}

	public VCertificateChain getCertificateChain()
	{
		return _chain;
	}
}
