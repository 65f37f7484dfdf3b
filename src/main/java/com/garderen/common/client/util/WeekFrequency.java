/*
 * Computes the occurrence dates of a schedule that repeats every `step` weeks at one or more
 * (weekday, hour, minute, second) slots held as sorted WeekTime entries in `times`. The
 * constructors fill and sort `times` so that it is never empty. `calcFirst` and `nextTime` walk
 * that sorted list to find the next slot in the current week, or else jump whole weeks to the
 * earliest slot. Both return null once a result would pass `until`. `toAttr` writes the schedule
 * back to the same dictionary keys the constructor reads.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class WeekFrequency extends Frequency {

   private final static boolean debug = false;

   /**
    * Starts with a single default WeekTime slot.
    */
   public WeekFrequency(int interval, long now) {
      super(interval, now);
      this.type = FrequencyType.WEEKLY;
      this.times.add(new WeekTime());
   }

   public WeekFrequency(DictAttr dict, long now) {
      super(dict, now);
      this.type = FrequencyType.WEEKLY;
      // "Times" holds either one slot as a flat list of integers or a list of such lists; any
      // other shape leaves `times` to the fallback below.
      BobAttr attr = dict.get("Times");
      if(attr != null && attr instanceof ListAttr && ((ListAttr)attr).size() > 0) {
         ListAttr list = (ListAttr)attr;
         BobAttr first = list.elementAt(0);
         WeekTime time;
         // either a single time given as a flat list, or a list of times
         if(first instanceof IntAttr) {
            time = new WeekTime(list);
            if(time != null) {
               this.times.add(time);
            }
         } else if(first instanceof ListAttr) {
            Enumeration enumeration = list.elements();

            while(enumeration.hasMoreElements()) {
               ListAttr elem = (ListAttr)enumeration.nextElement();
               time = new WeekTime(elem);
               if(time != null) {
                  this.times.add(time);
               }
            }
         }
      }

      // The fallback keeps `times` non-empty, since `calcFirst` and `nextTime` read `elementAt(0)`
      // without checking.
      if(this.times.size() == 0) {
         this.times.add(new WeekTime());
      }

      // Sorting makes every scan below stop at the earliest qualifying slot.
      this.times.sort(WeekTimeComp.cmp);
   }

   protected VDate calcFirst() {
      VDate first = null;
      // `etime` places the effective date within its week so that slots can be compared with it.
      WeekTime etime = new WeekTime(this.effective);
      WeekTime time = null;
      Enumeration enumeration = this.times.elements();

      while(enumeration.hasMoreElements()) {
         time = (WeekTime)enumeration.nextElement();
         if(!time.before(etime)) {
            first = new VDate(this.effective.getYear(), this.effective.getMonth(), this.effective.getDay(), time.getHour(), time.getMinute(), time.getSecond());
            // The slot's weekday minus the effective date's weekday gives the days to move
            // forward; for example slot day 3 against weekday 5 gives -2, wrapped to 5.
            int dayDiff = time.getDay() - first.getWeekday();
            if(dayDiff < 0) {
               dayDiff += 7;
            }

            first.addDays(dayDiff);
            break;
         }
      }

      // no time left in the effective week: use the first time of the following week
      if(first == null) {
         time = (WeekTime)this.times.elementAt(0);
         first = new VDate(this.effective.getYear(), this.effective.getMonth(), this.effective.getDay(), time.getHour(), time.getMinute(), time.getSecond());
         // For example, first slot day 2 and effective day 6 give 2 + 7 - 6 = 3 days ahead, into
         // the next week.
         int dayDiff = time.getDay() + 7 - etime.getDay();
         first.addDays(dayDiff);
      }

      if(this.until != null && first.after(this.until)) {
         first = null;
      }

      return first;
   }

   public VDate nextTime(VDate time, boolean aligned) {
      // Returns nothing once the given time, or the whole schedule, lies past `until`.
      if(this.until != null && (time.after(this.until) || this.effective.after(this.until))) {
         return null;
      } else if(!aligned && time.before(this.effective)) {
         return this.firstTime();
      } else {
         long mod = 0L;
         long diff;
         // When unaligned and `step` > 1, the week count from the first occurrence decides whether
         // `time` sits in a scheduled week; for example, with step 3 and 4 weeks elapsed, mod is 1
         // and the jump below is 2 weeks.
         if(!aligned && this.step > 1) {
            VDate ft = this.firstTime();
            if(ft == null) {
               return null;
            }
            if(time.before(ft)) {
               return ft;
            }

            diff = VDate.weeksBetween(this.floor(ft), this.floor(time));
            mod = diff % this.step;
         }

         // When `aligned` is true, `mod` stays 0 and the given week is treated as scheduled.
         WeekTime ttime = new WeekTime(time);
         VDate newTime;
         int dayDiff;
         if(mod == 0L) {
            Enumeration enumeration = this.times.elements();

            // look for a later time within the same week
            while(enumeration.hasMoreElements()) {
               WeekTime wtime = (WeekTime)enumeration.nextElement();
               if(wtime.after(ttime)) {
                  newTime = new VDate(time.getYear(), time.getMonth(), time.getDay(), wtime.getHour(), wtime.getMinute(), wtime.getSecond());
                  dayDiff = wtime.getDay() - ttime.getDay();
                  if(dayDiff < 0) {
                     dayDiff += 7;
                  }

                  newTime.addDays(dayDiff);
                  if(this.until != null && newTime.after(this.until)) {
                     newTime = null;
                  }

                  return newTime;
               }
            }

            // No later slot exists in this week, so the search moves a full `step` of weeks ahead
            // to the earliest slot.
            diff = this.step;
         } else {
            diff = this.step - mod;
         }

         WeekTime first = (WeekTime)this.times.elementAt(0);
         dayDiff = first.getDay() - ttime.getDay();
         newTime = new VDate(time.getYear(), time.getMonth(), time.getDay(), first.getHour(), first.getMinute(), first.getSecond());
         // `dayDiff` may be negative and pulls back to the first slot's weekday in the target
         // week; for example, 1 week with day 2 against day 6 gives 7 - 4 = 3 days.
         newTime.addDays((int)diff * 7 + dayDiff);
         if(this.until != null && newTime.after(this.until)) {
            newTime = null;
         }

         return newTime;
      }
   }

   /**
    * Treats weekday 1 as the start of the week and moves back `wd - 1` days; for example, weekday
    * 4 moves back 3 days, and the time of day is kept.
    */
   public VDate floor(VDate date) {
      int wd = date.getWeekday();
      if(wd == 1) {
         return date;
      } else {
         VDate d = new VDate(date);
         d.addDays(1 - wd);
         return d;
      }
   }

   /**
    * Both branches add each slot's own attribute to one outer list, so "Times" is always a list of
    * slot entries.
    */
   public DictAttr toAttr() {
      DictAttr dict = new DictAttr();
      dict.put("Rate", "Weekly");
      dict.put("Interval", new IntAttr(this.step));
      dict.put("Effective", this.effective);
      if(this.until != null) {
         dict.put("Until", this.until);
      }

      if(this.times.size() > 0) {
         ListAttr list = new ListAttr();
         if(this.times.size() != 1) {
            Enumeration enumeration = this.times.elements();

            while(enumeration.hasMoreElements()) {
               WeekTime time = (WeekTime)enumeration.nextElement();
               list.add(time.toAttr());
            }
         } else {
            WeekTime time = (WeekTime)this.times.elementAt(0);
            list.add(time.toAttr());
         }

         if(list.size() > 0) {
            dict.put("Times", list);
         }
      }

      return dict;
   }

   /**
    * Produces "Weekly" for a step of 1 or less, otherwise text such as "Every 3 weeks".
    */
   public void appendStep(StringBuffer buf) {
      if(this.step > 1) {
         buf.append("Every ");
         buf.append(this.step);
         buf.append(" weeks");
      } else {
         buf.append("Weekly");
      }

   }

}
