package com.garderen.common.client.bob;

import bobstub.BobServer;

import com.garderen.common.client.util.SecurityConfig;

/** Starts the BOB stand-in in-process on free loopback ports and connects to it. */
final class StandIn
{
	static final String ADMIN = "admin";
	static final String PASSWORD = "s\u00e9cret";

	static BobServer start() throws Exception
	{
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
}
