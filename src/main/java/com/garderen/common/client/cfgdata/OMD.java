/*
 * Daemon configuration entry that hands its dictionary and config space to OMSDaemon and reports
 * the observation-manager label.
 */
package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/** * Observation manager daemon of an OMS. */
public class OMD extends OMSDaemon
{

    public OMD(final DictAttr dict, final IConfigSpace cs)
    {
        super(dict, cs);
    }

    public String getLabel()
    {
        return ConfigStrings.OBSERVATION_MANAGER;
    }
}
