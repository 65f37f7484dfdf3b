/*
 * Timed event service entry with a fixed label and a working directory read under configId; host
 * and port are always empty strings.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

public class TED extends CMSService
{
	public TED(DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
	}

	public String getHost()
	{
		return "";
	}

	public String getLabel()
	{
		return ConfigStrings.TIMED_EVENT_SERVICE;
	}

	public String getPort()
	{
		return "";
	}

	public String getWorkingDir()
	{
		return getConfigString(configId + "/" + ConfigStrings.TED_WORKING_DIR);
	}
}
