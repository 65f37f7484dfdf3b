package com.garderen.common.client.util;

import com.rsa.ssl.CipherSuite;
import com.rsa.ssl.CipherSuiteLists;

/**
 * Strong encryption support: VgnSocketFactory loads this class by name and
 * uses its cipher suites instead of the export list when it is present.
 */
public class VSFSupport
{
	public CipherSuite[] getList()
	{
		return CipherSuiteLists.RSA_With_All();
	}
}
