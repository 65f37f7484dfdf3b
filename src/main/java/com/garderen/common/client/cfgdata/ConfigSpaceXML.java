package com.garderen.common.client.cfgdata;

import java.util.Vector;

/**
 * This class contains the configuration data for a CO.
 */

public class ConfigSpaceXML implements IConfigSpace {

  private VgnConfigLocal _config;
  private String _fileName;

  /**
   * This constructor gets a handle to ConfigLocal and initializes the filename.
   *
   */
  public ConfigSpaceXML( VgnConfigLocal config, String fileName ) {
    _config = config;
    _fileName = fileName;
  }

  /**
   * The getChildNodes method returns the children of the config node provided
   * in the configPath string.
   *
   * @param configPath a String representing the configuration item
   * path.
   * @return a Vector containing the name/value pairs.
   */
  public Vector getChildNodes(String configPath) throws ConfigException {
    // Get new configuration data object.
    Vector v = new Vector();
    ConfigResult result = _config.getChildNodes( _fileName, configPath, v );
    if ( result.getStatus() != true ) {
      throw new ConfigException(result.getError());
    }
    return v;
  }

  /**
   * The getConfigVariable method returns the specified configuration
   * item.
   *
   * @param configId a String representing the variable to retrieve
   * @return a ConfigResult object.
   */
  public ConfigResult getConfigVariable(String configId)
      throws ConfigException {
    // Get new configuration data object.
    ConfigResult result = _config.getConfigVariable( _fileName, configId );
    if ( result.getStatus() != true ) {
      throw new ConfigException(result.getError());
    }
    return result;
  }

  /**
   * The getConfigVariable method returns the specified configuration
   * item.
   *
   * This variant from its counterpart is provided for compatability with IConfigSpace.
   *
   * @param configId a String representing the variable to retrieve
   * @param doLookup a boolean value indicating whether the lookup is required or not.
   * @return a ConfigResult object.
   */
  public ConfigResult getConfigVariable(String configId, boolean doLookup)
      throws ConfigException {
    // Get new configuration data object.
    return getConfigVariable( configId );
  }

  /**
   * returns the configuration item value for the variable name provided.
   *
   * @param configId a String representing the name of the variable
   * to get
   * @return the value to the specified configuration variable.
   */
  public String getConfigVariableAsString(String configId)
      throws ConfigException {
    ConfigResult cv = getConfigVariable( configId );
    return cv.value();
  }

  /**
   * getConfigVariables returns the specified configuration items.
   *
   * @param varNames a vector of the variables names to retrieve
   * @return a vector of ConfigResult objects.
   */
  public Vector getConfigVariables( Vector varNames )
      throws ConfigException {
    Vector varList = new Vector( 2 );
    for( int i = 0; i < varNames.size(); i++ ) {
      String varName = (String) varNames.elementAt(i);
      //add the config var to the vector list
      varList.addElement( getConfigVariable( varName ) );
    }
    return varList;
  }

  /**
   * The getVarsAtNode method returns the configuration variables at the
   * specified configuration path.
   *
   * @param configPath a String representing the configuration path
   * @return a Vector object.
   */

  public Vector getVarsAtNode(String configPath) throws ConfigException {
    // Get new configuration data object.
    Vector v = new Vector();
    ConfigResult result = _config.getVarsAtNode( _fileName, configPath, v );
    if ( result.getStatus() != true ) {
      throw new ConfigException(result.getError());
    }
    return v;
  }

}
