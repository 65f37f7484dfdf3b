package com.garderen.common.client.cfgdata;

/**
  * OMSHeader holds OMS information about the cds tree.
  */
public class OMSHeader
	implements
		ConfigHeader
{
	private static final boolean debug = false;

	private String name;
	private String label;

	public OMSHeader( String label )
	{
		this.label = label;
	}


	/**
	 * Returns the label of the header.
	 * 
	 */
	public String getLabel()
	{
		return label;
	}

	
}
