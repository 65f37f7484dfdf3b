package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

import java.util.HashMap;

/**
 * This abstract class contains configuration data and provides a set of 
 * functions to access that data.  Each configuration object will extend this
 * class and override/add methods as necessary.
 */

public abstract class ConfigObject {
  /**
   * A protected <code>String</code> object used as a parsing key for a
   * particular configuration item.
   */
  protected String configId;

  /**
   * A protected instance of <code>IConfigSpace</code> that provides access
   * to the configSpace object.
   */
  protected IConfigSpace configSpace;

  private HashMap configData;

  /**
   * True if dumping errors.
   */
  private static final boolean debug = false;

  /**
   * The constructor is created as a protected method to prevent external
   * instantiation.
   * 
   * @param dict represents the attributes of this object that will be
   * extracted from configuration data.
   * @param cs an <code>IConfigSpace</code> instance which contains the
   * server configuration information that was sent by the server.
   */

  protected ConfigObject(DictAttr dict, IConfigSpace cs) {
    // Get the attributes of this configuration

    if (dict != null)
      configId = dict.getString(ConfigStrings.CONFIG_ID_ATTR);

    configSpace = cs;
    configData = new HashMap(16, 4.0F);
  }

  /**
   * The clearAll() method clears all cached configuration data.
   */

  protected void clearAll() {
    configData.clear();
  }

  /**
   * The clearKey() method clears the data associated with a particular
   * key.
   * 
   * @param configKey the parsing key.
   */

  protected void clearKey(String configKey) {
    configData.remove(configKey);
  }

  /**
   * The getConfigId() method returns a parsing key for a particular
   * configuration item.
   * 
   * @return the parsing key.
   */

  public String getConfigId() {
    return(configId);
  }

  /**
   * The getConfigString() method returns a configuration string.  
   * @see #getConfigString
   *
   * @param configKey the parsing key.
   * @return the configuration string.
   */

  protected String getConfigString(String configKey) {
    return(getConfigString(configKey, null));
  }

  /**
   * The getConfigString() method returns a configuration string.  If the
   * string value is null or zero length, the defaultValue is used.
   * 
   * @param configKey the parsing key.
   * @param defaultValue the default value of the configuration item.
   * @return the configuration string.
   */

  protected String getConfigString(String configKey,
        String defaultValue) {

    String result = defaultValue;

    // Has this configuration item already been set?

    if (configData.containsKey(configKey))
      // yes, get the current value
      result = (String)configData.get(configKey);
    else {

      // no, get it for first time

      try {
        result = configSpace.getConfigVariableAsString(configKey);
      }
      catch(ConfigException ce) {
        // Configuration item not found. This is not a valid state
        // unless a default value has been provided.
        result = null;
      }

      if (defaultValue != null && (result == null || result.length() == 0))
          result = defaultValue;

      configData.put(configKey, result);
    }
    
    return(result);
  }

  /**
   * The getName() method is an abstract method which returns a
   * <code>String</code> identifying this configuration item.
   *
   * @return the name identifying this configuration item.
   */

  public abstract String getName();

  /**
   * The putConfigString() method is used to change the value of a
   * configuration item.
   * 
   * @param configKey the parsing key.
   * @param value the new value to be assigned to the configuration item.
   */

  protected void putConfigString(String configKey, String value) {
    configData.put(configKey, value);
  }
}
