/*
 * Checked exception whose message comes from a ConfigResult's error, a wrapped exception's
 * message, or a given string.
 */
package com.garderen.common.client.cfgdata;

public class ConfigException extends Exception
{
    /**
     * Standard exception returning CMS error messages
     */
  
    ConfigResult _result;
    
    Exception _origException;

    public ConfigException( ConfigResult r ) {
        super(r.getError());
        _result = r;
    }

    public ConfigException( Exception exp ) {
        super(exp.getMessage());
        _origException = exp;
    }

    public ConfigException( String msg ) {
        super(msg);
    }

    /**
     * Null unless the ConfigResult constructor was used.
     */
    public ConfigResult getConfigResult()
    {
        return _result;
    }
}
