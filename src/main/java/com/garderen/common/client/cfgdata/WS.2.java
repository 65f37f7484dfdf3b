package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * WS is a Web Server 
 */
public final class WS
	extends ConfigObject
{
	private static final boolean debug = false;

	private static final String	HTTP_PROTOCOL = "http";

	private CDS	myCDS;
	private String name;
	private String myHost;

	public WS( CDS aCDS, DictAttr aConfigId, IConfigSpace searchPath )
	{
		super( aConfigId, searchPath );

		myCDS = aCDS;
		name = configId.substring( configId.indexOf( "/" ) + 1 );

		myHost = "";
		try
		{
			myHost = searchPath.getConfigVariableAsString( configId + "/" + ConfigStrings.MYHOST );
		}
		catch( ConfigException ce )
		{}
	}

	public String getName()
	{
		return( name );
	}

	public CDS getMyCDS()
	{
		return( myCDS);
	}

	public String getLabel()
	{
		return( name );
	}
	
	public String getHost()
	{
		return( getConfigString( configId + "/" + ConfigStrings.HOST ) );
	}

	public String getPort()
	{
		return( getConfigString( configId + "/" + ConfigStrings.PORT ) );
	}

	public String getProtocol()
	{
		return( getConfigString( configId + "/" + ConfigStrings.PROTOCOL, HTTP_PROTOCOL ) );
	}

	public String getType()
	{
		return( getConfigString( configId + "/" + ConfigStrings.HTTPD_CFG_TYPE ) );
	}

	public String getInstance()
	{
		return( getConfigString( configId + "/" + ConfigStrings.HTTPD_INSTANCE_NAME ) );
	}

	public String getDocRoot()
	{
		return( getConfigString( configId + "/" + ConfigStrings.DOCROOT ) );
	}

	/**
	  * returns the configuration value for the plug-in path.
	  */
	public String getPluginPath()
	{
		return( getConfigString( myHost + "/" + ConfigStrings.INSTALL_PATH ) );
	}

}
