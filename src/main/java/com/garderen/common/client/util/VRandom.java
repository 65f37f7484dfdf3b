package com.garderen.common.client.util;

import java.security.SecureRandom;

/**
 * Source of random bytes for seeding the SSL parameters.
 */
public class VRandom
{
	private static SecureRandom _random = new SecureRandom();

	public static byte[] nextBytes(int count)
	{
		byte[] bytes = new byte[count];
		_random.nextBytes(bytes);
		return bytes;
	}
}
