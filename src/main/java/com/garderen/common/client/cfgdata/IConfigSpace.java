package com.garderen.common.client.cfgdata;

import java.util.Vector;

/**
 * This interface defines functions which allow a configuration item to be
 * retrieved.
 */

public interface IConfigSpace {
  /**
   * The getChildNodes method returns all the children of the specified config path.
   *
   * @param configPath a String representing the configuration item
   * path.
   * @return a Vector containing the name/value pairs.
   */
  public Vector getChildNodes(String configPath) throws ConfigException;

  /**
   * The getConfigVariable method returns the specified configuration
   * item.
   *
   * @param configId a String representing the variable to retrieve
   * @return a ConfigResult object.
   */

  public ConfigResult getConfigVariable(String configId)
      throws ConfigException;

  /**
   * The getConfigVariable method returns the specified configuration
   * item.
   *
   * @param configId a String representing the variable to retrieve
   * @param doLookup a boolean value indicating whether the lookup is required or not.
   * @return a ConfigResult object.
   */

  public ConfigResult getConfigVariable(String configId, boolean doLookup)
      throws ConfigException;

  /**
   * returns the configuration item value for the variable name provided.
   *
   * @param configId a String representing the name of the variable
   * to get
   * @return the value to the specified configuration variable.
   */

  public String getConfigVariableAsString(String configId)
      throws ConfigException;

  /**
   * getConfigVariables returns the specified configuration items.
   *
   * @param varNames a vector of the variables names to retrieve
   * @return a vector of configuration results.
   */

  public Vector getConfigVariables( Vector varNames ) throws ConfigException;

  /**
   * The getVarsAtNode method returns the configuration variables at the
   * node specified by configPath.
   *
   * @param configPath a String representing the configuration path
   * @return a Vector object.
   */

  public Vector getVarsAtNode(String configPath) throws ConfigException;
}
