package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * CLD is a daemon service of an OMS.
 */
public class CLD
	extends OMSDaemon
{
	/**
	 * CLD adds no state or behaviour of its own; everything comes from the OMSDaemon constructor.
	 */
	public CLD( DictAttr aDict, IConfigSpace aConfigSpace )
	{
		super( aDict, aConfigSpace );
	}

}
