/*
 * Represents one server's configuration, built from a dictionary in which each key other than the
 * config id maps to a list of daemon entries. The constructor calls buildDaemonObjects, which
 * sorts those daemons into four lists by type, and then takes the name from the config id.
 * Dependent CDS objects are added afterwards through addDependentCds. The getters read config
 * strings at paths built from the config id or the name.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.SmartList;

import java.util.Enumeration;

/**
 * 
 * Specializes the implementation for an OMS from the ConfigObject so it can have specialized behavior in providing
 * its daemons and its "dependent" CDSs.
 * 
 */
public final class OMS extends ConfigObject
{
	private static final boolean	debug	= false;

	private CMS					cms;
	private String				name;
	private SmartList				dependents;
	private SmartList				vrdList;
	private SmartList				omdList;
	private SmartList				vwdList;
	private SmartList				cldList;

	public OMS(CMS parent, DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
		cms = parent;

		// Determine whether to display the local information for this service
		String local = "";
		this.putConfigString(ConfigStrings.LOCAL, local);

		buildDaemonObjects(dict);
		
		// Keeps the text after the first slash, so "oms/alpha" gives "alpha"; with no slash,
		// indexOf returns -1 and the whole id is kept.
		this.name = this.configId.substring(configId.indexOf("/") + 1);
		dependents = new SmartList();
	}

	public void addDependentCds(CDS cds)
	{
		this.dependents.add(cds);
	}

	/**
	 * Each entry in a list is turned into a daemon by OMSDaemon.getDaemon, which receives the key
	 * name. A daemon that is none of the four types is not stored in any list.
	 */
	private void buildDaemonObjects(DictAttr attr)
	{
		this.vrdList = new SmartList();
		this.omdList = new SmartList();
		this.vwdList = new SmartList();
		this.cldList = new SmartList();
		Enumeration keyEnum = attr.keys();
		while(keyEnum.hasMoreElements())
		{
			String keyName = (String) keyEnum.nextElement();

			// Process all other keys as service processes
			if(!keyName.equals(ConfigStrings.CONFIG_ID_ATTR))
			{
				BobAttr bAttr = attr.get(keyName);
				if(bAttr instanceof ListAttr)
				{
					ListAttr procList = (ListAttr) bAttr;
					Enumeration procEnum = procList.elements();
					while(procEnum.hasMoreElements())
					{
						DictAttr dict = (DictAttr) procEnum.nextElement();
						OMSDaemon d = OMSDaemon.getDaemon(this, this.configSpace, keyName, dict);
						if(d instanceof VRD) this.vrdList.add(d);
						if(d instanceof OMD) this.omdList.add(d);
						if(d instanceof VWD) this.vwdList.add(d);
						if(d instanceof CLD) this.cldList.add(d);
					}
				}
			}
		}
		
	}

	public SmartList getCldList()
	{
		return this.cldList;
	}

	/**
	 * Builds a new list on each call that holds the four type lists in the order cld, vrd, omd,
	 * vwd.
	 */
	public SmartList getDaemonList()
	{
		SmartList list = new SmartList();
		list.add(this.cldList);
		list.add(this.vrdList);
		list.add(this.omdList);
		list.add(this.vwdList);
		return list;
	}
	
	public String getDbDefinitionName()
	{
		String dbPath = this.getConfigString("/"+getName()+"/omd/"+ConfigStrings.VISITOR_DB);
		if(dbPath != null)
		{
			// Skips the last slash and the next three characters, so "/data/db_visits" gives index
			// 5+4=9 and returns "visits".
			int index = dbPath.lastIndexOf('/') + 4;
			return dbPath.substring(index);
		}
		return null;
	}
	
	public SmartList getDependents()
	{
		return this.dependents;
	}

	/**
	 * Returns a new list of CDS names in the order they were added, or an empty list when there
	 * are none.
	 */
	public SmartList getDependentsNames()
	{
		SmartList list = new SmartList();
		if(this.dependents != null)
		{
			Enumeration enumeration = this.dependents.elements();
			while(enumeration.hasMoreElements())
			{
				CDS cds = (CDS) enumeration.nextElement();
				list.add(cds.getName());
			}
			return list;
		}
		return list;
	}

	public String getHost()
	{
		return getConfigString(configId+"/"+ConfigStrings.HOST);
	}

	public String getLabel()
	{
		return ConfigStrings.OBSERVATION_MANAGER_SERVER;
	}

	public String getName()
	{
		return this.name;
	}

	public SmartList getOmdList()
	{
		return this.omdList;
	}

	public CMS getParent()
	{
		return this.cms;
	}

	public String getPort()
	{
		return this.getConfigString(configId+"/"+ConfigStrings.PORT);
	}

	public SmartList getVWdList()
	{
		return vwdList;
	}

	public SmartList getVrdList()
	{
		return this.vrdList;
	}

	public boolean isLocal()
	{
		return this.getConfigString(ConfigStrings.LOCAL).equals("yes");
	}
}
