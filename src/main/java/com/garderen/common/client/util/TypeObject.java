package com.garderen.common.client.util;

/** This is the base class for non-numeric object types
 *   (e.g. TimeUnit)
 */

public class TypeObject
{
    private TypeObject() {}

    protected TypeObject( int value ) { val = value; }

    public int getValue() { return val; }

    protected int val;
}
