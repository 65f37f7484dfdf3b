package com.garderen.common.client.util;

/**
 *  An interface for accessing comparision function on a generic set
 *  of objects.
 */

public interface VComparator
{
    /**  Compare and returns two objects, returns:
     *      <li> a negative integer if (a < b)
     *      <li> zero if (a == b)
     *      <li> a positive integer if (a > b)
     */
    int compare( Object a, Object b );
}
