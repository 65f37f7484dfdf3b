/*
 * Web server entry under a CDS. The constructor derives the name from configId after the first
 * slash and reads MYHOST once. getPluginPath uses that stored host as its path prefix, while the
 * other getters read under configId.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * WS is a Web Server 
 */
public final class WS extends ConfigObject
{
	private static final boolean	debug			= false;
	private static final String	HTTP_PROTOCOL	= "http";

	private CDS					myCDS;
	private String					name;
	private String					myHost;

	public WS(CDS cds, DictAttr attr, IConfigSpace cs)
	{
		super(attr, cs);
		myCDS = cds;
		// "ws/main" gives "main", and without a slash the whole id is kept.
		this.name = this.configId.substring(this.configId.indexOf("/") + 1);
		this.myHost = "";
		try
		{
			// On ConfigException myHost stays empty, so getPluginPath then asks for "/" +
			// INSTALL_PATH.
			myHost = cs.getConfigVariableAsString(configId + "/" + ConfigStrings.MYHOST);
		}
		catch(ConfigException ce)
		{
		}
	}
	
	public String getDocRoot()
	{
		return getConfigString(configId + "/" + ConfigStrings.DOCROOT);
	}

	public String getHost()
	{
		return getConfigString(configId + "/" + ConfigStrings.HOST);
	}

	public String getInstance()
	{
		return getConfigString(configId + "/" + ConfigStrings.HTTPD_INSTANCE_NAME);
	}
	public String getLabel()
	{
		return this.name;
	}

	public CDS getMyCDS()
	{
		return this.myCDS;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	  * returns the configuration value for the plug-in path.
	  */
	public String getPluginPath()
	{
		return getConfigString(this.myHost + "/" + ConfigStrings.INSTALL_PATH);
	}

	public String getPort()
	{
		return this.getConfigString(configId + "/" + ConfigStrings.PORT);
	}

	public String getProtocol()
	{
		// HTTP_PROTOCOL is passed as the default argument of this lookup.
		return getConfigString(configId + "/" + ConfigStrings.PROTOCOL, HTTP_PROTOCOL);
	}

	public String getType()
	{
		return getConfigString(configId + "/" + ConfigStrings.HTTPD_CFG_TYPE);
	}
}
