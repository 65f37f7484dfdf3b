package com.garderen.common.client.util;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a clear password before it is sent to the server ("EPass"
 * capability): Base64 of its UTF-8 bytes.
 */
public final class PasswordEncoder {

	/**
	 * @param pass clear password
	 * @return the encoded password
	 */
	public static String encode(String pass) {
		// a zero key leaves out Base64's per-byte shift: plain Base64
		return Base64.encode(new String(pass.getBytes(StandardCharsets.UTF_8),
			StandardCharsets.ISO_8859_1), "\0");
	}
}
