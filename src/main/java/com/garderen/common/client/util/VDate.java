package com.garderen.common.client.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Methods for manipulating dates.
 */
public class VDate{

  private final static boolean debug = false;
  public final static long oneSec  = 1000;        // 1 000 msec
  public final static long oneMin  = 60000;       // 1 000 msec * 60
  public final static long oneHour = 3600000;     // 1 000 msec * 60 * 60
  public final static long oneDay  = 86400000;    // 1 000 msec * 60 * 60 * 24
  public final static long oneWeek = 604800000;   // 1 000 msec * 60 * 60 * 24 * 7

  /**
   * Index 0 is a filler, so Calendar.DAY_OF_WEEK values (1=Sunday to 7=Saturday), as returned by
   * getWeekday(), index this array directly.
   */
  public static String[] dayNames = {"Bad",
                                     "Sun",
                                     "Mon",
                                     "Tue",
                                     "Wed",
                                     "Thu",
                                     "Fri",
                                     "Sat"};

  public static String[] longDayNames = {"Bad",
                                         "Sunday",
                                         "Monday",
                                         "Tuesday",
                                         "Wednesday",
                                         "Thursday",
                                         "Friday",
                                         "Saturday"};

  /**
   * Zero-based, matching the 0-11 month numbers held in mo and used by Calendar.
   */
  public static String[] monthNames = {"Jan",
                                       "Feb",
                                       "Mar",
                                       "Apr",
                                       "May",
                                       "Jun",
                                       "Jul",
                                       "Aug",
                                       "Sep",
                                       "Oct",
                                       "Nov",
                                       "Dec"};

  /**
   * Shared by every instance. update() and set(Date) read it each time, so changing it affects
   * only dates built or modified afterwards.
   */
  public static TimeZone timeZone = TimeZone.getDefault();

  /**
   * Static, so once any VDate has been built from a DateAttr, toAttr() on every instance returns a
   * DateAttr instead of a ListAttr.
   */
  private static boolean dateAttrOK = false;

  private GregorianCalendar cal;
  /**
   * mo is 0-based (0=January). These fields always hold the values read back from cal by save(),
   * so they are normalized.
   */
  private int y, mo, d;
  private int h, mi, s;

  /**
   * Constructor.
   * Create VDate from arguments. Time set to 0:0:0.
   * @param year the year.
   * @param month the month.
   * @param day the day.
   */
  public VDate(int year, int month, int day)
  {
    // Hour, minute and second are still 0 here, so the time is midnight in timeZone.
    setDate(year, month, day);
  }

  /**
   * Constructor.
   * Create VDate from arguments. Seconds set to 0.
   * @param year the year.
   * @param month the month.
   * @param day the day.
   * @param hour the hour.
   * @param minute the minute.
   */
  public VDate(int year, int month, int day, int hour, int minute)
  {
    set(year, month, day, hour, minute);
  }

  /**
   * Constructor.
   * Create VDate from arguments.
   * @param year the year.
   * @param month the month.
   * @param day the day.
   * @param hour the hour.
   * @param minute the minute.
   * @param second the second.
   */

  public VDate(int year, int month, int day, int hour, int minute, int second)
  {
    set(year, month, day, hour, minute, second);
  }

  /**
   * Constructor.
   * Create VDate from arguments.
   * @param millis a Java time value.
   */
  public VDate(long millis)
  {
    setTime(millis);
  }

  /**
   * Constructor.
   * Create VDate from arguments.
   * @param val a DateAttr value.
   */
  public VDate(DateAttr val)
  {
    setTime(val.getTime(DateAttr.BASE_JAVA));
    dateAttrOK = true;
  }

  /**
   * Constructor.
   * Create VDate from arguments.
   * @param list a ListAttr value.
   */
    public VDate(ListAttr list)
    {
	// With a null list every field stays 0 and cal is never built.
	if (list == null)
	    return;
	// The element order is year, month, day, hour, minute, second, the same order toListAttr()
	// writes.
	y  = list.integerAt(0);
	// The list holds a 1-based month; toListAttr() adds the 1 back.
	mo = list.integerAt(1) - 1;
	d  = list.integerAt(2);
	h  = list.integerAt(3);
	mi = list.integerAt(4);
	s  = list.integerAt(5);
	update();
    }

  /**
   * Constructor.
   * Create VDate from arguments.
   * @param that another VDate.
   */
  public VDate(VDate that)
  {
    set(that);
  }

  /**
   * Constructor.
   * Create VDate from arguments.
   * @param that another date.
   */
  public VDate(Date that)
  {
    set(that);
  }

  /**
   * Add days to a date.
   * @param days the number of days.
   */
  public void addDays(int days)
  {
    // Fast path: if the result stays inside this month, only the day changes. Otherwise the loop
    // steps one day at a time. For example, Jan 30 plus 3 days goes to 31, Feb 1, then Feb 2.
    if (days >= 0) {
      int ldm = lastDayOfMonth();
      if (d + days <= ldm) {
	setDay(d + days);
	return;
      }
      while (days-- > 0) {
	if (++d > ldm) {
	  if (++mo > 11) { mo = 0; y++; }
	  // Recomputed after the month and year change, so February gets 28 or 29 days.
	  ldm = lastDayOfMonth();
	  d = 1;
	}
      }
    } else {
      // The result stays in this month while it is at least 1. For example, day 5 minus 4 gives
      // day 1.
      if (d + days > 0) {
	setDay(d + days);
	return;
      }
      while (days++ < 0) {
	if (--d <= 0) {
	  if (--mo < 0) { mo = 11; y--; }
	  // Going back past day 1 lands on the last day of the previous month. The month and year are
	  // already updated at this point, so leap years count.
	  d = lastDayOfMonth();
	}
      }
    }
    // Rebuilds cal from the stepped fields. The time of day is kept.
    update();
  }

  /**
   * Add days to a date.
   * @param date reference date.
   * @param days number of days to add.
   * @return pointer to VDate.
   */
  public final VDate addDays(VDate date, int days)
  {
    // Works on a copy, so date is left unchanged. The result does not depend on this.
    VDate d = new VDate(date);
    d.addDays(days);
    return d;
  }

  /**
   * Is this date after the the other?
   * @param that the other date.
   * @return if this > that.
   */
  public boolean after(VDate that)
  {
    // Compares full calendar times, so the time of day counts and two dates on the same day can
    // still differ.
    if (this == that) return false;
    return cal.after(that.cal);
  }

  /**
   * Is this date before the the other?
   * @param that the other date.
   * @return if this < that.
   */
  public boolean before(VDate that)
  {
    if (this == that) return false;
    return cal.before(that.cal);
  }

  /**
   * Compare two dates.
   * @param da date A
   * @param db date B
   * @return
   * <pre>
   *  0 - dates are equal or both are null.
   * -1 - 'da' < 'db' or when 'db' is null.
   *  1 - 'da' > 'db' or when 'da' is null.
   * </pre>
   */
  public static int compare (VDate da, VDate db)
  {
    // Null ranks after every date: compare(x, null) is -1 and compare(null, x) is 1.
    if (da == null && db == null)
      return (0);

    if (db == null)
      return (-1);
    if (da == null)
      return (1);

    if (da.before(db))
      return -1;
    else if (da.after(db))
      return 1;
    else
      return 0;
  }

  /**
   * Find days between.
   * @param a one date.
   * @param b another date.
   * @return number of days between two dates.
   */
  public final static int daysBetween(VDate a, VDate b)
  {
    // Order does not matter. Only year, month and day are used, so the result is never negative
    // and ignores the time of day.
    if (a.after(b)) {
      VDate tmp = a;
      a = b;
      b = tmp;
    }
    int aYear  = a.getYear();
    int bYear  = b.getYear();
    int aMonth = a.getMonth();
    int bMonth = b.getMonth();
    int aDay   = a.getDay();
    int bDay   = b.getDay();
    if (aYear == bYear && aMonth == bMonth)
      return (bDay - aDay);
    // Days left in a's month plus days into b's month, plus every whole month between them. For
    // example, Jan 30 to Mar 2 in a non-leap year gives 1 + 2 + 28 = 31.
    int total = lastDayOfMonth(aYear, aMonth) - aDay;
    total += bDay;
    if (++aMonth > 11) { aMonth = 0; aYear++; }
    if (--bMonth < 0 ) { bMonth = 11; bYear--; }
    // Months are compared as year*12+month. When a and b are in adjacent months, the loop adds
    // nothing.
    int aYear12 = aYear * 12;
    int last = bYear * 12 + bMonth;
    while ((aYear12 + aMonth) <= last) {
      total += lastDayOfMonth(aYear, aMonth);
      if (++aMonth > 11) { aMonth = 0; aYear++; aYear12 += 12; }
    }
    return (total);
  }

  /**
   * Are these dates equal?
   * @param that the other date.
   * @return if this == that.
   */
  public boolean equals(VDate that)
  {
    if (this == that) return true;
    // GregorianCalendar.equals compares the time and the calendar settings, so dates on the same
    // day at different times are not equal.
    return cal.equals(that.cal);
  }

  /**
   * Convert a 'bob' day of week (1=Monday to 7=Sunday) to a Calendar
   * day of week (1=Sunday to 7=Saturday).
   * @param day the bob day code.
   * @return the day code.
   */
  public static int fromBobWeekday(int day)
  {
    // For example, 1 (Monday) becomes 2, and 7 (Sunday) becomes 8, which wraps to 1.
    day++;
    return (day == 8) ? 1 : day;
  }

  /**
   * Get day.
   * @return the day of the month.
   */
  public final int getDay() { return d; }

  /**
   * Get hour.
   * @return the hours.
   */
  public final int getHour() { return h; }

  /**
   * Get the last day.
   * @return the last day of the month.
   */
  public final int getLastDay()
  {
    return lastDayOfMonth(y, mo);
  }

  /**
   * Get minute.
   * @return the minutes.
   */
  public final int getMinute() { return mi; }

  /**
   * Get month.
   * @return the month.
   */
  public final int getMonth() { return mo; }

  /**
   * Get second.
   * @return the seconds.
   */
  public final int getSecond() { return s; }

  /**
   * Get a Java time value.
   * @return the time as milliseconds since the epoch.
   */
  public final long getTime() { return toDate().getTime(); }

  /**
   * Get the weekday.
   * @return day of week - (1=Sunday to 7=Saturday).
   */
  public final int getWeekday()
  {
    return cal.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Get year.
   * @return the year.
   */
  public final int getYear() { return y; }

  /**
   * Is given year and a leap year?
   * @param year the year.
   * @return true if the given year is a leap year; false if not.
   */
  public final static boolean isLeap(int year)
  {
    // The 400 test must come before the 100 test, so that 2000 is a leap year and 1900 is not.
    if (year % 4 != 0) return false;
    if (year % 400 == 0) return true;
    if (year % 100 == 0) return false;
    return true;
  }

  /**
   * Return what day of the month is the last.
   * @return the day number of the last day of the month.
   */
  final public int lastDayOfMonth()
  {
    return lastDayOfMonth(y, mo);
  }

  /**
   * Find last day of given month in given year.
   * @param year the year.
   * @param mo the month.
   * @return the day number of the last day of the month/year pair.
   */
  final public static int lastDayOfMonth(int year, int mo) {
    switch (mo) {
    // Any month outside 0-11 falls into the January case and gets 31.
    default:
    case Calendar.JANUARY:   return 31;
    case Calendar.FEBRUARY:  return (isLeap(year) ? 29 : 28);
    case Calendar.MARCH:     return 31;
    case Calendar.APRIL:     return 30;
    case Calendar.MAY:       return 31;
    case Calendar.JUNE:      return 30;
    case Calendar.JULY:      return 31;
    case Calendar.AUGUST:    return 31;
    case Calendar.SEPTEMBER: return 30;
    case Calendar.OCTOBER:   return 31;
    case Calendar.NOVEMBER:  return 30;
    case Calendar.DECEMBER:  return 31;
    }
  }

  /**
   * Get the year as a full string.
   * @return the year as a string.
   */
  public final String longYearText() { return longYearText(y); }

  /**
   * Get year text.
   * @param year the year.
   * @return the year as a string.
   */
  public static String longYearText(int year) { return "" + year; }

  /**
   * Find months between.
   * @param a one date.
   * @param b another date.
   * @return number of months between two dates.
   */
  public final static int monthsBetween (VDate a, VDate b)
  {
    if (a.after(b)) {
      VDate tmp = a;
      a = b;
      b = tmp;
    }

    int aYear  = a.getYear();
    int bYear  = b.getYear();
    // Counts calendar months only; the days are ignored, so Jan 31 to Feb 1 is 1. For example, Nov
    // 2020 to Feb 2022 gives 12 - 11 + 2 = 3, plus one full year, which is 15.
    int aMonth = a.getMonth() + 1;
    int bMonth = b.getMonth() + 1;

    if (aYear == bYear)
      return (bMonth - aMonth);

    int total = 12 - aMonth + bMonth;
    aYear++;bYear--;
    while (aYear <= bYear) { aYear++; total += 12; }
    return (total);
  }

  /**
   * Return ordinal extension for a given day.
   * @param day the day.
   * @return the day plus the ordinal extension. eg. 1st, 22nd.
   */
  public static String orderString(int day)
  {
    String suffix = "th";
    // Only the listed days change the suffix, so 11, 12 and 13 get "th".
    switch (day) {
    case 1:
    case 21:
    case 31: suffix = "st"; break;
    case 2:
    case 22: suffix = "nd"; break;
    case 3:
    case 23: suffix = "rd"; break;
    }
    return day + suffix;
  }

  /**
   * Fill fields from calendar.
   */
  private final void save()
  {
    y  = cal.get(Calendar.YEAR);
    mo = cal.get(Calendar.MONTH);
    d  = cal.get(Calendar.DAY_OF_MONTH);
    h  = cal.get(Calendar.HOUR_OF_DAY);
    mi = cal.get(Calendar.MINUTE);
    s  = cal.get(Calendar.SECOND);
  }

  /**
   * Set date from arguments. Seconds are left unchanged.
   * @param year the year.
   * @param month the month.
   * @param day the day.
   * @param hour the hour.
   * @param minute the minute.
   */
  public final void set(int year, int month, int day, int hour, int minute)
  {
    // s is not assigned, so the previous seconds are kept.
    y = year; mo = month; d = day;
    h = hour; mi = minute;
    update();
  }

  /**
   * Set date from arguments.
   * @param year the year.
   * @param month the month.
   * @param day the day.
   * @param hour the hour.
   * @param minute the minute.
   * @param second the second.
   */
  public final void set(int year, int month, int day, int hour, int minute, int second)
  {
    y = year; mo = month; d = day;
    h = hour; mi = minute; s = second;
    update();
  }

  /**
   * Set date from arguments.
   * @param date another VDate.
   */
  public final void set(VDate date)
  {
    y = date.getYear(); mo = date.getMonth(); d = date.getDay();
    h = date.getHour(); mi = date.getMinute(); s = date.getSecond();
    update();
  }

  /**
   * Set date from arguments.
   * @param d another date.
   */
  public final void set(Date d)
  {
    // A fresh calendar in timeZone, so the fields read back by save() are wall-clock values in
    // that zone.
    cal = new GregorianCalendar(timeZone);
    cal.setTime(d);
    save();
  }

  /**
   * set date from three integers
   * @param y the year
   * @param mo the month
   * @param d the day of the month
   */
  public final void setDate(int y, int mo, int d)
  {
    this.y = y; this.mo = mo; this.d = d;
    update();
  }

  /**
   * Set date from a VDate.
   * @param date the date to use as the source.
   */
  public final void setDate(VDate date)
  {
    y = date.getYear(); mo = date.getMonth(); d = date.getDay();
    update();
  }

  /**
   * Set day.
   * @param val the day number (1-31).
   */
  public final void setDay(int val) { d = val; update(); }

  /**
   * Set hour.
   * @param val the hours (0-23).
   */
  public final void setHour(int val) { h = val; update(); }

  /**
   * Set minute.
   * @param val the minutes (0-59).
   */
  public final void setMinute(int val) { mi = val; update(); }

  /**
   * Set month.
   * @param val the month (0-11).
   */
  public final void setMonth(int val) { mo = val; update(); }

  /**
   * Set second.
   * @param val the seconds (0-59).
   */
  public final void setSecond(int val) { s = val; update(); }

  /**
   * Set time from arguments.
   * @param h the hours.
   * @param mi the minutes.
   * @param s the seconds.
   */
  public final void setTime(int h, int mi, int s)
  {
    this.h = h; this.mi = mi; this.s = s;
    update();
  }

  /**
   * Set time from argument.
   * @param millis a Java time value.
   */
  public final void setTime(long millis)
  {
    set(new java.util.Date(millis));
  }

  /**
   * Set date from arguments.
   * @param date another date.
   */
  public final void setTime(VDate date)
  {
    h = date.getHour(); mi = date.getMinute(); s = date.getSecond();
    update();
  }

  /**
   * Set year.
   * @param val the year.
   */
  public final void setYear(int val) { y = val; update(); }

  /**
   * Get short year in text form.
   * @return the short year as a string. eg. 96 for 1996.
   */
  public final String shortYearText() { return shortYearText(y); }

  /**
   * Get short year in text form.
   * @param year the year.
   * @return the short year as a string. eg. 96 for 1996.
   */
  public static String shortYearText(int year)
  {
    // For example, 1996 gives "96" and 2005 gives "05".
    year %= 100;
    return ((year < 10) ? "0" + year : "" + year);
  }

  /**
   * Convert to a BobAttr.
   * @return a BobAttr.
   */
  public BobAttr toAttr()
  {
    return dateAttrOK ?
      (BobAttr)(new DateAttr(getTime(), DateAttr.BASE_JAVA)) :
      (BobAttr)toListAttr();
  }

  /**
   * Convert a Calendar day of week (1=Sunday to 7=Saturday) to a 'bob'
   * day of week (1=Monday to 7=Sunday).
   * @param day the day code.
   * @return the 'bob' day code.
   */
  public static int toBobWeekday(int day)
  {
    // For example, 1 (Sunday) becomes 0 and wraps to 7, and 2 (Monday) becomes 1.
    day--;
    return (day == 0) ? 7 : day;
  }

  /**
   * Convert to a Date.
   * @return a Date.
   */
  public final Date toDate()
  {
    return cal.getTime();
  }

  /**
   * Convert to a ListAttr.
   * @return a ListAttr.
   */
  public ListAttr toListAttr()
  {
    ListAttr list = new ListAttr();
    list.add(y);
    // Written 1-based; the ListAttr constructor subtracts 1 again.
    list.add(mo+1);
    list.add(d);
    list.add(h);
    list.add(mi);
    list.add(s);
    return (list);
  }

  /**
   * Set the time.
   */
  private final void update()
  {
    // The constructor interprets the fields in the default zone. After switching to timeZone, the
    // fields are set again so that they are interpreted in timeZone.
    cal = new GregorianCalendar(y,mo,d,h,mi,s);
    cal.setTimeZone(timeZone);
    // Forces AD, so y is read as a positive AD year.
    cal.set(Calendar.ERA,GregorianCalendar.AD);
    cal.set(Calendar.YEAR,y);
    cal.set(Calendar.MONTH,mo);
    cal.set(Calendar.DAY_OF_MONTH,d);
    cal.set(Calendar.HOUR_OF_DAY,h);
    cal.set(Calendar.MINUTE,mi);
    cal.set(Calendar.SECOND,s);
    // Forces the calendar to compute, which normalizes out-of-range fields. For example, month 0
    // day 32 becomes Feb 1, and day 0 becomes the last day of the previous month. save() then
    // copies the normalized values back.
    cal.setTime(cal.getTime());
    save();
  }

  /**
   * Find weeks between.
   * @param a one date.
   * @param b another date.
   * @return number of weeks between two dates.
   */
  public final static int weeksBetween (VDate a, VDate b)
  {
    if (a.after(b)) {
      VDate tmp = a;
      a = b;
      b = tmp;
    }
    int days = daysBetween(a, b);
    // Integer division truncates, so 13 days gives 1 week.
    return (days / 7);
  }
}
