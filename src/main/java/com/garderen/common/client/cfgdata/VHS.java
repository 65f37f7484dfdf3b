/*
 * Request service entry exposing a fixed label and the prototype document root read from
 * configId/VHS_PROTO_DOCROOT.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

public class VHS extends CMSService
{
	public VHS(DictAttr dict,IConfigSpace cs)
	{
		super(dict,cs);
	}

	public String getLabel()
	{
		return ConfigStrings.REQUEST_SERVICE;
	}

	public String getProtoDocDir()
	{
		return getConfigString(configId + "/" + ConfigStrings.VHS_PROTO_DOCROOT);
	}
}
