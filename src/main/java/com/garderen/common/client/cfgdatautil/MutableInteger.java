package com.garderen.common.client.cfgdatautil;

////////////////////////////////////////////////////////////////////////////////
// MutableInteger
//

/**
 * Allows the caller to change the value.
 */
public class MutableInteger 
{
   	// default value is 0
	int value_ = 0;
	
    ////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Construct with a default value of 0.
     */
    public MutableInteger()
    {
	}
	
    /**
     * Construct with a specified value.
     * @param n  integer value to use
     */
	public MutableInteger(
        int n)
    {
		value_ = n;
	}
	
    ////////////////////////////////////////////////////////////////////////////
    // Get Methods

    /**
     * Get the stored value.
     * @return the stored value
     */
    public int getValue()
    {
		return value_;
	}
	
    ////////////////////////////////////////////////////////////////////////////
    // Set Methods

    /**
     * Set the stored value with the given value.
     * @param n  integer value to use
     */
	public void setValue(
        int n)
    {
		value_ = n;
	}
}
