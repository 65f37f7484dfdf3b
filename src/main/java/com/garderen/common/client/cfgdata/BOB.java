package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * The BOB service of a CMS: the server the client library talks to.
 */
public class BOB extends CMSService
{
	public BOB(DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
	}

	public String getHost()
	{
		return getConfigString(configId + "/" + ConfigStrings.BOB_HOST);
	}

	public String getPort()
	{
		return getConfigString(configId + "/" + ConfigStrings.BOB_PORT);
	}

	public String getVersion()
	{
		return getConfigString("/" + ConfigStrings.VERSION);
	}
}
