package com.garderen.common.client.util;

/**
 * A comparator used to sort profiler results by descending value.
 *              
 */
public class ProfileMarkComp
    implements VComparator
{
    public static ProfileMarkComp cmp = new ProfileMarkComp();

    private ProfileMarkComp()
    {
    }

    /**
     * Compares two profiler elements by value.
     * Returns zero if the elements are deemed equal.
     */
    public int compare(Object a, Object b)
    {
        int test1 = ((ProfileMarkData)a).getValue();
        int test2 = ((ProfileMarkData)b).getValue();
        return test2 - test1;
    }
}
