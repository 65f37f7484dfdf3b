/*
 * Orders YearTime values by month, then date, hour, minute and second, and returns -1, 0 or 1 at
 * the first field that differs. A later field is read only when all earlier ones tie. The
 * constructor is private, so cmp is the only instance.
 */
package com.garderen.common.client.util;

public class YearTimeComp
        implements VComparator
{
    public static YearTimeComp cmp = new YearTimeComp();

    private YearTimeComp()
    {
    }

    /**
     * For example, month 3 date 1 returns 1 against month 2 date 28, since the month decides
     * first. Arguments that are not YearTime throw ClassCastException.
     */
    public int compare(Object oa, Object ob)
    {
        YearTime ta = (YearTime)oa;
        YearTime tb = (YearTime)ob;

        int a = ta.getMonth();
        int b = tb.getMonth();
        if (a < b) return -1;
        if (a > b) return 1;

        a = ta.getDate();
        b = tb.getDate();
        if (a < b) return -1;
        if (a > b) return 1;
        a = ta.getHour();
        b = tb.getHour();
        if (a < b) return -1;
        if (a > b) return 1;
        a = ta.getMinute();
        b = tb.getMinute();
        if (a < b) return -1;
        if (a > b) return 1;
        a = ta.getSecond();
        b = tb.getSecond();
        if (a < b) return -1;
        if (a > b) return 1;

        return 0;
    }
}
