/*
 * Enumerates a single object exactly once, then reports no more elements.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class ObjectEnumeration implements Enumeration
{
    private Object obj;

    private boolean used;

    public ObjectEnumeration(Object obj)
    {
        this.obj = obj;
        // A null object starts out used, giving an empty enumeration.
        used = obj == null;
    }

    public boolean hasMoreElements()
    {
        return !used;
    }

    public Object nextElement()
    {
        if (used)
            return null;
        used = true;
        return obj;
    }
}
