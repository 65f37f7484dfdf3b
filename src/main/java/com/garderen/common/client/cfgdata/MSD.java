/*
 * Service entry whose host and port keys are formed by appending the constants straight to
 * configId, with no slash inserted.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

public class MSD extends CMSService
{
	public MSD(DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
	}

	public String getHost()
	{
		return getConfigString(configId + ConfigStrings.MSD_HOST);
	}

	public String getPort()
	{
		return getConfigString(configId + ConfigStrings.MSD_PORT);
	}
}
