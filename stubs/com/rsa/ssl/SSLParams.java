// Stand-in for RSA SSL-J's com.rsa.ssl.SSLParams, handing on to JSSE (javax.net.ssl): CA certificates make the
// trust manager, certificate chains with their keys the key manager. SSL 3.0 doesn't exist in the JDK: every
// version asked for up to TLS 1.2 (SSL 3.0 = 768 included) maps to TLSv1.2; cipher suites are the JDK's own
// (see CipherSuiteLists).
package com.rsa.ssl;

import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLParams
{
	private final static char[] ENTRY_PASSWORD = "entry".toCharArray(); // the key store lives in memory only

	private String[] _protocols;
	private String[] _cipherSuites;
	private SecureRandom _random = new SecureRandom();
	private KeyStore _trusted;
	private KeyStore _keys;
	private SSLContext _context;

	public SSLParams() throws GeneralSecurityException, IOException
	{
		_trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		_trusted.load(null, null);
		_keys = KeyStore.getInstance(KeyStore.getDefaultType());
		_keys.load(null, null);
	}

	public void setVersions(int[] versions)
	{
		_protocols = new String[versions.length];
		for (int i = 0; i < versions.length; i++)
			_protocols[i] = versions[i] > 0x0303 ? "TLSv1.3" : "TLSv1.2";
	}

	public void seedRandom(byte[] seed)
	{
		_random.setSeed(seed);
	}

	public void setCipherSuites(CipherSuite[] suites)
	{
		_cipherSuites = new String[suites.length];
		for (int i = 0; i < suites.length; i++)
			_cipherSuites[i] = suites[i].getName();
	}

	public void addCACertificate(byte[] der) throws GeneralSecurityException
	{
		_trusted.setCertificateEntry("ca" + _trusted.size(), toJava(der));
	}

	public void addCertificateChainAndKey(X509Certificate[] certs, JSAFE_PrivateKey key) throws GeneralSecurityException, com.rsa.certj.cert.CertificateException
	{
		Certificate[] chain = new Certificate[certs.length];
		for (int i = 0; i < certs.length; i++)
		{
			byte[] der = new byte[certs[i].getDERLen(0)];
			certs[i].getDEREncoding(der, 0, 0);
			chain[i] = toJava(der);
		}
		_keys.setKeyEntry("key" + _keys.size(), key.getJavaKey(), ENTRY_PASSWORD, chain);
	}

	// an SSL socket over the connected plain socket, handshake done; the server side wants a client
	// certificate when there are CA certificates to check it against
	javax.net.ssl.SSLSocket layer(Socket plain, boolean client) throws IOException, GeneralSecurityException
	{
		if (_context == null)
		{
			// "NewSunX509" reads the key store at each handshake, so keys added later are used on renegotiation
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("NewSunX509");
			kmf.init(new KeyStoreBuilderParameters(KeyStore.Builder.newInstance(_keys, new KeyStore.PasswordProtection(ENTRY_PASSWORD))));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(_trusted);
			_context = SSLContext.getInstance("TLS");
			_context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), _random);
		}
		javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket)_context.getSocketFactory().createSocket(plain, plain.getInetAddress().getHostAddress(), plain.getPort(), true);
		ssl.setUseClientMode(client);
		if (!client && _trusted.size() > 0)
			ssl.setWantClientAuth(true);
		if (_protocols != null)
			ssl.setEnabledProtocols(_protocols);
		if (_cipherSuites != null)
			ssl.setEnabledCipherSuites(_cipherSuites);
		ssl.startHandshake();
		return ssl;
	}

	private static Certificate toJava(byte[] der) throws GeneralSecurityException
	{
		return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}
}
