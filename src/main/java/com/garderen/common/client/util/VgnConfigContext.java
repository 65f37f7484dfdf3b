package com.garderen.common.client.util;

/**
 * This class is used to determine the location and name of the
 * client configuration, taken from VignettePageContext.
 */

public class VgnConfigContext
{
  /**
   * Return the client configuration filename
   */
  public static String getConfigFile()
  {
    return VignettePageContext.getCdsCacheFile();
  }
  /**
   * Return the client configuration name
   */
  public static String getConfigId()
  {
    return VignettePageContext.getJspCfgId();
  }
}
