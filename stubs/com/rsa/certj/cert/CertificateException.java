// Stand-in for RSA Cert-J's com.rsa.certj.cert.CertificateException: a certificate can't be read or encoded.
package com.rsa.certj.cert;

public class CertificateException extends Exception
{
	public CertificateException(String message)
	{
		super(message);
	}
}
