// Stand-in for RSA SSL-J's com.rsa.ssl.CipherSuiteLists. The export suites don't exist in the JDK: the export
// list gives the JDK's default cipher suites with 128-bit ciphers, the full list all of the JDK's default suites.
package com.rsa.ssl;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import javax.net.ssl.SSLContext;

public class CipherSuiteLists
{
	public static CipherSuite[] RSA_Export_With_All()
	{
		return list("_128_");
	}

	public static CipherSuite[] RSA_With_All()
	{
		return list("_");
	}

	private static CipherSuite[] list(String part)
	{
		Vector suites = new Vector();
		try
		{
			String[] names = SSLContext.getDefault().getDefaultSSLParameters().getCipherSuites();
			for (int i = 0; i < names.length; i++)
				if (names[i].indexOf(part) >= 0)
					suites.addElement(new CipherSuite(names[i]));
		}
		catch (NoSuchAlgorithmException e)
		{
			// no SSL in this JDK: an empty list
		}
		CipherSuite[] list = new CipherSuite[suites.size()];
		suites.copyInto(list);
		return list;
	}
}
