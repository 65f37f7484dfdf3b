package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * PAD is a placement agent daemon service.
 */
public class PAD
	extends CDSDaemon
{
	public PAD( DictAttr aDict, IConfigSpace aConfigSpace )
	{
		// All setup is left to CDSDaemon; this class adds only its label.
		super( aDict, aConfigSpace );
	}

	public String getLabel()
	{
		return( ConfigStrings.PLACEMENT_MANAGER );
	}

}
