/*
 * Runs a real BobConnection against a BobServer that each test starts in start() and stops in
 * stop(), covering the life of a connection: connect and login, reuse of the same object after
 * disconnect, a reply that times out, refused logins and connects, a password change and tracing
 * to a file. Tests reach a logged-in state either through StandIn.connect followed by login or
 * straight through StandIn.login; those that need control over connect() call it themselves with
 * localhost and srv.getPort().
 */
package com.garderen.common.client.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bobstub.BobServer;

import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.SecurityConfig;
import com.garderen.common.client.util.StringAttr;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Connect, log in, change the password, trace, disconnect: a real BobConnection against the stand-in. */
public class BobConnectionTest
{
	/**
	 * Gives the trace test a file that is removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BobServer srv;

	@Before
	public void start() throws Exception
	{
		srv = StandIn.start();
	}

	@After
	public void stop() throws Exception
	{
		srv.stop();
	}

	@Test
	public void connectLoginDisconnect() throws Exception
	{
		BobConnection cxn = StandIn.connect(srv);
		assertTrue(cxn.isConnected());
		assertEquals(BobServer.VERSION, cxn.getPeVersionStr());

		// login returns the credentials, which the connection also keeps for getCreds.
		String creds = cxn.login(StandIn.ADMIN, StandIn.PASSWORD);
		assertNotNull(creds);
		assertEquals(creds, cxn.getCreds());
		// A session id of 0 means no session, as the wrong-password case shows.
		assertTrue(cxn.getSessionId() != 0);
		assertEquals(StandIn.ADMIN, cxn.getMyVuid());
		assertNotNull(cxn.getRootProject().getName());

		cxn.disconnect();
		assertFalse(cxn.isConnected());
	}

	/** The same connection object connected again after a disconnect finds objects as before. */
	@Test
	public void reconnectAfterDisconnect() throws Exception
	{
		BobConnection cxn = StandIn.login(srv);
		// The root id and first template type are saved to compare after the same object
		// reconnects.
		String root = cxn.getRootProject().getID();
		String type = cxn.getTemplateTypes()[0].getString(BobStrings.NAME);
		cxn.disconnect();
		cxn.connect("localhost", srv.getPort(), new SecurityConfig());
		cxn.login(StandIn.ADMIN, StandIn.PASSWORD);
		assertEquals(root, cxn.getRootProject().getID());
		assertFalse(cxn.templateNameInUse("home"));
		assertEquals(type, cxn.getTemplateTypes()[0].getString(BobStrings.NAME));
		cxn.disconnect();
	}

	/** A reply that times out on a kept-open socket: the next request connects again and gets its own reply. */
	@Test
	public void requestAfterATimeout() throws Exception
	{
		BobConnection cxn = StandIn.login(srv);
		// A verb whose reply comes two seconds late, after the timeout set below.
		srv.register("Slow", (s, req) -> {
			try { Thread.sleep(2000); } catch (InterruptedException e) { }
			return BobServer.reply(req, new StringAttr("late"));
		});
		VhsClient vhs = cxn.getVhsClient();
		vhs.setTimeoutInterval(1);
		try {
			vhs.sendRequest(new ListAttr("Slow"), true);
			fail("no timeout");
		} catch (BobException e) {
			// 9003 is the code the timed-out request raises here.
			assertEquals(9003, e.code);
		}
		vhs.setTimeoutInterval(5);
		// The first element must be this request's own verb, so the late "late" reply was not
		// taken as its answer.
		ListAttr r = vhs.sendRequest(new ListAttr(BobStrings.LABEL_EXISTS + " v9"));
		assertEquals(BobStrings.LABEL_EXISTS, r.stringAt(0));
		cxn.disconnect();
	}

	/** Every user of a class's object cache locks the same object. */
	@Test
	public void cacheUsersLockOneObject() throws Exception
	{
		BobConnection cxn = StandIn.login(srv);
		// Content and ExternalFile get the same synchronized map, so locking either class's cache
		// excludes the other.
		assertSame(cxn.getSynchronizedCacheMap(Content.class), cxn.getSynchronizedCacheMap(ExternalFile.class));
		cxn.disconnect();
	}

	@Test
	public void wrongPasswordAndNoServerAreRefused() throws Exception
	{
		BobConnection cxn = StandIn.connect(srv);
		try {
			cxn.login(StandIn.ADMIN, "wrong");
			fail("logged in with a wrong password");
		} catch (BobException e) {
			// A failed login leaves no credentials and session 0.
			assertNull(cxn.getCreds());
			assertEquals(0, cxn.getSessionId());
		}
		cxn.disconnect();

		// Port 0 picks a free port; closing it at once leaves a port where nothing listens.
		ServerSocket ss = new ServerSocket(0);
		int port = ss.getLocalPort();
		ss.close();
		try {
			new BobConnection().connect("localhost", port, new SecurityConfig());
			fail("connected where nothing listens");
		} catch (BobException e) {
			assertTrue("code " + e.code, e.code == 9009 || e.code == 9008);
		}
	}

	@Test
	public void passwordChange() throws Exception
	{
		BobConnection cxn = StandIn.connect(srv);
		// The third argument is the new password; the é checks that a non-ASCII password works for
		// the next login.
		cxn.login(StandIn.ADMIN, StandIn.PASSWORD, "new\u00e9");
		cxn.disconnect();

		cxn = StandIn.connect(srv);
		try {
			cxn.login(StandIn.ADMIN, StandIn.PASSWORD);
			fail("the old password still works");
		} catch (BobException e) {
			// refused
		}
		assertNotNull(cxn.login(StandIn.ADMIN, "new\u00e9"));
		cxn.disconnect();
	}

	@Test
	public void tracingWritesRequestsAndReplies() throws Exception
	{
		File log = tmp.newFile("trace.log");
		BobConnection cxn = new BobConnection();
		cxn.enableTracing(true, log.getPath());
		cxn.connect("localhost", srv.getPort(), new SecurityConfig());
		cxn.login(StandIn.ADMIN, StandIn.PASSWORD);
		cxn.disconnect();
		// Tracing is switched off before the file is read.
		cxn.enableTracing(false);

		// ISO-8859-1 maps every byte to one char, so the search can't fail on an encoding error.
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
		// "Hey BOB(port) [request]" and "BOB(port) sez [reply]", as trace(String, BobAttr) writes them
		String login = new StringAttr(BobStrings.AUTHN_LOGIN).toString();
		// The login verb must appear both in a request line and in a reply line.
		assertTrue(text, text.contains(") [" + login));
		assertTrue(text, text.contains(" sez [" + login));
	}
}
