package com.garderen.common.client.util;

public class MonthTime implements FreqTime {
   private int date; // Note -- day of month if day==0
   private int day;
   private int hour;
   private int min;
   private int sec;
   public int year;  // Used only as a scratch pad
   public int month; // Used only as a scratch pad

public MonthTime() {
   set(1, 0, 0, 0, 0);
}
public MonthTime(int dt, int dy, int h, int m, int s) {
   set(dt, dy, h, m, s);
}
public MonthTime(ListAttr list) {
   int num = 0;
   int day = 0;
   int hour = 0;
   int min = 0;
   int sec = 0;
   int count = list.size();
   if (count > 0) {
      IntAttr attr = (IntAttr)list.elementAt(0);
      num = attr.getValue();
   }
   if (count > 1) {
      IntAttr attr = (IntAttr)list.elementAt(1);
      day = attr.getValue();
      if (day != 0)
         day = VDate.fromBobWeekday(day);
   }
   if (count > 2) {
      IntAttr attr = (IntAttr)list.elementAt(2);
      hour = attr.getValue();
   }
   if (count > 3) {
      IntAttr attr = (IntAttr)list.elementAt(3);
      min = attr.getValue();
   }
   if (count > 4) {
      IntAttr attr = (IntAttr)list.elementAt(4);
      sec = attr.getValue();
   }
   set(num, day, hour, min, sec);
}

public MonthTime(VDate d) {
   set(d.getDay(), 0, d.getHour(), d.getMinute(), d.getSecond());
   year = d.getYear();
   month = d.getMonth();
}

public boolean after(MonthTime t) {
   return MonthTimeComp.cmp.compare(this, t) > 0;
}

public boolean before(MonthTime t) {
   return MonthTimeComp.cmp.compare(this, t) < 0;
}

public boolean equals(Object obj) {
   if (obj != null && obj instanceof MonthTime) {
      MonthTime t = (MonthTime)obj;
      return MonthTimeComp.cmp.compare(this, t) == 0;
   }
   return false;
}

// Used when this is a date
public int getBobDate() {
   return date;
}

// Used when this is not a date
public int getBobDay() {
   return ((day == 0) ? 0 : VDate.toBobWeekday(day));
}

// Get this value as a date number within the month
public int getDate() {
   if (day == 0) {
      if (date > 28) {
         // Then make sure that this is a valid day of the month
         int last = VDate.lastDayOfMonth(year, month);
         if (date > last)
            return last;
      }
      return date;
   }
   else {
      // Figure out the date
      VDate d = new VDate(year, month, 1);

      // Get the weekday of the first of the month
      int fday = d.getWeekday();

      // If the first day of the month is later in the week than this,
      // then it's the next week.
      int diff = (day - fday);
      int mdate = 1 + diff;
      if (diff < 0)
         mdate += 7;

      // This is the first (1-7) day of the month; Add 7 until we reach the date
      int week = 1;
      int last = VDate.lastDayOfMonth(year, month);
      while (mdate + 7 <= last && week < date) {
         mdate += 7;
         week++;
      }
      return mdate;
   }
}

// Used when this is not a date
public int getDay() {
   return day;
}

public int getHour() {
   return hour;
}

public int getMinute() {
   return min;
}

public int getSecond() {
   return sec;
}

public boolean isDate() {
   return day == 0;
}

public void set(int dt, int dy, int h, int m, int s) {
   if (dt == 0) dt = 31;
   date = dt;
   day = dy;
   hour = h;
   min = m;
   sec = s;
   year = 1990;
   month = 0;
}

public void setHour(int h) {
   hour = h;
}

public void setMinute(int m) {
   min = m;
}

public void setSecond(int s) {
   sec = s;
}

public ListAttr toAttr() {
   ListAttr list = new ListAttr();
   list.add(getBobDate());
   list.add(getBobDay());
   list.add(hour);
   list.add(min);
   list.add(sec);
   return list;
}

}
