package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * TMD is a template manager daemon service.
 */
public class TMD
	extends CDSDaemon
{
	public TMD( DictAttr aDict, IConfigSpace aConfigSpace )
	{
		super( aDict, aConfigSpace );
	}

	public String getLabel()
	{
		// The label is a fixed constant and never depends on aDict.
		return( ConfigStrings.TEMPLATE_MANAGER );
	}

}
