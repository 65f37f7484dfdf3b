package com.garderen.common.client.util;

/**
 * A checked exception thrown when a secure connection can't be set up:
 * handshake, certificate, key or SSL failures.
 */
public class VSecurityException extends Exception
{
	public final static int SERVER_CERT_MISMATCH = 1;
	public final static int SERVER_CANNOT_ENCRYPT = 2;
	public final static int CLIENT_CANNOT_ENCRYPT = 3;

	private int _type;
	private VCertificate _cert;

	public VSecurityException (String message)
	{
		super(message);
	}

	public VSecurityException (String message, int type)
	{
		super(message);
		this._type = type;
	}

	public VSecurityException (String message, int type, VCertificate cert)
	{
		super(message);
		this._type = type;
		this._cert = cert;
	}
}
