/*
 * Computes the occurrence dates of a schedule that repeats every `step` years at one or more
 * yearly slots held as sorted YearTime entries in `times`. Each slot gives a month, an hour, a
 * minute and a second, plus a day that it resolves per year through `getDate(year)`, so the day of
 * the month can differ from year to year. `calcFirst` finds the first slot on or after
 * `effective`. `nextTime` finds the next slot later in the same year or jumps whole years to the
 * earliest slot. Both give null past `until`.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class YearFrequency extends Frequency {

   private final static boolean debug = false;

   /**
    * Starts with a single default YearTime slot.
    */
   public YearFrequency(int interval, long now) {
      super(interval, now);
      this.type = FrequencyType.YEARLY;
      this.times.add(new YearTime());
   }

   public YearFrequency(DictAttr dict, long now) {
      super(dict, now);
      this.type = FrequencyType.YEARLY;
      // "Times" is read as one flat integer list for a single slot or as a list of lists, one per
      // slot.
      BobAttr attr = dict.get("Times");
      if(attr != null && attr instanceof ListAttr && ((ListAttr)attr).size() > 0) {
         ListAttr list = (ListAttr)attr;
         BobAttr first = list.elementAt(0);
         YearTime time;
         // either a single time given as a flat list, or a list of times
         if(first instanceof IntAttr) {
            time = new YearTime(list);
            if(time != null) {
               this.times.add(time);
            }
         } else if(first instanceof ListAttr) {
            Enumeration enumeration = list.elements();

            while(enumeration.hasMoreElements()) {
               ListAttr elem = (ListAttr)enumeration.nextElement();
               time = new YearTime(elem);
               if(time != null) {
                  this.times.add(time);
               }
            }
         }
      }

      // Keeps `times` non-empty, because later code indexes `elementAt(0)` directly.
      if(this.times.size() == 0) {
         this.times.add(new YearTime());
      }

      // Sorted order lets each scan return the first slot that qualifies.
      this.times.sort(YearTimeComp.cmp);
   }

   protected VDate calcFirst() {
      VDate first = null;
      YearTime etime = new YearTime(this.effective);
      YearTime time = null;
      Enumeration enumeration = this.times.elements();

      while(enumeration.hasMoreElements()) {
         time = (YearTime)enumeration.nextElement();
         if(!time.before(etime)) {
            int year = this.effective.getYear();
            // The day is resolved for the effective year, since `getDate` takes the year as input.
            first = new VDate(year, time.getMonth(), time.getDate(year), time.getHour(), time.getMinute(), time.getSecond());
            break;
         }
      }

      // no time left in the effective year: use the first time of the following year
      if(first == null) {
         // The earliest slot is used, resolved against the following year's calendar.
         time = (YearTime)this.times.elementAt(0);
         int year = this.effective.getYear() + 1;
         first = new VDate(year, time.getMonth(), time.getDate(year), time.getHour(), time.getMinute(), time.getSecond());
      }

      // A first occurrence later than `until` means the schedule never fires.
      if(this.until != null && first.after(this.until)) {
         first = null;
      }

      return first;
   }

   public VDate nextTime(VDate time, boolean aligned) {
      if(this.until != null && (time.after(this.until) || this.effective.after(this.until))) {
         return null;
      } else if(!aligned && time.before(this.effective)) {
         return this.firstTime();
      } else {
         long mod = 0L;
         long diff;
         // For unaligned schedules with `step` > 1, the year gap from the first occurrence modulo
         // `step` shows whether `time` falls in a scheduled year; for example, with step 2 and
         // first year Y, time in Y+3 gives mod 1 and the target year Y+4.
         if(!aligned && this.step > 1) {
            VDate ft = this.firstTime();
            if(ft == null) {
               return null;
            }
            if(time.before(ft)) {
               return ft;
            }

            diff = Math.abs(time.getYear() - ft.getYear());
            mod = diff % this.step;
         }

         // `ttime` is the given time's position within its year, which is what slots are compared
         // against.
         YearTime ttime = new YearTime(time);
         VDate newTime;
         int year;
         if(mod == 0L) {
            Enumeration enumeration = this.times.elements();

            // look for a later time within the same year
            while(enumeration.hasMoreElements()) {
               YearTime ytime = (YearTime)enumeration.nextElement();
               if(ytime.after(ttime)) {
                  year = time.getYear();
                  newTime = new VDate(year, ytime.getMonth(), ytime.getDate(year), ytime.getHour(), ytime.getMinute(), ytime.getSecond());
                  if(this.until != null && newTime.after(this.until)) {
                     newTime = null;
                  }

                  return newTime;
               }
            }

            // With no slot left this year, the search advances a full `step` of years.
            diff = this.step;
         } else {
            diff = this.step - mod;
         }

         YearTime first = (YearTime)this.times.elementAt(0);
         // For example, with `mod` 1 and `step` 2, `diff` is 1 and the earliest slot is built in
         // the next year, resolving its day for that year.
         year = time.getYear() + (int)diff;
         newTime = new VDate(year, first.getMonth(), first.getDate(year), first.getHour(), first.getMinute(), first.getSecond());
         if(this.until != null && newTime.after(this.until)) {
            newTime = null;
         }

         return newTime;
      }
   }

   /**
    * Reduces a date to month 0, day 1 of its year, building it from those three values only.
    */
   public VDate floor(VDate date) {
      return new VDate(date.getYear(), 0, 1);
   }

   /**
    * "Times" is always written as a list holding each slot's attribute, whether there is one slot
    * or several.
    */
   public DictAttr toAttr() {
      DictAttr dict = new DictAttr();
      dict.put("Rate", "Yearly");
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
               YearTime time = (YearTime)enumeration.nextElement();
               list.add(time.toAttr());
            }
         } else {
            YearTime time = (YearTime)this.times.elementAt(0);
            list.add(time.toAttr());
         }

         if(list.size() > 0) {
            dict.put("Times", list);
         }
      }

      return dict;
   }

   /**
    * Gives "Yearly" for a step of 1 or less, otherwise text such as "Every 2 years".
    */
   public void appendStep(StringBuffer buf) {
      if(this.step > 1) {
         buf.append("Every ");
         buf.append(this.step);
         buf.append(" years");
      } else {
         buf.append("Yearly");
      }

   }

}
