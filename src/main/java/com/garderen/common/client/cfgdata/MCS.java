/*
 * Builds the client-side view of one multi-channel server from its configuration dictionary. The
 * constructor keeps the parent CMS, stores a LOCAL string, derives the name from configId, then
 * turns list-valued entries into daemons and the PLUGINS list into plugins. Getters read host,
 * port and CDS ids from the config space by path. getCDSNames resolves those ids to names through
 * the parent CMS.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.SmartList;

import java.util.Enumeration;

/**
 * 
 * Specializes the implementation for an MCS from the ConfigObject so it can have specialized behavior in providing
 * its two "dependent" CDSs.
 * 
 */
public final class MCS extends ConfigObject
{
	private static final boolean	debug	= false;

	private CMS					cms;
	private String				name;

	private SmartList			daemonList;
	private SmartList			pluginList;

	public MCS(CMS parent, DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
		cms = parent;

		// Determine whether to display the local information for this service
		String local = "";
		this.putConfigString(ConfigStrings.LOCAL, local);
		// Takes the text after the first slash: "mcs/east" gives "east", "a/b/c" gives "b/c", and
		// an id with no slash is kept whole because indexOf returns -1.
		this.name = this.configId.substring(configId.indexOf("/") + 1);

		// Both lists are assigned during construction, so getDaemonList and getPluginList never
		// return null afterwards.
		buildDaemonList(dict);

		ListAttr pList = (ListAttr) dict.get(ConfigStrings.PLUGINS);
		buildPluginList(pList);
	}

	private void buildDaemonList(DictAttr attr)
	{
		this.daemonList = new SmartList();

		Enumeration keyEnum = attr.keys();
		while(keyEnum.hasMoreElements())
		{
			String keyName = (String) keyEnum.nextElement();

			// Process all other keys as service processes
			if(!keyName.equals(ConfigStrings.CONFIG_ID_ATTR) && !keyName.equals(ConfigStrings.PLUGINS))
			{
				BobAttr bAttr = attr.get(keyName);
				// Only list-valued keys become daemons, and any other value is skipped. The key
				// name then chooses the daemon type in MCSDaemon.getDaemon.
				if(bAttr instanceof ListAttr)
				{
					ListAttr procList = (ListAttr) bAttr;
					Enumeration procEnum = procList.elements();
					while(procEnum.hasMoreElements())
					{
						// Each list element must be a DictAttr, or this cast throws
						// ClassCastException.
						DictAttr dict = (DictAttr) procEnum.nextElement();
						MCSDaemon d = MCSDaemon.getDaemon(this, this.configSpace, keyName, dict);
						this.daemonList.add(d);
					}
				}
			}
		}

	}

	private void buildPluginList(ListAttr list)
	{
		this.pluginList = new SmartList();
		// A missing PLUGINS entry leaves an empty list rather than null.
		if(list == null) return;
		Enumeration enumeration = list.elements();
		while(enumeration.hasMoreElements())
		{
			DictAttr dict = (DictAttr) enumeration.nextElement();
			MCSPlugin p = new MCSPlugin(this, dict, this.configSpace);
			this.pluginList.add(p);
		}
	}

	/**
	 * Returns at most two names, dev before live. An id that is null, or one the CMS maps to an
	 * empty name, is skipped.
	 */
	public SmartList getCDSNames()
	{
		SmartList list = new SmartList();
		String devCDS = this.getDevCDSId();
		if(devCDS != null)
		{
			String devName = cms.getCDSName(devCDS);
			if(devName.length() > 0)
			{
				list.add(devName);
			}
		}
		String liveCDS = this.getLiveCDSId();
		if(liveCDS != null)
		{
			String liveName = cms.getCDSName(liveCDS);
			if(liveName.length() > 0)
			{
				list.add(liveName);
			}
		}
		return list;
	}

	public SmartList getDaemonList()
	{
		return daemonList;
	}

	/**
	 * With skipVWD true, MCSVWD instances are left out. Every other daemon contributes its getName
	 * value.
	 */
	public SmartList getDaemonNames(boolean skipVWD)
	{
		SmartList list = new SmartList();
		if(daemonList != null)
		{
			Enumeration enumeration = daemonList.elements();
			while(enumeration.hasMoreElements())
			{
				MCSDaemon d = (MCSDaemon) enumeration.nextElement();
				if(skipVWD && d instanceof MCSVWD)
					continue;
				list.add(d.getName());
			}
			return list;
		}
		return list;
	}

	public String getDevCDSId()
	{
		return getConfigString(configId 
		                     + ConfigStrings.MCS_DEV_CDS + "/" + ConfigStrings.CONFIG_ID);
	}

	public String getHost()
	{
		return getConfigString(configId + "/" + ConfigStrings.MCS_HOST);
	}

	public String getLabel()
	{
		return ConfigStrings.MULTI_CHANNEL_SERVER;
	}

	public String getLiveCDSId()
	{
		return getConfigString(configId
		                     + ConfigStrings.MCS_LIVE_CDS+"/" + ConfigStrings.CONFIG_ID);
	}

	public String getName()
	{
		return this.name;
	}

	public CMS getParent()
	{
		return this.cms;
	}

	public SmartList getPluginList()
	{
		return pluginList;
	}

	public SmartList getPluginNames()
	{
		SmartList list = new SmartList();
		if(pluginList != null)
		{
			Enumeration enumeration = pluginList.elements();
			while(enumeration.hasMoreElements())
			{
				MCSPlugin p = (MCSPlugin) enumeration.nextElement();
				list.add(p.getName());
			}
			return list;
		}
		return list;
	}

	public String getPort()
	{
		return getConfigString(configId + "/" + ConfigStrings.MCS_PORT);
	}

	/**
	 * True only for an exact, case-sensitive "yes".
	 */
	public boolean isLocal()
	{
		return getConfigString(ConfigStrings.LOCAL).equals("yes");
	}
}
