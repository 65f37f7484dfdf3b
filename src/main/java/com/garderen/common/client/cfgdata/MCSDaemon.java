/*
 * Base type for processes listed under an MCS. Its static factory picks the subclass from the
 * configuration key and then attaches the parent MCS through init, since the constructors take no
 * parent. Getters derive the name from the last path segment of configId and read host, port and
 * version by path.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

public class MCSDaemon extends ConfigObject
{
	private static final boolean debug = false;
	private static final String MCD_ID = "mcd";
	private static final String VWD_ID = "vwd";

	protected MCS mcs;

	public MCSDaemon(DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);

		// Determine whether to display the local information for this service
		String local = "";
		this.putConfigString(ConfigStrings.LOCAL, local);
	}

	public static MCSDaemon getDaemon(MCS mcs, IConfigSpace cs, String key, DictAttr attr)
	{
		MCSDaemon daemon = null;
		// Keys match case-insensitively, so "MCD" and "mcd" both yield an MCD. Any unmatched key
		// yields a plain MCSDaemon.
		if(key.equalsIgnoreCase(MCD_ID))
		{
			daemon = new MCD(attr, cs);
		}
		else if(key.equalsIgnoreCase(VWD_ID))
		{
			daemon = new MCSVWD(attr, cs);
		}
		else
		{
			//for service objects we don't display or display as unknown process
			daemon = new MCSDaemon(attr, cs);
		}

		if(daemon != null)
		{
			daemon.init(mcs);
		}
		return daemon;
	}

	public String getDisplayName()
	{
		return this.getName();
	}

	public String getHost()
	{
		return getConfigString(configId + "/" + ConfigStrings.HOST);
	}

	public String getLabel()
	{
		return "";
	}

	public String getName()
	{
		// "mcs/east/mcd" gives "mcd", and an id without a slash is returned whole.
		return this.configId.substring(this.configId.lastIndexOf("/") + 1);
	}

	public MCS getParent()
	{
		return this.mcs;
	}

	public String getPort()
	{
		return this.getConfigString(configId + "/" + ConfigStrings.PORT);
	}

	public String getVersion()
	{
		return getConfigString(configId + "/" + ConfigStrings.VERSION);
	}

	protected void init(MCS parent)
	{
		this.mcs = parent;
	}

	public boolean isLocal()
	{
		return this.getConfigString(ConfigStrings.LOCAL).equals("yes");
	}

}
