/*
 * Computes the run times of a schedule that fires every step minutes, at one or more second
 * offsets within each scheduled minute. Offsets are kept in times as milliseconds. calcFirst finds
 * the first run at or after effective, and nextTime finds the next run strictly after a given
 * time; both return null once past until. toAttr writes the settings back as a dictionary with the
 * offsets in seconds again.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class MinuteFrequency extends Frequency {
   private static final boolean debug = false;

public MinuteFrequency(int step, long now) {
   super(step, now);
   type = FrequencyType.MINUTELY;
   // A single offset of zero fires at the start of each scheduled minute, and zero needs no
   // conversion to milliseconds.
   times.add(new Int(0));
}

public MinuteFrequency(DictAttr attr, long now) {
   super(attr, now);
   type = FrequencyType.MINUTELY;

   BobAttr at = attr.get("Times");
   if (at != null) {
      if (at instanceof IntAttr)
         times.add(((IntAttr)at).getIntObj());
      else if (at instanceof ListAttr) {
         for (Enumeration e = ((ListAttr)at).elements(); e.hasMoreElements();) {
            IntAttr elem = (IntAttr)e.nextElement();
            times.add(elem.getIntObj());
         }
      }
   }

   // With no usable Times entry the frequency fires on the minute, so calcFirst and nextTime
   // always have an element 0 to fall back on.
   if (times.size() == 0)
      times.add(new Int(0));

   // Convert to milliseconds
   for (Enumeration e = times.elements(); e.hasMoreElements();) {
      Int offset = (Int)e.nextElement();
      offset.setValue(offset.intValue() * 1000);  // Units now in msec
   }

   // calcFirst and nextTime take the first offset that fits and fall back to element 0, so they
   // rely on this order.
   times.sort(IntComp.cmp);
}

public void appendStep(StringBuffer buf) {
   if (step > 1) {
      buf.append("Every ");
      buf.append(step);
      buf.append(" minutes");
   }
   else
      buf.append("Once per minute");
}

protected VDate calcFirst() {
   VDate first = null;
   long etime = effective.getTime();
   // Start of the minute holding effective; e.g. effective 10:00:40 with offsets of 15 and 30
   // seconds finds none at or after 40 seconds, so the fallback gives 10:01:15.
   long mtime = etime - etime % VDate.oneMin;

   for (Enumeration e = times.elements(); e.hasMoreElements();) {
      Int offset = (Int)e.nextElement();
      int val = offset.intValue();
      if (mtime + val >= etime) {
         first = new VDate(mtime + val);
         break;
      }
   }

   if (first == null) {
      Int offset = (Int)times.elementAt(0);
      first = new VDate(mtime + VDate.oneMin + offset.intValue());
   }
   
   if (until != null && first.after(until))
      first = null;

   return first;
}

public VDate floor(VDate date) {
   VDate d = new VDate(date);
   d.setSecond(0);
   return d;
}

public VDate nextTime(VDate time, boolean aligned) {
   long mstep = step * VDate.oneMin;
   if (until != null && (time.after(until) || effective.after(until)))
      return null;

   if (!aligned && time.before(effective)) {
      return firstTime();
   }

   long ttime = time.getTime();
   long mtime = ttime - ttime % VDate.oneMin;
   long mod = 0;

   if (!aligned) {
      VDate ft = firstTime();
      if (ft == null)
         return null;
      if (time.before(ft))
         return ft;
      long ftime = ft.getTime();
      ftime -= ftime % VDate.oneMin;
      // Distance from the first run's minute to this minute, modulo the step; e.g. step 5, first
      // run 10:00:15, time 10:07:30 gives 2 minutes, so the else branch moves 3 minutes on and the
      // result is 10:10:15.
      mod = (mtime - ftime) % mstep;
   }

   // In a scheduled minute (always so when aligned), a later offset in the same minute wins;
   // otherwise it jumps a whole step.
   if (mod == 0) {
      for (Enumeration e = times.elements(); e.hasMoreElements();) {
         Int offset = (Int)e.nextElement();
         int val = offset.intValue();
         if (mtime + val > ttime) {
           VDate newTime = new VDate(mtime + val);
           if (until != null && newTime.after(until))
              newTime = null;
           return newTime;
         }
      }
      mtime += mstep;
   }
   else
      mtime += mstep - mod;

   Int offset = (Int)times.elementAt(0);
   mtime += offset.intValue();

   VDate newTime = null;
   if (until == null || mtime <= until.getTime())
      newTime = new VDate(mtime);

   return newTime;
}

public DictAttr toAttr() {
   DictAttr dict = new DictAttr();
   dict.put("Rate", "Minutely");
   dict.put("Interval", new IntAttr(step));
   dict.put("Effective", effective);
   if (until != null)
      dict.put("Until", until);

   if (times.size() > 0) {
      ListAttr list = new ListAttr();
      for (Enumeration e = times.elements(); e.hasMoreElements();) {
         Int offset = (Int)e.nextElement();
         list.add(new IntAttr(offset.intValue()/1000));
      }
      if (list.size() > 0)
         dict.put("Times", list);
   }

   return dict;
}

}
