/*
 * Models a router daemon service that keeps OMSDaemon's behaviour and overrides only its label.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * VRD is a router daemon service.
 */
public class VRD
	extends OMSDaemon
{
	public VRD( DictAttr aDict, IConfigSpace aConfigSpace )
	{
		super( aDict, aConfigSpace );
	}

	public String getLabel()
	{
		// The label is a fixed constant, regardless of the attributes passed to the constructor.
		return( ConfigStrings.ROUTER );
	}

}
