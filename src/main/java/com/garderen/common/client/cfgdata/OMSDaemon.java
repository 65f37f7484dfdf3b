/*
 * Base type for processes listed under an OMS, created through getDaemon, which maps the key to
 * CLD, VRD, VWD, OMD or this class. getDaemon then stores the parent through init. The constructor
 * copies LOCAL from the dictionary into the config space, and getters read host, port and version
 * under configId.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

public class OMSDaemon extends ConfigObject
{
	private static final boolean debug = false;
	private static final String CLD_ID = "cld";
	private static final String VRD_ID = "vrd";
	private static final String VWD_ID = "vwd";
	private static final String OMD_ID = "omd";

	private String name;
	private String process;
	protected OMS oms;

	public OMSDaemon(DictAttr dict, IConfigSpace cs)
	{
		super(dict, cs);

		// Determine whether to display the local information for this service
		String local = dict.getString(ConfigStrings.LOCAL);
		// A missing LOCAL entry is replaced by an empty string, so a string and never null is
		// stored.
		if(local == null)
		{
			local = "";
		}
		this.putConfigString(ConfigStrings.LOCAL, local);
	}

	public static OMSDaemon getDaemon(OMS oms, IConfigSpace cs, String key, DictAttr attr)
	{
		OMSDaemon daemon = null;
		// Matching ignores case, and any other key yields a plain OMSDaemon.
		if(key.equalsIgnoreCase(CLD_ID))
		{
			daemon = new CLD(attr, cs);
		}
		else if(key.equalsIgnoreCase(VRD_ID))
		{
			daemon = new VRD(attr, cs);
		}
		else if(key.equalsIgnoreCase(VWD_ID))
		{
			daemon = new VWD(attr, cs);
		}
		else if(key.equalsIgnoreCase(OMD_ID))
		{
			daemon = new OMD(attr, cs);
		}
		else
		{ //for service objects we don't display or display as unknown process
			daemon = new OMSDaemon(attr, cs);
		}

		if(daemon != null)
		{
			daemon.init(oms);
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
		// Last path segment, so "oms/x/cld" gives "cld".
		return this.configId.substring(this.configId.lastIndexOf("/") + 1);
	}

	public OMS getParent()
	{
		return this.oms;
	}

	public String getPort()
	{
		return getConfigString(configId + "/" + ConfigStrings.PORT);
	}

	public String getVersion()
	{
		return getConfigString(configId + "/" + ConfigStrings.VERSION);
	}

	protected void init(OMS parent)
	{
		this.oms = parent;
	}

	public boolean isLocal()
	{
		return this.getConfigString(ConfigStrings.LOCAL).equals("yes");
	}

}
