package com.garderen.common.client.util;

/**
 * A ProfileMarkData object stores a profiler element.
 *                    
 */
public class ProfileMarkData
{
    /**
     * The element key
     */
    private String _key;

    /**
     * The element value
     */
    private int _value;

    /**
     * Construct the object given the key and value
     * @param key The element key
     * @param value The element value
     */
    public ProfileMarkData(String key, int value)
    {
        _key = key;
        _value = value;
    }

    /**
     * Returns the element key.
     * @return The element key.
     */
    public String getKey()
    {   
        return _key;
    }
    
    /**
     * Returns the element value.
     * @return the element value.
     */
    public int getValue()
    {
        return _value;
    }
}
