/*
 * Checks the cases where the connection handshake refuses or picks a socket type, how peer
 * distinguished names are matched, and supplying the client key password after the factory is
 * built. It reuses serve, readFully, helper and pem from SecurityJobsTest through a static import,
 * so each peer again serves one connection on a free port on its own thread.
 */
package com.garderen.common.client.util;

import static org.junit.Assert.*;
import static com.garderen.common.client.util.SecurityJobsTest.*;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Issue 3: the handshake's refusals, peer name matching, a key password given later. */
public class SecurityRulesTest {

	/** Connects with the factory to a peer that answers the 8-byte hello with the given bytes. */
	private static String refusal(VgnSocketFactory factory, final byte[] answer) throws Exception {
		// The peer discards the 8-byte hello and writes the given answer; createSocket must throw
		// VSecurityException, whose message is returned for the caller to search.
		ServerSocket server = new ServerSocket(0);
		serve(server, new PeerJob<Object>() {
			public Object run(Socket s) throws Exception {
				readFully(s, 8);
				s.getOutputStream().write(answer);
				return null;
			}
		});
		try {
			factory.createSocket("localhost", server.getLocalPort());
			fail("handshake accepted");
			// fail always throws, so this return only satisfies the compiler.
			return null;
		} catch (VSecurityException e) {
			return e.getMessage();
		}
	}

	@Test public void handshakeRefusals() throws Exception {
		// An answer that is not a handshake reply at all yields a message naming the handshake
		// failure.
		assertTrue(refusal(new SecurityConfig().getSocketFactory(), "HTTP/1".getBytes()).indexOf("VgnHandshake failure") >= 0);
		VgnSocketFactory wantsEncryption = new SecurityConfig().getSocketFactory();
		wantsEncryption.setWantEncryption(true);
		// With encryption wanted, this answer is refused, and the message gives the server's lack
		// of support as the reason.
		assertTrue(refusal(wantsEncryption, new byte[] { 22, '1', '0', '1', '0', 22 }).indexOf("server doesn't support it") >= 0);
	}

	/** A server that asks for encryption but not authentication gets an SSL session. */
	@Test public void encryptionAloneMeansSSL() throws Exception {
		ServerSocket server = new ServerSocket(0);
		serve(server, new PeerJob<Object>() {
			public Object run(Socket s) throws Exception {
				readFully(s, 8);
				s.getOutputStream().write(new byte[] { 22, '1', '0', '0', '1', 22 });
				return null;
			}
		});
		Socket s = new Socket("localhost", server.getLocalPort());
		// doVgnHandshake works on an already connected plain socket and returns the socket type to
		// use, here SSL.
		assertEquals(VgnSocketFactory.SOCKET_SSL, new SecurityConfig().getSocketFactory().doVgnHandshake(s));
		s.close();
	}

	/** The server's answer in two pieces, the protocol's first bytes right behind it. */
	@Test public void handshakeAnswerInPieces() throws Exception {
		ServerSocket server = new ServerSocket(0);
		serve(server, new PeerJob<Object>() {
			public Object run(Socket s) throws Exception {
				readFully(s, 8);
				s.setTcpNoDelay(true);
				// The 6-byte answer comes in two writes of 3, with two payload bytes attached to
				// the second, so the handshake must stop after exactly 6 bytes and leave "ok" for
				// the caller.
				s.getOutputStream().write(new byte[] { 22, '1', '0' });
				Thread.sleep(200);
				s.getOutputStream().write(new byte[] { '0', '0', 22, 'o', 'k' });
				return null;
			}
		});
		Socket s = new SecurityConfig().getSocketFactory().createSocket("localhost", server.getLocalPort());
		assertEquals("ok", new String(readFully(s, 2)));
		s.close();
	}

	/** With trusted names set, a server that shows no certificate matches none of them. */
	@Test public void noServerCertificateMatchesNoTrustedName() throws Exception {
		VgnSocketFactory factory = new SecurityConfig(helper("server", null, null, null)).getSocketFactory();
		// An unconnected Socket shows no certificate, so the trusted name "server" cannot match
		// and the check returns false.
		assertFalse(factory.matchesServerValues(new VSocket(new Socket())));
	}

	@Test public void peerNameMatchesNonEmptyFields() throws Exception {
		VDistName subject = new VCertificate(new ByteArrayInputStream(pem("client.pem").getBytes())).getSubjectName();
		VDistName peer = new VDistName();
		// A CN of "cli ent" still matches the subject's CN "client", so the space does not prevent
		// this match.
		peer.addValue("CN", "cli ent");
		assertTrue(peer.matchesNonEmptyFields(subject));
		peer.addValue("O", "Other");
		assertFalse(peer.matchesNonEmptyFields(subject));
		// A subject with fields does not match an empty name, so an empty name is no wildcard in
		// this direction.
		assertFalse(subject.matchesNonEmptyFields(new VDistName()));
	}

	@Test public void keyPasswordGivenLater() throws Exception {
		VgnSocketFactory factory = new SecurityConfig(helper("server", pem("client.pem"), pem("client-key.pem"), null)).getSocketFactory();
		// Without a password the encrypted client key stays locked, and the factory reports that
		// it still needs one.
		assertTrue(factory.needsClientKeyPass());
		try {
			// A wrong password throws and leaves the need in place; the right one then clears it.
			factory.setClientKeyPass("wrong");
			fail("wrong key password");
		} catch (VSecurityException expected) {
		}
		factory.setClientKeyPass("secret");
		assertFalse(factory.needsClientKeyPass());
	}
}
