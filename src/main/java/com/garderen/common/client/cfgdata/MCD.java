package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
* Multi channel daemon of an MCS. 
*/
public class MCD extends MCSDaemon {
	
	public MCD (DictAttr dict, IConfigSpace cs){
		super(dict, cs);
	}
	
	public String getLabel() {
		return ConfigStrings.MULTI_CHANNEL_DAEMON;
	}
}
