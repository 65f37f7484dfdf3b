package com.garderen.common.client.cfgdatautil;

/**
 * Allows the caller to change the value.
 */
public class MutableBoolean 
{
    // default value is false
    boolean value_ = false;
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Construct with the default value of "false".
     */
    public MutableBoolean()
    {
    }
    
    /**
     * Construct with a specified value.
     * @param n  boolean value to use
     */
    public MutableBoolean(
        boolean n)
    {
        value_ = n;
    }

    /**
     * Retrieve the value.
     * @return the value
     */
    public boolean getValue()
    {
        return value_;
    }

    /**
     * Sets the value.
     * @param n  new value
     */
    public void setValue(
        boolean n)
    {
    	value_ = n;
    }
}
