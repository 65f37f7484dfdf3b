/*
 * Wraps one plugin entry of an MCS. It keeps its parent and a selection name fixed at
 * construction, while name, host and port are read from the config space on each call.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * This class encapsulates a plugin instance
 *
 */
public class MCSPlugin extends ConfigObject
{
	private static final boolean debug = false;

	protected MCS mcs;
	private String selName;

	public MCSPlugin(MCS parent, DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
		mcs = parent;
		// Last path segment of configId, independent of the NAME value that getName reads.
		selName = this.configId.substring(this.configId.lastIndexOf("/") + 1);
	}

	public String getDisplayName()
	{
		return this.getName();
	}

	public String getHost()
	{
		return this.getConfigString(configId+"/"+ConfigStrings.HOST);
	}

	public String getLabel()
	{
		return ConfigStrings.MULTI_CHANNEL_PLUGIN;
	}

	public String getName()
	{
		return this.getConfigString(configId+"/"+ConfigStrings.NAME);
	}

	public MCS getParent()
	{
		return this.mcs;
	}

	public String getPort()
	{
		return this.getConfigString(configId+"/"+ConfigStrings.PORT);
	}

	public String getSelectionName()
	{
		return selName;
	}
}
