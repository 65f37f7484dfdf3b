/*
 * Holds a time of day as hour, minute and second, plus a derived count of seconds since midnight
 * that after, before and equals compare. Every constructor and setter goes through set, which
 * keeps the offset in step with the three fields. It converts to and from a ListAttr of integer
 * elements in hour, minute, second order.
 */
package com.garderen.common.client.util;

public class DayTime implements FreqTime
{
    private int hour;
    private int min;
    private int sec;
    private int offset;
    
    public DayTime() {
        set(0,0,0);
    }

    public DayTime(int h, int m, int s) {
        set(h,m,s);
    }
    
    /**
     * Missing trailing elements default to zero, so a one-element list [7] gives 7:00:00. Elements
     * past the third are ignored, and each element read must be an IntAttr or the cast throws.
     */
    public DayTime(ListAttr list) {
        int h = 0;
        int m = 0;
        int s = 0;
        int count = list.size();
        if (count > 0) {
            IntAttr attr = (IntAttr)list.elementAt(0);
            h = attr.getValue();
        }
        if (count > 1) {
            IntAttr attr = (IntAttr)list.elementAt(1);
            m = attr.getValue();
        }
        if (count > 2) {
            IntAttr attr = (IntAttr)list.elementAt(2);
            s = attr.getValue();
        }
        set(h,m,s);
    }
    
    public DayTime(VDate d) {
        set(d.getHour(), d.getMinute(), d.getSecond());
    }
    
    public boolean after(DayTime t) {
        return (this.offset > t.offset);
    }
    
    public boolean before(DayTime t) {
        return (this.offset < t.offset);
    }
    
    /**
     * Only offsets are compared, so 1:00:00 and 0:60:00 are equal because both give 3600.
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof DayTime) {
            DayTime t = (DayTime)obj;
            return (this.offset == t.offset);
        } else {
            return false;
        }
    }

    public int getHour() {
        return this.hour;
    }
    
    public int getMinute() {
        return this.min;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getSecond() {
        return this.sec;
    }
    
    public void set(int h, int m, int s) {
        this.hour = h;
        this.min = m;
        this.sec = s;
        // No range check is made, so 25:00:00 gives 90000. For example, 1:30:15 gives 3600 + 1800
        // + 15 = 5415.
        this.offset = this.hour * 60 * 60 + this.min * 60 + this.sec;
    }
    
    /**
     * Each single-field setter reuses the other two stored fields so that the offset is
     * recomputed.
     */
    public void setHour(int h) {
        set(h, this.min, this.sec);
    }
    
    public void setMinute(int m) {
        set(this.hour, m, this.sec);
    }

    public void setSecond(int s) {
        set(this.hour, this.min, s);
    }
    
    /**
     * Writes the stored fields, so the ListAttr constructor rebuilds the same hour, minute and
     * second.
     */
    public ListAttr toAttr() {
        ListAttr list = new ListAttr();
        list.add(this.hour);
        list.add(this.min);
        list.add(this.sec);
        return list;
    }
    
}
