/*
 * An always-empty Enumeration whose nextElement returns null rather than throwing.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class NullEnumeration implements Enumeration
{
    public boolean hasMoreElements()
    {
        return false;
    }

    public Object nextElement()
    {
        return null;
    }
}
