package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
* Holds all the config data for one instance of an MCSVWD process. 
*/
public class MCSVWD extends MCSDaemon {

	public MCSVWD(DictAttr dict, IConfigSpace cs)	{
		super(dict, cs);
	}

	public String getLabel()	{
		return ConfigStrings.WATCHDOG;
	}
	
	public String getPort()	{
		return "";	
	}

}
