// Stand-in for RSA Cert-J's com.rsa.certj.cert.X509Certificate, handing on to java.security.cert.X509Certificate.
package com.rsa.certj.cert;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class X509Certificate
{
	private java.security.cert.X509Certificate _cert;
	private byte[] _der;

	public X509Certificate(byte[] cert, int offset, int len) throws CertificateException
	{
		try
		{
			_cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert, offset, len));
			_der = _cert.getEncoded();
		}
		catch (java.security.cert.CertificateException e)
		{
			throw new CertificateException(e.getMessage());
		}
	}

	public boolean checkValidityDate(Date date)
	{
		try
		{
			_cert.checkValidity(date);
			return true;
		}
		catch (java.security.cert.CertificateException e)
		{
			return false;
		}
	}

	public int getDERLen(int special)
	{
		return _der.length;
	}

	public void getDEREncoding(byte[] out, int offset, int special) throws CertificateException
	{
		if (out.length - offset < _der.length)
			throw new CertificateException("Buffer too small for the certificate");
		System.arraycopy(_der, 0, out, offset, _der.length);
	}

	public Date getEndDate()
	{
		return _cert.getNotAfter();
	}

	public X500Name getIssuerName() throws NameException
	{
		return new X500Name(_cert.getIssuerX500Principal().getEncoded(), 0, 0);
	}

	public byte[] getSerialNumber()
	{
		return _cert.getSerialNumber().toByteArray();
	}

	public X500Name getSubjectName() throws NameException
	{
		return new X500Name(_cert.getSubjectX500Principal().getEncoded(), 0, 0);
	}
}
