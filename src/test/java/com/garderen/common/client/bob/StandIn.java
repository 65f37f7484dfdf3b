package com.garderen.common.client.bob;

import bobstub.BobServer;

import com.garderen.common.client.util.SecurityConfig;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the BOB stand-in in-process on free loopback ports and connects to it; a test that extends it
 * gets a started stand-in and two logged-in connections to it for each test.
 */
class StandIn
{
	static final String ADMIN = "admin";
	/**
	 * The password holds a non-ASCII character, so every login sends one.
	 */
	static final String PASSWORD = "s\u00e9cret";

	static BobServer start() throws Exception
	{
		// Both ports 0: the server picks free ports.
		return BobServer.start(0, 0, ADMIN, PASSWORD);
	}

	static BobConnection connect(BobServer srv) throws BobException
	{
		BobConnection cxn = new BobConnection();
		cxn.connect("localhost", srv.getPort(), new SecurityConfig());
		return cxn;
	}

	static BobConnection login(BobServer srv) throws BobException
	{
		BobConnection cxn = connect(srv);
		cxn.login(ADMIN, PASSWORD);
		return cxn;
	}

	protected BobServer srv;
	protected BobConnection cxn, other;

	@Before
	public void startTwo() throws Exception
	{
		srv = start();
		// Two separate connections, so a test can write through cxn and read back through other.
		cxn = login(srv);
		other = login(srv);
	}

	@After
	public void stopTwo() throws Exception
	{
		cxn.disconnect();
		other.disconnect();
		srv.stop();
	}
}
