package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.SmartList;

import java.util.Enumeration;

/**
 * 
 * Specializes the implementation for a CDS from the ConfigObject.  A CDS is
 * a development or a live CDS when an MCS of its CMS names it as its
 * development or its live CDS.
 * 
 */
public final class CDS extends ConfigObject
{
	private CMS					cms;
	private String				name;

	public CDS(CMS parent, DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);
		cms = parent;
		this.name = this.configId.substring(configId.indexOf("/") + 1);
	}

	public String getName()
	{
		return this.name;
	}

	public boolean isDev()
	{
		return isNamedBy(true);
	}

	public boolean isLive()
	{
		return isNamedBy(false);
	}

	private boolean isNamedBy(boolean dev)
	{
		SmartList mcsList = cms.getMCSList();
		if(mcsList == null) return false;
		Enumeration enumeration = mcsList.elements();
		while(enumeration.hasMoreElements())
		{
			MCS mcs = (MCS) enumeration.nextElement();
			if(configId.equals(dev ? mcs.getDevCDSId() : mcs.getLiveCDSId())) return true;
		}
		return false;
	}
}
