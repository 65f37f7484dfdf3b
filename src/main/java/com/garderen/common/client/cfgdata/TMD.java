package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * TMD is a template manager daemon service.
 */
public class TMD
	extends CDSDaemon
{
	public TMD( DictAttr aConfigId, IConfigSpace aConfigSpace )
	{
		super( aConfigId, aConfigSpace );
	}

	public String getLabel()
	{
		return( ConfigStrings.TEMPLATE_MANAGER );
	}

}
