// Stand-in for RSA SSL-J's com.rsa.ssl.CipherSuite: names one of the JDK's (JSSE) cipher suites.
package com.rsa.ssl;

public class CipherSuite
{
	private String _name;

	public CipherSuite(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
