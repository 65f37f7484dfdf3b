/*
 * Orders WeekTime values by day, then hour, minute and second, and returns -1, 0 or 1 at the first
 * field that differs. The shared cmp instance is the one WeekTime uses for equals, after and
 * before.
 */
package com.garderen.common.client.util;

public class WeekTimeComp
        implements VComparator
{
    public static WeekTimeComp cmp = new WeekTimeComp();

    private WeekTimeComp()
    {
    }

    /**
     * For example, day 2 at 00:00:00 against day 1 at 23:59:59 returns 1, because the day decides
     * first.
     */
    public int compare(Object oa, Object ob)
    {
        WeekTime ta = (WeekTime)oa;
        WeekTime tb = (WeekTime)ob;

        int a = ta.getDay();
        int b = tb.getDay();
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
