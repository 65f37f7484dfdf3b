// Stand-in for RSA SSL-J's com.rsa.ssl.SSLSocket: a JSSE socket layered over an already connected plain socket
// (see SSLParams for how versions, cipher suites, certificates and keys are handed on).
package com.rsa.ssl;

import com.rsa.certj.cert.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import javax.net.ssl.SSLPeerUnverifiedException;

public class SSLSocket extends Socket
{
	private javax.net.ssl.SSLSocket _ssl;

	public SSLSocket(Socket plain, SSLParams params) throws IOException, GeneralSecurityException
	{
		this(plain, params, true);
	}

	SSLSocket(Socket plain, SSLParams params, boolean client) throws IOException, GeneralSecurityException
	{
		_ssl = params.layer(plain, client);
	}

	public X509Certificate[] getPeerCertificateChain() throws IOException
	{
		Certificate[] certs;
		try
		{
			certs = _ssl.getSession().getPeerCertificates();
		}
		catch (SSLPeerUnverifiedException e)
		{
			return null;
		}
		X509Certificate[] chain = new X509Certificate[certs.length];
		try
		{
			for (int i = 0; i < certs.length; i++)
			{
				byte[] der = certs[i].getEncoded();
				chain[i] = new X509Certificate(der, 0, der.length);
			}
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
		return chain;
	}

	// handshakes again; the parameters' key store is read anew, so a chain and key added since are offered
	public void renegotiate(SSLParams params) throws IOException
	{
		_ssl.startHandshake();
	}

	public void close() throws IOException { _ssl.close(); }
	public InetAddress getInetAddress() { return _ssl.getInetAddress(); }
	public InputStream getInputStream() throws IOException { return _ssl.getInputStream(); }
	public InetAddress getLocalAddress() { return _ssl.getLocalAddress(); }
	public int getLocalPort() { return _ssl.getLocalPort(); }
	public OutputStream getOutputStream() throws IOException { return _ssl.getOutputStream(); }
	public int getPort() { return _ssl.getPort(); }
	public int getReceiveBufferSize() throws SocketException { return _ssl.getReceiveBufferSize(); }
	public int getSendBufferSize() throws SocketException { return _ssl.getSendBufferSize(); }
	public int getSoLinger() throws SocketException { return _ssl.getSoLinger(); }
	public int getSoTimeout() throws SocketException { return _ssl.getSoTimeout(); }
	public boolean getTcpNoDelay() throws SocketException { return _ssl.getTcpNoDelay(); }
	public void setReceiveBufferSize(int size) throws SocketException { _ssl.setReceiveBufferSize(size); }
	public void setSendBufferSize(int size) throws SocketException { _ssl.setSendBufferSize(size); }
	public void setSoLinger(boolean on, int linger) throws SocketException { _ssl.setSoLinger(on, linger); }
	public void setSoTimeout(int timeout) throws SocketException { _ssl.setSoTimeout(timeout); }
	public void setTcpNoDelay(boolean on) throws SocketException { _ssl.setTcpNoDelay(on); }
	public String toString() { return _ssl.toString(); }
}
