package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * VWD is a watch dog daemon service.
 */
public class VWD
	extends OMSDaemon
{
	/**
	 * Constructor.
	 * 
	 * @param aDict - the attributes of this service
	 * @param aConfigSpace - to use for resolving variables
	 */
	public VWD( DictAttr aDict, IConfigSpace aConfigSpace )
	{
		// Both arguments go unchanged to OMSDaemon, which does all the setup.
		super( aDict, aConfigSpace );
	}

	/**
	 * Returns the name of the service.
	 * 
	 */
	public String getLabel()
	{
		return( ConfigStrings.WATCHDOG );
	}

	// don't return anything for port because the watchdog does not have one
	public String getPort()
	{
		// An empty string rather than null, so callers always get a non-null port value.
		return( "" );
	}

}
