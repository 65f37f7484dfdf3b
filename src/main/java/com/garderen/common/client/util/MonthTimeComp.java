/*
 * Orders MonthTime values by date, then hour, minute and second, checking each field only when all
 * earlier ones tie; one shared instance is exposed through cmp.
 */
package com.garderen.common.client.util;

public class MonthTimeComp
    implements VComparator
{
    public static MonthTimeComp cmp = new MonthTimeComp();

    private MonthTimeComp()
    {
    }

    /**
     * Returns -1, 0 or 1; same date and hour with minutes 5 and 7 gives -1 without reading
     * seconds.
     */
    public int compare(Object oa, Object ob)
    {
        MonthTime ta = (MonthTime)oa;
        MonthTime tb = (MonthTime)ob;
        int a = ta.getDate();
        int b = tb.getDate();
        if (a < b)
            return -1;
        if (a > b)
            return 1;
        a = ta.getHour();
        b = tb.getHour();
        if (a < b)
            return -1;
        if (a > b)
            return 1;
        a = ta.getMinute();
        b = tb.getMinute();
        if (a < b)
            return -1;
        if (a > b)
            return 1;
        a = ta.getSecond();
        b = tb.getSecond();
        if (a < b)
            return -1;
        if (a > b)
            return 1;
        else
            return 0;
    }
}
