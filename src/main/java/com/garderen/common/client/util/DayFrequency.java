/*
 * Models a daily recurrence: one or more times of day, repeated every step days from effective and
 * stopping at until when that is set. The constructors fill times and default it to a single
 * DayTime when none are given. calcFirst and nextTime read times in sorted order to find
 * occurrences, and toAttr writes the same fields back out as a dictionary.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class DayFrequency extends Frequency
{

    private final static boolean debug = false;

    public DayFrequency(int interval, long now) {
        super(interval,now);
        this.type = FrequencyType.DAILY;
        times.add(new DayTime());
    }

    public DayFrequency(DictAttr dict, long now) {
        super(dict,now);
        this.type = FrequencyType.DAILY;
        BobAttr attr = dict.get("Times");
        // Times is either one time given as a list of integers or a list of such lists; anything
        // else, or an empty list, leaves the default.
        if (attr != null && attr instanceof ListAttr && ((ListAttr)attr).size() > 0) {
            ListAttr list = (ListAttr)attr;
            BobAttr first = list.elementAt(0);
            if (first instanceof IntAttr) {
                // a single time
                DayTime time = new DayTime(list);
                if (time != null) {
                    times.add(time);
                }
            } else if (first instanceof ListAttr) {
                // a list of times
                Enumeration enumeration = list.elements();
                while (enumeration.hasMoreElements()) {
                    ListAttr elem = (ListAttr)enumeration.nextElement();
                    DayTime time = new DayTime(elem);
                    if (time != null) {
                        times.add(time);
                    }
                }
            }
        }
        if (times.size() == 0) {
            times.add(new DayTime());
        }
        // calcFirst and nextTime take the first matching entry and use entry 0 as the day's first
        // time, so they depend on this ordering.
        times.sort(DayTimeComp.cmp);
    }

    public void appendStep(StringBuffer buf) {
        // A step of 3 gives "Every 3 days", and a step of 1 or less gives "Daily".
        if (step > 1) {
            buf.append("Every ");
            buf.append(step);
            buf.append(" days");
        } else {
            buf.append("Daily");
        }
    }

    /**
     * Picks the first listed time on effective's day that isn't before effective's own time, or
     * else the first time on the next day. With times 09:00 and 17:00, effective at 10:00 gives
     * 17:00 that day and effective at 18:00 gives 09:00 the next day. A result after until becomes
     * null.
     */
    protected VDate calcFirst() {
        VDate first = null;
        DayTime etime = new DayTime(effective);
        DayTime time = null;
        Enumeration enumeration = times.elements();
        while (first == null && enumeration.hasMoreElements()) {
            time = (DayTime)enumeration.nextElement();
            if (!time.before(etime)) {
                first = new VDate(effective.getYear(), effective.getMonth(), effective.getDay(), time.getHour(), time.getMinute(), time.getSecond());
            }
        }
        if (first == null) {
            time = (DayTime)times.elementAt(0);
            first = new VDate(effective.getYear(), effective.getMonth(), effective.getDay(), time.getHour(), time.getMinute(), time.getSecond());
            first.addDays(1);
        }
        if (until != null && first.after(until)) {
            first = null;
        }
        return first;
    }

    public VDate floor(VDate date) {
        VDate newTime = new VDate(date.getYear(), date.getMonth(), date.getDay());
        // truncate time
        return newTime;
    }

    /**
     * Returns the occurrence after time, or null once until is passed. When aligned is false, time
     * is first placed on the step cycle counted from firstTime; when aligned is true, time's day
     * is taken as an occurrence day.
     */
    public VDate nextTime(VDate time, boolean aligned) {
        if (until != null && (time.after(until) || effective.after(until))) {
            return null;
        }
        if (!aligned && time.before(effective)) {
            return firstTime();
        }
        long mod = 0;
        if (!aligned && this.step > 1) {
            VDate ft = firstTime();
            if (ft == null) {
                return null;
            }
            if (time.before(ft)) {
                return ft;
            }
            long diff = VDate.daysBetween(ft, time);
            // With step 3 and a daysBetween of 4 from the first occurrence, mod is 1, so the next
            // occurrence comes 3 - 1 = 2 days later at the day's first time.
            mod = diff % this.step;
        }
        VDate newTime;
        long diff;
        if (mod != 0) {
            diff = this.step - mod;
        } else {
            // mod is zero
            // check if there are more times during this day
            DayTime ttime = new DayTime(time);
            Enumeration enumeration = times.elements();
            while (enumeration.hasMoreElements()) {
                DayTime dtime = (DayTime)enumeration.nextElement();
                // Only a strictly later time counts, so with times 09:00 and 17:00 a call at 17:00
                // moves on to 09:00 step days later.
                if (dtime.after(ttime)) {
                    newTime = new VDate(time.getYear(), time.getMonth(), time.getDay(), dtime.getHour(), dtime.getMinute(), dtime.getSecond());
                    if (until != null && newTime.after(until)) {
                        newTime = null;
                    }
                    return newTime;
                }
            }
            diff = this.step;
        }
        // Every day jump lands on the first time of the target day.
        DayTime dtime = (DayTime)times.elementAt(0);
        newTime = new VDate(time.getYear(), time.getMonth(), time.getDay(), dtime.getHour(), dtime.getMinute(), dtime.getSecond());
        newTime.addDays((int)diff);
        if (until != null && newTime.after(until)) {
            newTime = null;
        }
        return newTime;
    }

    public DictAttr toAttr() {
        DictAttr dict = new DictAttr();
        dict.put("Rate","Daily");
        dict.put("Interval",step);
        dict.put("Effective",effective);
        if (until != null) {
            dict.put("Until",until);
        }
        if (times.size() > 0) {
            ListAttr list = new ListAttr();
            // Both branches add every time, so Times always holds one entry per DayTime, in list
            // order.
            if (times.size() == 1) {
                DayTime time = (DayTime)times.elementAt(0);
                list.add(time.toAttr());
            } else {
                Enumeration enumeration = times.elements();
                while (enumeration.hasMoreElements()) {
                    DayTime time = (DayTime)enumeration.nextElement();
                    list.add(time.toAttr());
                }
            }
            if (list.size() > 0) {
                dict.put("Times",list);
            }
        }
        return dict;
    }

}
