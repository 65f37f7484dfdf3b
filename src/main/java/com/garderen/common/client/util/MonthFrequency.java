/*
 * Computes the run times of a schedule that fires every step months, at one or more day-and-time
 * points in each scheduled month. Each entry in times is a MonthTime whose year and month act as
 * scratch fields. updateTimes moves all entries to one target month so that their dates, which may
 * depend on weekday or month length, resolve there and compare in order. calcFirst finds the first
 * run at or after effective, and nextTime finds the next run strictly after a given time; both
 * return null once past until. toAttr writes the settings back as a dictionary.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class MonthFrequency extends Frequency {
   private static final boolean debug = false;

public MonthFrequency(int step, long now) {
   super(step, now);
   type = FrequencyType.MONTHLY;
   times.add(new MonthTime());
}

public MonthFrequency(DictAttr attr, long now) {
   super(attr, now);
   type = FrequencyType.MONTHLY;

   int eyear = effective.getYear();
   int emonth = effective.getMonth();

   BobAttr at = attr.get("Times");
   if (at != null
   &&  at instanceof ListAttr
   &&  ((ListAttr)at).size() > 0) {
      ListAttr list = (ListAttr)at;
      BobAttr first = list.elementAt(0);
      // A flat list of numbers describes one point, while a list of lists describes one point per
      // inner list.
      if (first instanceof IntAttr) {
         MonthTime time = new MonthTime(list);
         time.year = eyear;
         time.month = emonth;
         times.add(time);
      }
      else if (first instanceof ListAttr) {
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
           ListAttr elem = (ListAttr)e.nextElement();
           MonthTime time = new MonthTime(elem);
           time.year = eyear;
           time.month = emonth;
           times.add(time);
        }
      }
   }

   // The default is the first of the month at midnight, so element 0 always exists for the
   // fallbacks below.
   if (times.size() == 0) {
      MonthTime time = new MonthTime();
      time.year = eyear;
      time.month = emonth;
      times.add(time);
   }
}

public void appendStep(StringBuffer buf) {
   if (step > 1) {
      buf.append("Every ");
      buf.append(step);
      buf.append(" months");
   }
   else
      buf.append("Monthly");
}

protected VDate calcFirst() {
   VDate first = null;
   MonthTime etime = new MonthTime(effective);
   // Entries are placed in effective's month, so before() compares them against effective's own
   // day and time.
   updateTimes(etime.year, etime.month);

   MonthTime time = null;
   for (Enumeration e = times.elements(); e.hasMoreElements();) {
      time = (MonthTime)e.nextElement();
      if (!time.before(etime)) {
         first = new VDate(time.year, time.month, time.getDate(), time.getHour(), time.getMinute(), time.getSecond());
         break;
      }
   }

   if (first == null) {
      // No point remains in effective's month, so the earliest one in the following month is
      // taken.
      updateTimes(etime.year, etime.month + 1);
      time = (MonthTime)times.elementAt(0);
      first = new VDate(time.year, time.month, time.getDate(), time.getHour(), time.getMinute(), time.getSecond());
   }
   
   if (until != null && first.after(until))
      first = null;

   return first;
}

public VDate floor(VDate date) {
   return new VDate(date.getYear(), date.getMonth(), 1);
}

public VDate nextTime(VDate time, boolean aligned) {
   if (until != null && (time.after(until) || effective.after(until)))
      return null;

   if (!aligned && time.before(effective)) {
      return firstTime();
   }

   long mod = 0;

   // Only the unaligned case with a step above one needs the month distance to the first run; with
   // aligned set, mod stays 0 and the month is treated as a scheduled one.
   if (!aligned && step > 1) {
      VDate ft = firstTime();
      if (ft == null)
         return null;
      if (time.before(ft))
         return ft;
      long diff = VDate.monthsBetween(ft, time);
      mod = diff % step;
   }

   long diff;

   MonthTime ttime = new MonthTime(time);
   updateTimes(ttime.year, ttime.month);
   if (mod == 0) {
      for (Enumeration e = times.elements(); e.hasMoreElements();) {
         MonthTime mtime = (MonthTime)e.nextElement();
         if (mtime.after(ttime)) {
            int y = mtime.year;
            int m = mtime.month;
            int d = mtime.getDate();
            while (m > 11){ y++; m -= 12; }
            // Clamps a date such as 31 to the last real day of the month.
            int l = VDate.lastDayOfMonth(y, m);
            if (d > l)
               d = l;

            VDate newTime = new VDate(y, m, d, mtime.getHour(), mtime.getMinute(), mtime.getSecond());
            if (until != null && newTime.after(until))
               newTime = null;
            return newTime;
         }
      }
      diff = step;
   }
   else
      diff = step - mod;

   // e.g. step 3, first run in month index 9, time in month index 10: mod is 1 and diff is 2, so
   // the entries move to month index 12, which the loop below carries into month 0 of the next
   // year.
   updateTimes(ttime.year, ttime.month + (int)diff);
   MonthTime mtime = (MonthTime)times.elementAt(0);
   int y = mtime.year;
   int m = mtime.month;
   int d = mtime.getDate();
   while (m > 11){ y++; m -= 12; }
   int l = VDate.lastDayOfMonth(y, m);
   if (d > l)
      d = l;

   VDate newTime = new VDate(y, m, d, mtime.getHour(), mtime.getMinute(), mtime.getSecond());
   if (until != null && newTime.after(until))
      newTime = null;

   return newTime;
}

public DictAttr toAttr() {
   DictAttr dict = new DictAttr();
   dict.put("Rate", "Monthly");
   dict.put("Interval", new IntAttr(step));
   dict.put("Effective", effective);
   if (until != null)
      dict.put("Until", until);

   if (times.size() > 0) {
      ListAttr list = new ListAttr();

      if (times.size() != 1) {
         for (java.util.Enumeration e = times.elements(); e.hasMoreElements();) {
            MonthTime time = (MonthTime)e.nextElement();
            list.add(time.toAttr());
         }
      }
      else {
         MonthTime time = (MonthTime)times.elementAt(0);
         list.add(time.toAttr());
      }

      if (list.size() > 0)
         dict.put("Times", list);
   }

   return dict;
}

void updateTimes(int year, int month) {
   // Move every time to the given year/month, re-sorting if any changed
   boolean changed = false;
   // Re-sorting is needed because weekday-based entries land on different dates in different
   // months, so their order can change.
   for (Enumeration e = times.elements(); e.hasMoreElements();) {
      MonthTime mtime = (MonthTime)e.nextElement();
      if (mtime.year != year || mtime.month != month) {
         mtime.year = year;
         mtime.month = month;
         changed = true;
      }
   }
   if (changed)
      times.sort(MonthTimeComp.cmp);
}

}
