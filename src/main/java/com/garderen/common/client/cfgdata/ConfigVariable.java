package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * This class contains a name/value pair which describes a configuration item
 * that is used to configure an object (global, CMS, CDS, etc.).  The data is
 * parsed from a DictAttr object.
 */

public class ConfigVariable {
  private String _key;
  private String _value;
  private String _defaultValue;
  private String _flags;
  /**
   * Never set from the dictionary; only setMultiValued changes it.
   */
  private boolean _isMultiValued = false;
  private String _configId;
  private int _flagMask;

  /**
   * Single bits: a VarFlags of "5" sets both, so such a variable counts as encrypted and
   * interpolated.
   */
  public static int ENCRYPTED_VAR = 0x01;
  public static int INTERP_VAR = 4;

  /**
   * The constructor.
   *
   * @param configPath a String representing the configuration item path.
   * This will be prepended to <i>key</i> to form the <i>configId</i> field.
   * @param dict the DictAttr object which contains the latest values of the
   * configuration item.
   */
  
  public ConfigVariable(String configPath,DictAttr dict) {
    _key = dict.getString("VarName");
    _value = dict.getString("VarValue");
    _defaultValue = dict.getString("DefaultValue");
    _flags = dict.getString("VarFlags");

    // Example: path "/cms" and VarName "Port" give configId "/cms/Port"; a null path gives just
    // "Port".
    if(configPath != null)
      _configId = configPath + "/" + _key;
    else
      _configId = _key;
        
    // VarFlags is read as a decimal number. A missing or non-numeric value leaves the mask at 0,
    // so no flag test succeeds.
    _flagMask = 0;
    try {
        _flagMask = Integer.parseInt( _flags );
    }
    catch(NumberFormatException exp) {}    
  }

  public ConfigVariable(String key,String value, String defaultValue, String flags) {
    _key = key;
    _value = value;
    _defaultValue = defaultValue;
    _flags = flags;
    // Here the configId is the key alone, without any path.
    _configId = key;
    // On a parse failure the mask keeps its field default of 0.
    try {
        _flagMask = Integer.parseInt( _flags );
    }
    catch(NumberFormatException exp) {}
  }

  /**
   * The getConfigId method returns a parsing key for a particular
   * configuration item.
   *
   * @return the configuration path and the name of the configuration item.
   */

  public String getConfigId() {
    return(_configId);
  }

  /**
   *  The getDefaultValue method returns the default value of the configuration item.
   *
   * @return the configuration item default value.
   */

  public String getDefaultValue() {
    return _defaultValue;
  }

  /**
   * The getFlags method returns the flag settings of a configuration item.
   *
   * @return the configuration item flag settings.
   */

  public String getFlags() {
    return _flags;
  }

  /**
   * The getKey method returns the name of the configuration item.
   *
   * @return the name of the configuration item.
   */

  public String getKey() {
    return _key;
  }

  /**
   * The getValue method return the value of the configuration item.
   *
   * @return the value of the configuration item.
   */

  public String getValue() {
    return _value;
  }

  /**        
   * Determine if the current config variable is an encrypted value.
   */ 
  public boolean isEncrypted()
  {
    boolean bRetVal = false;
    if( (_flagMask & ENCRYPTED_VAR) > 0 )
      bRetVal = true;
    return( bRetVal );
  }
	
  /**
   * Determines if the current configVariable is an interpolated value
   */
  public boolean isInterpVar()
  {
    boolean bRetVal = false;
    if( (_flagMask & INTERP_VAR) > 0 )
      bRetVal = true;
    return( bRetVal );
  }

  /**
   * The isMultiValued method returns whether a configuration item may
   * have multiple values.
   *
   * @return true if a configuration item may have multiple values.
   * Otherwise, false is returned.
   */

  public boolean isMultiValued() {
    return _isMultiValued;
  }

  /**
   * The setMultiValued method sets whether a configuration item may have
   * multiple values.
   *
   * @param val true if there can be multiple values.  Otherwise, false
   * is passed.
   */

  public void setMultiValued(boolean val) {
    _isMultiValued = val;
  }

  /**
   * The toString method returns debugging information in a standard
   * format.
   *
   * @return a string describing the configuration item.
   */

  public String toString() {
    return("Key=" + _key + ";Value=" + _value + ";DefaultValue=" + _defaultValue +
                ";Flags=" + _flags);
  }
}
