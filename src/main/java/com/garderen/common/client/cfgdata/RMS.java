/*
 * Reads the analysis and reporting endpoints of one server. Each getter builds a path such as
 * configId/ANALYSIS/HOST or configId/REPORTING/PORT and asks the config space for it. getName
 * returns the text after the last slash of configId.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

public final class RMS extends ConfigObject
{
	public RMS(DictAttr attr, IConfigSpace cs)
	{
		super(attr, cs);

	}
	
	public String getAnalysisHost()
	{
		return getConfigString(configId+"/"+ConfigStrings.ANALYSIS+ "/"+ConfigStrings.HOST);
	}
	
	public String getAnalysisPort()
	{
		return getConfigString(configId+"/"+ConfigStrings.ANALYSIS+ "/"+ConfigStrings.PORT);
	}
	
	public String getName()
	{
		return this.configId.substring(this.configId.lastIndexOf("/") + 1);
	}

	public String getReportingHost()
	{
		return getConfigString(configId+"/"+ConfigStrings.REPORTING+ "/"+ConfigStrings.HOST);
	}

	public String getReportingPort()
	{
		return getConfigString(configId+"/"+ConfigStrings.REPORTING+ "/"+ConfigStrings.PORT);
	}

}
