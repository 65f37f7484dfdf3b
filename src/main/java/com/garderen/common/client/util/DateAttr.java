/*
 * Holds a point in time as milliseconds since 1970 and converts to the Bob form, seconds since
 * 1901, only at the edges. The constructor and setTime convert in when given BASE_BOB, and getTime
 * and the wire form of toString convert out. getDate builds a VDate view lazily and caches it;
 * setTime drops that cache, setDate replaces both fields, and both mutators call checkMutable
 * first.
 */
package com.garderen.common.client.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** DATE through the API. */
public class DateAttr extends BobAttr
{
    /**
     * Bases are told apart by identity, so BASE_BOB and BASE_JAVA are only aliases of the 1901 and
     * 1970 instances.
     */
    public static final DateAttrBase BASE_1901 = new DateAttrBase();
    public static final DateAttrBase BASE_1970 = new DateAttrBase();
    public static final DateAttrBase BASE_BOB = BASE_1901;
    public static final DateAttrBase BASE_JAVA = BASE_1970;
    // Bob stores in seconds since 1901.
    private final static long SEC_BETWEEN_1901_AND_1970 = getSecBetween1901and1970();

    private long time;
    private VDate date;

    public DateAttr (long time, DateAttrBase base) {
        if (base == BASE_BOB) {
            this.time = convertFromBobTime(time);
        } else {
            this.time = time;
        }
    }

    private static long convertFromBobTime(long secSince1901) {
        long secSince1970 = secSince1901 - SEC_BETWEEN_1901_AND_1970;
        long msecSince1970 = secSince1970 * 1000;
        return msecSince1970;

    }

    /**
     * Division drops any fraction of a second, so 1500 ms since 1970 becomes 1 second plus the
     * offset and doesn't round-trip exactly.
     */
    private static long convertToBobTime(long msecSince1970) {
        long secSince1970 = msecSince1970 / 1000;
        long secSince1901 = secSince1970 + SEC_BETWEEN_1901_AND_1970;
        return secSince1901;
    }

    /**
     * Passes BASE_JAVA so the stored milliseconds are copied without a second conversion.
     */
    public BobAttr deepCopy()
    {
        return new DateAttr(this.time, BASE_JAVA);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DateAttr)) {
            return false;
        }
        DateAttr other = (DateAttr)o;
        return (other.time == this.time);
    }

    public VDate getDate() {
        if (this.date == null) {
            this.date = new VDate(this);
        }
        return this.date;
    }

    /**
     * Both calendars are set to GMT before their times are read. 69 years with 17 leap days make
     * 25202 days, or 2177452800 seconds.
     */
    private static long getSecBetween1901and1970() {

        GregorianCalendar cal1 = new GregorianCalendar(1901, 0, 1);
        GregorianCalendar cal2 = new GregorianCalendar(1970, 0, 1);
        cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal2.setTimeZone(TimeZone.getTimeZone("GMT"));
        long time1 = cal1.getTime().getTime() / 1000;
        long time2 = cal2.getTime().getTime() / 1000;

        return (time2 - time1);
    }

    public long getTime(DateAttrBase base) {
        if (base == BASE_BOB) {
            return convertToBobTime(this.time);
        } else {
            return this.time;
        }
    }

    public void setDate(VDate d) {
        checkMutable();
        this.date = d;
        this.time = this.date.getTime();
    }

    public void setTime(long t, DateAttrBase base) {
        checkMutable();
        if (base == BASE_BOB) {
            this.time = convertFromBobTime(t);
        } else {
            this.time = t;
        }
        this.date = null;
    }

    public String toString(boolean wireMode) {
        if (wireMode) {
            // Writes D followed by whole seconds since 1901, the form BobTalk2.parseDate reads
            // back.
            long bobTime = convertToBobTime(this.time);
            return ("D" + String.valueOf(bobTime));
        }
        if (this.date != null) {
            return this.date.toListAttr().toString();
        }
        return new VDate(this.time).toListAttr().toString();
    }
}
