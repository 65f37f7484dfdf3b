/*
 * Runs secure sessions against a fresh server reached only through a loopback relay. The relay
 * copies every byte in both directions into wire, so tests can check what crossed the connection
 * in clear text. login puts the server in encrypted or authentication-only mode with the key and
 * certificate files from the test resources. It then connects through the relay with a
 * SecurityConfig built from a chosen CA file and allowed peer names. refused expects the connect
 * to fail with code 9007 and returns the message of the VSecurityException inside it.
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bobstub.BobServer;

import com.garderen.common.client.util.ISecurityConfigHelper;
import com.garderen.common.client.util.SecurityConfig;
import com.garderen.common.client.util.VSecurityException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Issue 10: encrypted and authentication-only sessions against the stand-in, and the server certificates refused. */
public class SecureSessionTest
{
	private BobServer srv;
	private ServerSocket relay;
	/** All bytes that passed the relay, both ways. */
	private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception
	{
		srv = StandIn.start();
		// Port 0 lets the system pick a free port, and binding to loopback keeps the relay local;
		// clients find the port with getLocalPort.
		relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					while (true) {
						// Each accepted client gets its own connection to the server; accept
						// throws once stop() closes the relay, which ends the loop.
						Socket c = relay.accept(), s = new Socket(InetAddress.getLoopbackAddress(), srv.getPort());
						pipe(c, s);
						// One thread per direction, so both sides can send at the same time.
						pipe(s, c);
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}.start();
	}

	private void pipe(final Socket from, final Socket to)
	{
		new Thread() {
			public void run() {
				byte[] b = new byte[4096];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					// read returns -1 at end of stream, which ends the copy loop.
					for (int n; (n = in.read(b)) > 0;) {
						// Both directions write into the one buffer; ByteArrayOutputStream's write
						// is synchronized, so each chunk lands whole.
						wire.write(b, 0, n);
						out.write(b, 0, n);
					}
					// Closing the far side passes the end of stream on, so its reader stops in
					// turn.
					to.close();
				} catch (IOException e) {
					// the other side closed
				}
			}
		}.start();
	}

	@After
	public void stop() throws Exception
	{
		relay.close();
		srv.stop();
	}

	private static String path(String name) throws Exception
	{
		// Resolves a classpath resource to a file path, since the server's secure setup takes
		// paths.
		return new File(SecureSessionTest.class.getResource("/com/garderen/common/client/util/" + name).toURI()).getPath();
	}

	/** A caller's security settings: the given CA certificates and peer names, client.pem with its key; asks for nothing itself. */
	private static SecurityConfig config(String caFile, final String peers) throws Exception
	{
		// PEM files are plain ASCII text, so they are read as strings.
		final String ca = new String(Files.readAllBytes(new File(path(caFile)).toPath()), "US-ASCII");
		final String cert = new String(Files.readAllBytes(new File(path("client.pem")).toPath()), "US-ASCII");
		final String key = new String(Files.readAllBytes(new File(path("client-key.pem")).toPath()), "US-ASCII");
		return new SecurityConfig(new ISecurityConfigHelper() {
			// The client asks for neither authentication nor encryption itself, so the server's
			// setting alone decides the session.
			public boolean getAuthenticateWhenClient() { return false; }
			public boolean getEncryptWhenClient() { return false; }
			public String getAllowedPeerNames() { return peers; }
			public String getCACertificates() { return ca; }
			public String getClientCertificate() { return cert; }
			public String getClientKey() { return key; }
			public String getClientKeyPassword() { return "secret"; }
		});
	}

	/** Sets the stand-in's secure setting, connects through the relay and logs in. */
	private BobConnection login(boolean encrypt, SecurityConfig cfg) throws Exception
	{
		// Set before each connect, so one test can use encryption and another authentication only.
		srv.secure(encrypt, path("server-key.pem"), path("server.pem"), path("ca.pem"));
		BobConnection cxn = new BobConnection();
		cxn.connect("localhost", relay.getLocalPort(), cfg);
		assertNotNull(cxn.login(StandIn.ADMIN, StandIn.PASSWORD));
		return cxn;
	}

	private String wire() throws Exception
	{
		// ISO-8859-1 maps each byte to one character, so contains searches the raw bytes.
		return wire.toString("ISO-8859-1");
	}

	@Test
	public void encryptedSession() throws Exception
	{
		BobConnection cxn = login(true, config("ca.pem", "other, server"));
		assertTrue(cxn.isEncrypted());
		// With encryption on, neither the login command nor the identity text appears among the
		// relayed bytes.
		assertFalse(wire().contains(BobStrings.AUTHN_LOGIN));
		assertFalse(wire().contains(BobStrings.IDENTITY));
		// The server still received the client's certificate, whose subject names client.
		assertTrue(((X509Certificate) srv.clientChain[0]).getSubjectX500Principal().getName().contains("CN=client"));
		cxn.disconnect();
	}

	@Test
	public void authenticationOnlyThenClear() throws Exception
	{
		BobConnection cxn = login(false, config("ca.pem", "server"));
		assertFalse(cxn.isEncrypted());
		// Without encryption the login crosses in clear text, yet the server still received a
		// client certificate chain.
		assertTrue(wire().contains(BobStrings.AUTHN_LOGIN));
		assertNotNull(srv.clientChain);
		assertEquals(StandIn.ADMIN, cxn.getMyVuid());
		cxn.disconnect();
	}

	/** The refusal of the connect: the BobException's code and the VSecurityException inside it. */
	private String refused(SecurityConfig cfg) throws Exception
	{
		try {
			login(true, cfg);
			fail("server certificate accepted");
			return null;
		} catch (BobException e) {
			assertEquals(9007, e.getCode());
			return ((VSecurityException) e.getThrowable()).getMessage();
		}
	}

	@Test
	public void serverCertificateRefused() throws Exception
	{
		// With only "other" allowed as a peer name, the server's certificate fails the name check.
		assertEquals("Server certificate does not match any trusted values", refused(config("ca.pem", "other")));
		// client.pem didn't sign the server's certificate
		assertTrue(refused(config("client.pem", "server")).contains("PKIX"));
	}
}
