/*
 * Holds a point in a week as day, hour, minute and second, built from defaults, a VDate, explicit
 * values or a ListAttr of up to four IntAttr entries. toAttr writes the same four-entry list back.
 * The day is kept in VDate's weekday numbering and passes through VDate.fromBobWeekday when read
 * from a list and VDate.toBobWeekday when written. Equality and the after/before tests all
 * delegate to WeekTimeComp.cmp.
 */
package com.garderen.common.client.util;

public class WeekTime
        implements FreqTime
{
    private int day;
    private int hour;
    private int min;
    private int sec;

    public WeekTime()
    {
        set(1, 0, 0, 0);
    }

    public WeekTime(VDate date)
    {
        set(date.getWeekday(), date.getHour(), date.getMinute(), date.getSecond());
    }

    public WeekTime(int d, int h, int m, int s)
    {
        set(d, h, m, s);
    }

    /**
     * Entries absent from the list keep the defaults. For example, a two-entry list [x, 9] gives
     * day fromBobWeekday(x) at 09:00:00, and an empty list matches the no-argument constructor.
     * Each entry present must be an IntAttr, or the cast throws ClassCastException.
     */
    public WeekTime(ListAttr list)
    {
        int d = 1;
        int h = 0;
        int m = 0;
        int s = 0;

        int count = list.size();
        IntAttr attr;
        if (count > 0)
        {
            attr = (IntAttr)list.elementAt(0);
            d = VDate.fromBobWeekday(attr.getValue());
        }

        if (count > 1)
        {
            attr = (IntAttr)list.elementAt(1);
            h = attr.getValue();
        }

        if (count > 2)
        {
            attr = (IntAttr)list.elementAt(2);
            m = attr.getValue();
        }

        if (count > 3)
        {
            attr = (IntAttr)list.elementAt(3);
            s = attr.getValue();
        }

        set(d, h, m, s);
    }

    /**
     * Stores values exactly as given, with no range check or carry, so an hour of 25 is kept as
     * 25.
     */
    public void set(int d, int h, int m, int s)
    {
        this.day = d;
        this.hour = h;
        this.min = m;
        this.sec = s;
    }

    public void setHour(int h)
    {
        this.hour = h;
    }

    public void setMinute(int m)
    {
        this.min = m;
    }

    public void setSecond(int s)
    {
        this.sec = s;
    }

    /**
     * Writes the entries in the order day, hour, minute, second, which is the order the ListAttr
     * constructor reads them.
     */
    public ListAttr toAttr()
    {
        ListAttr list = new ListAttr();
        list.add(getBobDay());
        list.add(this.hour);
        list.add(this.min);
        list.add(this.sec);
        return list;
    }

    /**
     * Two instances are equal only when the comparator finds all four fields equal.
     */
    public boolean equals(Object obj)
    {
        if ((obj != null) && ((obj instanceof WeekTime)))
        {
            WeekTime t = (WeekTime)obj;
            return WeekTimeComp.cmp.compare(this, t) == 0;
        }
        return false;
    }

    public boolean after(WeekTime t)
    {
        return WeekTimeComp.cmp.compare(this, t) > 0;
    }

    public boolean before(WeekTime t)
    {
        return WeekTimeComp.cmp.compare(this, t) < 0;
    }

    public int getDay()
    {
        return this.day;
    }

    public int getHour()
    {
        return this.hour;
    }

    public int getMinute()
    {
        return this.min;
    }

    public int getSecond()
    {
        return this.sec;
    }

    public int getBobDay()
    {
        return VDate.toBobWeekday(this.day);
    }
}
