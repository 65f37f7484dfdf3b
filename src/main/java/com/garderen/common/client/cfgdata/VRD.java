package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * VRD is a router daemon service.
 */
public class VRD
	extends OMSDaemon
{
	public VRD( DictAttr aConfigId, IConfigSpace aConfigSpace )
	{
		super( aConfigId, aConfigSpace );
	}

	public String getLabel()
	{
		return( ConfigStrings.ROUTER );
	}

}
