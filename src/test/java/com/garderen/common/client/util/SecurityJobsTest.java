/*
 * Exercises the certificate classes, the socket factory built from a security config, the
 * connection handshake and the HTTP request class against local peers. Each network test opens a
 * server socket on a free port and starts a peer on its own thread with serve. It then connects
 * from the test thread and reads the peer's result from the FutureTask, whose get also rethrows
 * any failure the peer hit. PEM inputs come from classpath resources next to this class, and
 * helper builds the config interface that SecurityConfig reads.
 */
package com.garderen.common.client.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/** Issue 3, jobs 1-4: certificates, SecurityConfig, the socket handshake, HttpRequest. */
public class SecurityJobsTest {

	/**
	 * Reads the named classpath resource byte by byte as US-ASCII text; if the resource is
	 * missing, getResourceAsStream returns null and the read throws.
	 */
	static String pem(String name) throws Exception {
		InputStream in = SecurityJobsTest.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) out.write(c);
		return out.toString("US-ASCII");
	}

	/** Helper with the given values; CA is ca.pem, encryption and authentication not asked for. */
	static ISecurityConfigHelper helper(final String peers, final String cert, final String key, final String pass) throws Exception {
		final String ca = pem("ca.pem");
		// Each getter returns a captured argument, so a null cert, key, password or peer list
		// reaches SecurityConfig as null.
		return new ISecurityConfigHelper() {
			public boolean getAuthenticateWhenClient() { return false; }
			public boolean getEncryptWhenClient() { return false; }
			public String getAllowedPeerNames() { return peers; }
			public String getCACertificates() { return ca; }
			public String getClientCertificate() { return cert; }
			public String getClientKey() { return key; }
			public String getClientKeyPassword() { return pass; }
		};
	}

	/** Runs the peer on the next connection to the server socket. */
	static <T> FutureTask<T> serve(final ServerSocket server, final PeerJob<T> job) {
		// Accepts one connection, runs the job on it, and closes both that socket and the server
		// in finally, so each server serves exactly one peer and frees its port even when the job
		// throws.
		FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
			public T call() throws Exception {
				Socket s = server.accept();
				try {
					return job.run(s);
				} finally {
					s.close();
					server.close();
				}
			}
		});
		// The thread starts before the task is returned, so accept is waiting by the time the test
		// connects; get on the task blocks until the job ends.
		new Thread(task).start();
		return task;
	}

	interface PeerJob<T> {
		T run(Socket s) throws Exception;
	}

	static byte[] readFully(Socket s, int n) throws Exception {
		byte[] b = new byte[n];
		// readFully blocks until all n bytes arrive and throws EOFException if the stream ends
		// first, so data delivered in pieces still comes back whole.
		new DataInputStream(s.getInputStream()).readFully(b);
		return b;
	}

	@Test public void certificateFromPem() throws Exception {
		VCertificate cert = new VCertificate(new ByteArrayInputStream(pem("client.pem").getBytes()));
		VDistName subject = cert.getSubjectName();
		// getNonEmptyFields lists only the fields the subject has, in this order, joined by a
		// comma and a space.
		assertEquals("CN=client, C=NL, ST=Gelderland, L=Garderen, O=Garderen, OU=Test", subject.getNonEmptyFields());
		assertEquals("Test CA", cert.getIssuerName().getCN());
		// The client certificate's issuer equals the CA certificate's subject, which ties the two
		// into a chain.
		assertEquals(cert.getIssuerName(), new VCertificate(new ByteArrayInputStream(pem("ca.pem").getBytes())).getSubjectName());
		assertTrue(cert.isValid());
		assertEquals(cert.getJavaCert().getNotAfter(), cert.getRSACert().getEndDate());
		assertArrayEquals(cert.getJavaCert().getEncoded(), cert.getEncoded());
		// the PEM text reads back to the same certificate
		assertArrayEquals(cert.getEncoded(), new VCertificate(new ByteArrayInputStream(cert.getCertText().getBytes())).getEncoded());

		VCertificate ca = new VCertificate(new ByteArrayInputStream(pem("ca.pem").getBytes()));
		VCertificateList list = new VCertificateList();
		list.addCertificate(cert);
		list.addCertificate(ca);
		// The third add is the client certificate again, rebuilt from its DER bytes, so a list
		// size of 2 shows the duplicate is dropped.
		list.addCertificate(new VCertificate(cert.getEncoded()));
		assertEquals(2, list.getCertificates().size());
		VCertificateChain chain = new VCertificateChain(cert);
		chain.addCertificate(ca);
		assertEquals(2, chain.getRSACerts().length);
		assertEquals("client", chain.getFirstCertificate().getSubjectName().getCN());

		try {
			// PEM text holding a key instead of a certificate must be refused with
			// VSecurityException.
			new VCertificate(new ByteArrayInputStream(pem("server-key.pem").getBytes()));
			fail("a key is not a certificate");
		} catch (VSecurityException expected) {
		}
	}

	/** A chain file made by joining PEM files, ending in an empty line. */
	@Test public void chainFromFile() throws Exception {
		File f = File.createTempFile("chain", ".pem");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		// The extra newline leaves an empty line after the last PEM block, the case this test is
		// about.
		out.write((pem("client.pem") + pem("ca.pem") + "\n").getBytes());
		out.close();
		assertEquals(2, new VCertificateChain(f.getPath()).getRSACerts().length);
	}

	@Test public void chainAsText() throws Exception {
		VCertificate cert = new VCertificate(new ByteArrayInputStream(pem("client.pem").getBytes()));
		// A chain of one certificate prints as that certificate's PEM text followed by a single
		// newline.
		assertEquals(cert.getCertText() + "\n", new VCertificateChain(cert).getString());
	}

	@Test public void pemWithCrLfLines() throws Exception {
		String key = pem("client-key.pem");
		// Replacing every LF with CRLF must give the same DER bytes, so the decoder has to ignore
		// the carriage returns.
		assertArrayEquals(VBase64Util.fromBase64ToDER(key), VBase64Util.fromBase64ToDER(key.replace("\n", "\r\n")));
	}

	/** The factory trusts its CA certificates and shows its client key pair: an SSL session to a server made the same way. */
	@Test public void securityConfigGivesFactoryItsCertificatesAndKey() throws Exception {
		// The server side uses the server certificate and its key with a null password, so that
		// key loads without one.
		VgnSocketFactory serverSide = new SecurityConfig(helper(null, pem("server.pem"), pem("server-key.pem"), null)).getSocketFactory();
		final ServerSocket server = serverSide.createSSLServerSocket(0);
		FutureTask<String> peer = serve(server, new PeerJob<String>() {
			public String run(Socket s) throws Exception {
				// The peer echoes 4 bytes before it inspects the peer chain, so the SSL handshake
				// has completed by the time it reads the client certificate.
				s.getOutputStream().write(readFully(s, 4));
				return new VCertificate(clientCert((com.rsa.ssl.SSLSocket)s)).getSubjectName().getCN();
			}
		});
		// The allowed peer name "server" has to match the server certificate's CN, and "secret"
		// unlocks the client key, so the factory no longer needs a key password.
		VgnSocketFactory factory = new SecurityConfig(helper("server", pem("client.pem"), pem("client-key.pem"), "secret")).getSocketFactory();
		assertFalse(factory.needsClientKeyPass());
		VSocket s = (VSocket)factory.createSocket("localhost", server.getLocalPort(), VgnSocketFactory.SOCKET_SSL);
		assertTrue(s.isEncrypted());
		s.getOutputStream().write("ping".getBytes());
		assertEquals("ping", new String(readFully(s, 4)));
		s.close();
		assertEquals("client", peer.get());
		// After connecting, the factory's certificate list holds the peer's certificates with the
		// server's own first.
		assertEquals("server", ((VCertificate)factory.getCertList().getCertificates().elementAt(0)).getSubjectName().getCN());

		try {
			// A wrong key password is refused in the SecurityConfig constructor itself, before any
			// connection is made.
			new SecurityConfig(helper("server", pem("client.pem"), pem("client-key.pem"), "wrong"));
			fail("wrong key password");
		} catch (VSecurityException expected) {
		}
	}

	private static byte[] clientCert(com.rsa.ssl.SSLSocket s) throws Exception {
		// Index 0 of the peer chain is the client's own certificate; getDERLen(0) sizes the buffer
		// and getDEREncoding fills it from offset 0.
		com.rsa.certj.cert.X509Certificate c = s.getPeerCertificateChain()[0];
		byte[] der = new byte[c.getDERLen(0)];
		c.getDEREncoding(der, 0, 0);
		return der;
	}

	@Test public void plainSocketAfterHandshake() throws Exception {
		ServerSocket server = new ServerSocket(0);
		FutureTask<byte[]> peer = serve(server, new PeerJob<byte[]>() {
			public byte[] run(Socket s) throws Exception {
				// The peer reads the client's 8-byte hello, writes its 6-byte answer, then echoes
				// 4 bytes of payload; the hello is checked after the client closes.
				byte[] hello = readFully(s, 8);
				s.getOutputStream().write(new byte[] { 22, '1', '0', '0', '0', 22 });
				s.getOutputStream().write(readFully(s, 4));
				return hello;
			}
		});
		// The default SecurityConfig's factory performs the handshake, and this answer leaves the
		// socket a plain, non-SSL one.
		Socket s = new SecurityConfig().getSocketFactory().createSocket("localhost", server.getLocalPort(), VgnSocketFactory.SOCKET_VSOCKET);
		assertTrue(s instanceof VSocket);
		assertFalse(((VSocket)s).isSSLSocket());
		s.getOutputStream().write("ping".getBytes());
		assertEquals("ping", new String(readFully(s, 4)));
		s.close();
		assertArrayEquals(new byte[] { 22, '1', '0', '0', '0', '1', '1', 22 }, peer.get());
	}

	@Test public void httpGetThroughFactory() throws Exception {
		ServerSocket server = new ServerSocket(0);
		FutureTask<String> peer = serve(server, new PeerJob<String>() {
			public String run(Socket s) throws Exception {
				// One read into 30 bytes is enough because the expected request is 24 bytes; if it
				// arrived in two pieces, the returned string would be short and the assertion
				// would fail.
				byte[] request = new byte[30];
				int n = s.getInputStream().read(request);
				s.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\nno such page".getBytes());
				return new String(request, 0, n);
			}
		});
		// The request line is built from the path "/x.html" and version "1.0", and the "\r\n" line
		// end also forms the blank line that closes the request, as the peer's capture shows.
		HttpRequest req = new HttpRequest("localhost", server.getLocalPort(), null, 0, VgnSocketFactory.SOCKET_NORMAL, "/x.html", "1.0", "", "\r\n");
		req.connect(new SecurityConfig().getSocketFactory());
		assertEquals("GET /x.html HTTP/1.0\r\n\r\n", peer.get());
		// The status code comes from the status line, while getResponse keeps the whole text
		// including the body after the blank line.
		assertEquals(404, req.getResponseCode());
		assertTrue(req.getResponse().endsWith("\r\n\r\nno such page"));
	}

	@Test public void httpResponseInPieces() throws Exception {
		ServerSocket server = new ServerSocket(0);
		serve(server, new PeerJob<Object>() {
			public Object run(Socket s) throws Exception {
				s.getInputStream().read(new byte[30]);
				// With Nagle off and a 200 ms pause, the head and the body usually arrive in
				// separate reads, and the response still has to hold both.
				s.setTcpNoDelay(true);
				s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
				Thread.sleep(200);
				s.getOutputStream().write("the page".getBytes());
				return null;
			}
		});
		HttpRequest req = new HttpRequest("localhost", server.getLocalPort(), null, 0, VgnSocketFactory.SOCKET_NORMAL, "/x.html", "1.0", "", "\r\n");
		req.connect(new SecurityConfig().getSocketFactory());
		assertEquals(200, req.getResponseCode());
		assertEquals("HTTP/1.0 200 OK\r\n\r\nthe page", req.getResponse());
	}
}
