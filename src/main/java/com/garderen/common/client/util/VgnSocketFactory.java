/*
 * Opens client sockets that run either in plain mode or over the RSA SSL library, picking the mode
 * itself or through a short header exchange with the server. createVSocket connects a plain socket
 * and, for SOCKET_VSOCKET, calls doVgnHandshake to trade an eight-character client header for a
 * six-byte server header and choose normal, SSL or auth-only mode. SSL and auth-only go through
 * createSSLSocket, which wraps the socket using SSLParams built once from the CA certificates and
 * client key pair, checks the server certificate against the trusted values and records it in the
 * certificate list. So addCACert, setClientInfo and setServerValues must all be called before the
 * first SSL connection.
 */
package com.garderen.common.client.util;

import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.ssl.CipherSuite;
import com.rsa.ssl.CipherSuiteLists;
import com.rsa.ssl.SSLParams;
import com.rsa.ssl.SSLServerSocket;
import com.rsa.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class VgnSocketFactory
{
	public final static String NORMAL = "Normal";
	public final static String SSL = "SSL";

	public final static boolean debug = false;

	private final static char PROTOCOL_DELIM = (char)22; // 22 == SYN
	/**
	 * Sent as header positions 1 and 2, right after the opening delimiter.
	 */
	private final static char PROTOCOL_VERHIGH = '1';
	private final static char PROTOCOL_VERLOW = '0';

	/**
	 * The first three are the modes a connection can end in; SOCKET_VSOCKET makes createVSocket
	 * run the handshake and let the server's reply pick one of them.
	 */
	public final static int SOCKET_NORMAL = 1;
	public final static int SOCKET_SSL = 2;
	public final static int SOCKET_AUTHONLY = 3;
	public final static int SOCKET_VSOCKET = 4;

	private String _clientKeyPass;

	private SSLParams _sslParams;
	private SmartList _caCerts;
	private VKeyPair _clientKP;
	private Vector _serverValues;
	/**
	 * Gains each server certificate seen on a successful SSL connection; getCertList hands out
	 * this same object.
	 */
	private VCertificateList _certList = new VCertificateList();

	/**
	 * Client options sent in the handshake header: the want flags start off and the can flags
	 * start on, and only the want flags have setters here.
	 */
	private boolean _wantAuthentication = false;
	private boolean _wantEncryption = false;
	private boolean _canAuthenticate = true;
	private boolean _canEncrypt = true;

	public void addCACert(VCertificate cert) throws IOException
	{
		// Created on first use, so the list exists only once a CA certificate has been added.
		if (_caCerts == null)
			_caCerts = new SmartList();

		_caCerts.add(cert);
	}

	public void addCACerts(Vector certs) throws IOException
	{
		for (int i=0; i < certs.size(); i++)
		{
			addCACert((VCertificate)certs.elementAt(i));
		}
	}
	
	public String byteArrayToString(byte[] data)
	{
		Log.debug("VgnSocketFactory: converting " + data.length + " bytes");
		// Each byte is written as a signed decimal followed by a comma, so the bytes 1 and -2 give
		// "1,-2,".
		String buf = new String();
		for (int i=0; i < data.length; i++)
			buf += data[i] + ",";
		return buf;
	}

	public ServerSocket createSSLServerSocket(int port) throws Exception
	{
		return new SSLServerSocket(port, getSSLParams());
	}

	public VSocket createSSLSocket(Socket normalSocket) throws IOException,
								VSecurityException
	{
		SSLSocket sslSocket = null;
		VSocket vSock = null;

		try
		{

		// Both wrappers share the cached SSLParams; any failure other than a VSecurityException is
		// rethrown as one carrying only the original message.
		sslSocket  = new SSLSocket(normalSocket, getSSLParams());
		vSock = new VSocket (normalSocket, sslSocket, getSSLParams());

		}
		catch(VSecurityException vsec)
		{
			throw(vsec);
		}
		catch(Exception anyException)
		{
			throw(new VSecurityException(anyException.getMessage()));
		}

		// The trust check comes before the certificate is recorded, so a server that fails it
		// never reaches _certList.
		if (!matchesServerValues(vSock))
			throw new VSecurityException ("Server certificate does not match any trusted values", VSecurityException.SERVER_CERT_MISMATCH, vSock.getServerCert());

		VCertificate cert = vSock.getServerCert ();
		if (cert != null)
			_certList.addCertificate (cert);

		return vSock;
	}

	public Socket createSocket(String host, int port) throws IOException,
								 VSecurityException
	{
		return createSocket(host, port, SOCKET_VSOCKET);
	}

	public Socket createSocket(String host, int port, int type)
						 throws IOException,
						 VSecurityException
	{
		return createVSocket (host, port, type);
	}

	public Socket createVSocket(String host, int port) throws IOException,
									 VSecurityException
	{
		return createVSocket(host, port, SOCKET_VSOCKET);
	}

	public Socket createVSocket(String host, int port, int type)
						 throws IOException,
						 VSecurityException
	{
		Socket sock = null;
		VSocket vSock = null;
		// Stays true until a mode has been set up, so an exception from the handshake or SSL setup
		// closes the raw socket in the finally block and still propagates.
		boolean cleanup = true;

		sock = new Socket (host, port);
		int sockType = type;

		try
		{

		if (sockType == SOCKET_VSOCKET)
			sockType = doVgnHandshake(sock);

		switch (sockType)
		{
		case SOCKET_NORMAL:
			vSock = new VSocket (sock);
			break;
		case SOCKET_SSL:
			vSock = createSSLSocket(sock);
			break;
		case SOCKET_AUTHONLY:
			vSock = createSSLSocket(sock);
			// Built and checked as in SSL mode; the output stream is fetched on the SSL wrapper
			// before useNormalSocket is called on it.
			vSock.getOutputStream ();
			vSock.useNormalSocket ();
			break;
		}
		cleanup = false;

		}
		finally
		{
			if (cleanup)
			{
				vSock = null;
				try
				{
					sock.close();
				}
				catch(IOException ioexc)
				{
					// ignore
				}
			}
		}
		return vSock;
	}

	public int doVgnHandshake (Socket sock) throws IOException, VSecurityException
	{
		final int SEND_HEADER_SIZE = 8;
		final int RECV_HEADER_SIZE = 6;
		// Every header character is ASCII, so each one is written as a single byte whatever the
		// default charset.
		OutputStreamWriter osw = new OutputStreamWriter(sock.getOutputStream());
		InputStream is = sock.getInputStream(); // unbuffered: what follows the header is the next layer's
		char[] sendHeader = new char[SEND_HEADER_SIZE];
		byte[] recvHeader = new byte[RECV_HEADER_SIZE];
		int nc, n;

		// Send initial header so server know what the Vignette version and 
		// what security options the client supports
		sendHeader[0] = PROTOCOL_DELIM;
		sendHeader[1] = PROTOCOL_VERHIGH;
		sendHeader[2] = PROTOCOL_VERLOW;
		// Example: with both want flags false and both can flags true, the header is delimiter,
		// '1', '0', '0', '0', '1', '1', delimiter.
		sendHeader[3] = getVHChar(_wantAuthentication);
		sendHeader[4] = getVHChar(_wantEncryption);
		sendHeader[5] = getVHChar(_canAuthenticate);
		sendHeader[6] = getVHChar(_canEncrypt);
		sendHeader[7] = PROTOCOL_DELIM;

		osw.write(sendHeader);
		osw.flush();

		// A single read may return fewer bytes than asked for, so this loops until six bytes have
		// arrived or the stream ends; nc holds the count actually read.
		for (nc = 0; nc < RECV_HEADER_SIZE && (n = is.read(recvHeader, nc, RECV_HEADER_SIZE - nc)) != -1; nc += n)
			;
		
		// Receive server response. Only a full header starting with the
		// delimiter is accepted.
		if ((nc == RECV_HEADER_SIZE) && (recvHeader[0] == PROTOCOL_DELIM))
		{
			byte highVersion, lowVersion;
			byte serverWantsAuth, serverWantsEnc;

			// If the second header delimiter wasn't found in the first
			// X number of chars, then skip all chars until a delimiter is found
			// (if it is found), or until EOF
			if (recvHeader[RECV_HEADER_SIZE-1] != PROTOCOL_DELIM)
			{
				// Consumes the rest of a longer server header, so the stream sits past its closing
				// delimiter before SSL or plain traffic starts.
				int readBufChar = is.read();
				while ((readBufChar != PROTOCOL_DELIM) && (readBufChar != -1) )
				{
					readBufChar = is.read();
				}
				// Don't care if we didn't find a delimeter
			}

			// The server's version is read but not checked
			highVersion = recvHeader[1];
			lowVersion = recvHeader[2];

			serverWantsAuth = recvHeader[3];
			serverWantsEnc = recvHeader[4];

			// Any byte other than '1' counts as a no from the server.
			if ((serverWantsEnc != '1') && _wantEncryption)
			{
				throw (new VSecurityException("Cannot connect: Client wants encryption and server doesn't support it", VSecurityException.SERVER_CANNOT_ENCRYPT));
			}
			if (((serverWantsAuth == '1') && !_canAuthenticate))
				throw new VSecurityException("Cannot connect: Server wants authentication and client doesn't support it");

			if ((serverWantsEnc == '1') && !_canEncrypt)
				throw (new VSecurityException("Cannot connect: Server wants encryption and client doesn't support it", VSecurityException.CLIENT_CANNOT_ENCRYPT));

			// Example: the server sends auth '1' and enc '0' while the client can do both, so
			// doAuth is true, doEnc false and the result is SOCKET_AUTHONLY; enc '1' gives SSL
			// whatever auth says.
			boolean doAuth = false;
			boolean doEnc = false;
			if ((serverWantsAuth == '1') && _canAuthenticate)
				doAuth = true;
			if ((serverWantsEnc == '1') && _canEncrypt)
				doEnc = true;

			int sockType;
			if (doEnc)
				sockType = SOCKET_SSL;
			else if (doAuth && !doEnc)
				sockType = SOCKET_AUTHONLY;
			else
				sockType = SOCKET_NORMAL;

			return sockType;
		}
		else
			throw new VSecurityException("Cannot connect: VgnHandshake failure");
	}

	public VCertificateList getCertList ()
	{
		return _certList;
	}

	private SSLParams getSSLParams()
						throws VSecurityException, Exception
	{
		VCertificate cert;

		// Built once and cached, so CA certificates or a key pair given after the first SSL
		// connection have no effect.
		if (_sslParams != null)
			return _sslParams;
		_sslParams = new SSLParams();
		int[] versions = { 768 }; // 0x0300, SSL 3.0
		_sslParams.setVersions(versions);
		_sslParams.seedRandom(VRandom.nextBytes(8));
		// The export list is the default; if VSFSupport can be loaded and created by name, its
		// list replaces it, and any failure there is only logged.
		CipherSuite ciphers[] = CipherSuiteLists.RSA_Export_With_All();
		try
		{
			 Log.debug("VgnSocketFactory: about to get ciphers list");
			Class c = Class.forName("com.garderen.common.client.util.VSFSupport");
			VSFSupport vs = (VSFSupport)c.newInstance();
			ciphers = vs.getList();
		}
		catch (Exception e)
		{
			Log.error("VgnSocketFactory: " + e.getMessage());
			// fall back to the export cipher list
		}
		_sslParams.setCipherSuites(ciphers);
		// The update part adds each certificate's encoding after the body has logged it, so cert
		// is set before addCACertificate runs.
		for (Enumeration enumeration = _caCerts.elements(); enumeration.hasMoreElements(); _sslParams.addCACertificate(cert.getEncoded()))
		{
			cert = (VCertificate)enumeration.nextElement();
			Log.debug("VgnSocketFactory: Adding CA Cert:"+cert.getSubjectName());
			Log.debug("VgnSocketFactory: End date:"+cert.getRSACert().getEndDate());
		}

		JSAFE_PrivateKey pkey = _clientKP.getKey().getJSAFEKey(null);
		// The whole chain from the key pair is registered with the private key, and its first
		// certificate is logged as the client's.
		X509Certificate certs[] = _clientKP.getCertificateChain().getRSACerts();
		_sslParams.addCertificateChainAndKey(certs, pkey);
		cert = _clientKP.getCertificateChain().getFirstCertificate();
		Log.debug("VgnSocketFactory: Adding Client Cert:"+cert.getSubjectName());
		Log.debug("VgnSocketFactory: End Date:"+cert.getRSACert().getEndDate());
		Log.debug("VgnSocketFactory: CA name:"+cert.getIssuerName());
		return _sslParams;
	}

	public char getVHChar(boolean val)
	{
		if (val)
			return '1';
		else
			return '0';
	}

	/**
	 * True exactly when VSFSupport cannot be loaded by name, the case in which getSSLParams keeps
	 * the export cipher list.
	 */
	public boolean isExport()
	{
		boolean val = true;
		try
		{
			Class.forName("com.garderen.common.client.util.VSFSupport");
			val = false;
		}
		catch (Exception e)
		{
			// ignore it.
		}

		return val;
	}

	public boolean matchesServerValues(VSocket s)
							  throws VSecurityException
	{
		boolean rc = false;
		VDistName certName = null;

		// An empty list accepts any server, even one with no certificate; otherwise the
		// certificate's subject must match at least one entry's distinguished name on that entry's
		// non-empty fields.
		if (_serverValues.size() == 0)
		{
			rc = true;
		}
		else
		{
			try
			{
				VCertificate vCert = s.getServerCert();

				if (vCert != null)
				{
					certName = vCert.getSubjectName();

					for (Enumeration enumeration = _serverValues.elements();
							 enumeration.hasMoreElements();)
					{
						VServerValues values =
						(VServerValues) enumeration.nextElement();
						// Matching runs on a clone of each stored name, and the loop goes on after
						// a match, since rc can only turn true.
						VDistName serverName =
							(VDistName) values.getDistName().clone();

						if (serverName.matchesNonEmptyFields(certName))
						{
							rc = true;
						}
					}
				}
				else
				{
					rc = false; // no certificate can match a trusted value
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();

				throw new VSecurityException(e.getMessage());
			}
		}
		return rc;
	}

	public boolean needsClientKeyPass()
	{
		// Once SSL parameters exist this reports true; before that, a stored pass is tested by
		// unlocking the key, and with no stored pass the key itself is asked.
		if (_sslParams != null)
			return true;
		if (_clientKeyPass != null)
			try
			{
				_clientKP.getKey().getJSAFEKey(_clientKeyPass);
				return false;
			}
			catch (Exception exception)
			{
				return true;
			}
		else
			return _clientKP.getKey().needsKeyPassword();
	}

	public void setClientInfo(VKeyPair clientKP)
	{
		_clientKP = clientKP;
	}

	public void setClientKeyPass(String keyPass)
							 throws VSecurityException
	{
		try
		{
			// The pass is stored only if it unlocks the key; a failing pass leaves the earlier one
			// in place and comes back as a VSecurityException.
			_clientKP.getKey().getJSAFEKey(keyPass);
			_clientKeyPass = keyPass;
		}
		catch (Exception e)
		{
			throw new VSecurityException(e.getMessage());
		}
	}

	public void setServerValues(Vector values)
	{
		// Holds VServerValues entries; it must be set, even if empty, before any SSL connection
		// because matchesServerValues reads its size.
		_serverValues = values;
	}

	public void setWantAuthentication(boolean val)
	{
		_wantAuthentication = val;
	}

	public void setWantEncryption(boolean val)
	{
		_wantEncryption = val;
	}
}
