package com.garderen.common.client.cfgdatautil;

////////////////////////////////////////////////////////////////////////////////
// MutableLong
//

/**
 * Allows the caller to change the value.
 */
public class MutableLong {
    
    // default value is 0
	long value_ = 0;
	
    ////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Construct with a default value of 0.
     */
    public MutableLong()
    {
	}
	
    /**
     * Construct with a specified value.
     * @param n  long value to use
     */
	public MutableLong(
        long n)
    {
		value_ = n;
	}
	
    ////////////////////////////////////////////////////////////////////////////
    // Get Methods

    /**
     * Get the stored value.
     * @return the stored value
     */
    public long getValue()
    {
		return value_;
	}
	
    ////////////////////////////////////////////////////////////////////////////
    // Set Methods

    /**
     * Set the stored value with the given value.
     * @param n  long value to use
     */
	public void setValue(
        long n)
    {
		value_ = n;
	}
}
