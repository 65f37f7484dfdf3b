// Stand-in for RSA SSL-J's com.rsa.ssl.SSLServerSocket: a server socket whose accepted connections do the
// server side of SSL through JSSE (see SSLParams).
package com.rsa.ssl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;

public class SSLServerSocket extends ServerSocket
{
	private SSLParams _params;

	public SSLServerSocket(int port, SSLParams params) throws IOException
	{
		super(port);
		_params = params;
	}

	public Socket accept() throws IOException
	{
		Socket plain = super.accept();
		try
		{
			return new SSLSocket(plain, _params, false);
		}
		catch (GeneralSecurityException e)
		{
			plain.close();
			throw new IOException(e.getMessage());
		}
	}
}
