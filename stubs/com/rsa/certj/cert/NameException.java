// Stand-in for RSA Cert-J's com.rsa.certj.cert.NameException: a name can't be read or built.
package com.rsa.certj.cert;

public class NameException extends Exception
{
	public NameException(String message)
	{
		super(message);
	}
}
