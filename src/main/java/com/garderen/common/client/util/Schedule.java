package com.garderen.common.client.util;

import java.util.Enumeration;

/**
 * A union of frequencies. Each query returns the earliest answer across them, and a null from a
 * frequency just means that frequency has nothing left to give.
 */
public class Schedule {
   private static final boolean debug = false;
   private static final boolean debug2 = false;

   private SmartList freqList = new SmartList();

public Schedule() {
}

// Creates a schedule based on a BOB attribute: a single frequency dictionary or a
// list of them.  See Frequency.parse() for the dictionary structure.
public Schedule(BobAttr attr, long now) {
   this();
   // A null attribute leaves the schedule empty. firstTime and nextTime then return null, and
   // every enumeration is empty.
   if (attr == null)
      return;

   if (attr instanceof DictAttr)
      freqList.add(Frequency.parse((DictAttr)attr, now));
   else if (attr instanceof ListAttr) {
      ListAttr list = (ListAttr)attr;
      // Every element must be a DictAttr, otherwise the cast throws.
      for (Enumeration e = list.elements(); e.hasMoreElements();)
         freqList.add(Frequency.parse((DictAttr)e.nextElement(), now));
   }
}

public void addFrequency(Frequency freq) {
   freqList.add(freq);
}

public Enumeration dates() {
   return new ScheduleEnumeration(this, firstTime());
}

public Enumeration datesAfter(VDate start) {
   return new ScheduleEnumeration(this, nextTime(start));
}

public Enumeration datesBefore(VDate end) {
   return new ScheduleEnumeration(this, firstTime(), end);
}

public Enumeration datesBetween(VDate start, VDate end) {
   return new ScheduleEnumeration(this, nextTime(start), end);
}

public Enumeration datesBetween(VDate start, VDate end, int max) {
   return new ScheduleEnumeration(this, nextTime(start), end, max);
}

/**
 * Indicates whether some other obj is "equal" to this
 * one. Two schedules are equal when they hold the same
 * number of frequencies and each pair, in order, is equal.
 * @param       obj             the reference object with which to compare.
 * @return      true if this object is the same as the obj
 *              argument; false otherwise.
 */
public boolean equals( Object obj )
{
   if (!(obj instanceof Schedule))
      return false;

   Schedule that  = (Schedule)obj;
   
   if (that == this)
      return true;

   if (freqList.size() != that.freqList.size())
      return false;

   Enumeration thisEnum = this.frequencies();
   Enumeration thatEnum = that.frequencies();

   while(thisEnum.hasMoreElements()) {
      Object thisFreq = thisEnum.nextElement();
      Object thatFreq = thatEnum.nextElement();
      
      if (!thisFreq.equals(thatFreq))
         return false;
   }
   
   return true;
}

/** 
  * Returns the earliest first time of all the frequencies
  * in this schedule.
  * 
  * @return the earliest first time over all frequencies
  */
public VDate firstTime() {
   VDate first = null;

   for (Enumeration e = freqList.elements(); e.hasMoreElements();) {
      Frequency f = (Frequency)e.nextElement();
      VDate ff = f.firstTime();
      // Frequencies with no first time are skipped. If all of them have none, the result is null.
      if (ff != null && (first == null || ff.before(first)))
         first = ff;
   }
   return first;
}

public Enumeration frequencies() {
   return freqList.elements();
}

public boolean hasTime(VDate time) {
   // True only when the earliest firing after one minute before time is exactly time.
   VDate start = new VDate(time.getTime() - VDate.oneMin);
   VDate next = nextTime(start);
   return (next != null && next.equals(time));
}

/** 
  * Returns the earliest scheduled time of any frequency
  * after the supplied VDate.
  *
  * @return the first scheduled time after the supplied
  * VDate
  */
public VDate nextTime(VDate time) {
   return nextTime(time, false);
}

public VDate nextTime(VDate time, boolean aligned) {
   // Alignment is not handled for multiple frequencies, so unalign
   // time if there is more than one frequency.
   if (freqList.size() > 1)
      aligned = false;

   VDate next = null;
   for (Enumeration e = freqList.elements(); e.hasMoreElements();) {
      Frequency f = (Frequency)e.nextElement();
      VDate fn = f.nextTime(time, aligned);
      // On a tie the earlier frequency in the list wins.
      if (fn != null && (next == null || fn.before(next)))
         next = fn;
   }
   return next;
}

static void print(String msg) {
   Pr.outn(msg);
}

public void setEffective(VDate eff) {
   for (Enumeration e = freqList.elements(); e.hasMoreElements();) {
      Frequency f = (Frequency)e.nextElement();
      f.setEffective(eff);
   }
}

public void setRange(VDate eff, VDate unt) {
   for (Enumeration e = freqList.elements(); e.hasMoreElements();) {
      Frequency f = (Frequency)e.nextElement();
      f.setRange(eff, unt);
   }
}

public BobAttr toAttr() {
   int count = freqList.size();

   // Zero frequencies give nil and one gives a bare dictionary, matching the two shapes the
   // constructor accepts.
   if (count == 0)
      return NilAttr.nil;
   if (count == 1) {
      Frequency f = (Frequency)freqList.elementAt(0);
      return f.toAttr();
   }

   ListAttr list = new ListAttr();
   for (Enumeration e = freqList.elements(); e.hasMoreElements();) {
      Frequency f = (Frequency)e.nextElement();
      list.add(f.toAttr());
   }
   return list;
}

   /**
    * Walks the schedule by feeding each returned time back in as the aligned start. It stops at
    * end (inclusive), after max items, or when the schedule runs out.
    */
   class ScheduleEnumeration implements Enumeration {
      private Schedule sched;
      private VDate time;
      private VDate last;
      private int remaining;

   ScheduleEnumeration(Schedule s, VDate first) {
      sched = s;
      time = first;
      last = null;
      remaining = Integer.MAX_VALUE;
   }

   ScheduleEnumeration(Schedule s, VDate first, VDate end) {
      this(s, first, end, Integer.MAX_VALUE);
   }

   ScheduleEnumeration(Schedule s, VDate first, VDate end, int max) {
      sched = s;
      // A first time after end makes the enumeration empty from the start.
      if (first != null && end != null && first.after(end)) {
         time = null;
         last = null;
      }
      else {
         time = first;
         last = end;
      }

      // A max of zero or less means no limit.
      if (max <= 0)
         max = Integer.MAX_VALUE;
      remaining = max;
   }

   public boolean hasMoreElements() {
      return time != null && remaining > 0;
   }

   public Object nextElement() {
      VDate thisTime = time;
      remaining--;
      // thisTime came from the schedule itself, so the aligned path can skip the phase
      // calculation.
      time = sched.nextTime(thisTime, true);
      // Times equal to last are still returned; only later times end the walk.
      if (last != null && time != null && time.after(last))
         time = null;
      return thisTime;
   }
}

}
