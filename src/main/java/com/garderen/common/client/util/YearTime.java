/*
 * Holds a point within a year as month, day, hour, minute and second, with no year of its own. It
 * converts to and from a ListAttr of integers in which the month is 1-based, and it can be built
 * from a VDate. Ordering and equality are delegated to YearTimeComp.cmp.
 */
package com.garderen.common.client.util;

public class YearTime implements FreqTime {
	private int month;	// 0-based
	private int day;	// 1-based
	private int hour;
	private int min;
	private int sec;
	
	/**
	 * Defaults to the first day of the first month at midnight.
	 */
	public YearTime() {
		set(0, 1, 0, 0, 0);
	}
	
	public YearTime(int mo, int d, int h, int mi, int s) {
		set(mo, d, h, mi, s);
	}
	
	public YearTime(ListAttr list) {
		// Missing trailing entries keep these defaults; the month starts at 1 because the list is
		// 1-based, so a list of [3, 15] gives month 2, day 15, 00:00:00.
		int month = 1;
		int day = 1;
		int hour = 0;
		int min = 0;
		int sec = 0;
		int count = list.size();
		if (count > 0) {
			IntAttr attr = (IntAttr)list.elementAt(0);
			month = attr.getValue();
		}
		if (count > 1) {
			IntAttr attr = (IntAttr)list.elementAt(1);
			day = attr.getValue();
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
		set(month - 1, day, hour, min, sec);
	}
	
	public YearTime(VDate d) {
		set(d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSecond());
	}
	
	public boolean after(YearTime t) {
		return YearTimeComp.cmp.compare(this, t) > 0;
	}
	
	public boolean before(YearTime t) {
		return YearTimeComp.cmp.compare(this, t) < 0;
	}

	public boolean equals(Object obj) {
		if (obj != null && obj instanceof YearTime) {
			YearTime t = (YearTime)obj;
			return YearTimeComp.cmp.compare(this, t) == 0;
		}
		return false;
	}

	public int getDate() {
		return day;
	}
	
	/**
	 * Clamps the day to the month's last day in the given year, so day 31 in a 30-day month gives
	 * 30; days up to 28 fit every month and skip the lookup.
	 */
	public int getDate(int year) {
		if (day <= 28) {
			return day;
		} else {
			int last = VDate.lastDayOfMonth(year, month);
			return day <= last ? day : last;
		}
	}
	
	public int getHour() {
		return hour;
	}
	
	public int getMinute() {
		return min;
	}
	
	public int getMonth() {
		return month;
	}
	
	public int getSecond() {
		return sec;
	}
	
	/**
	 * Values are stored as given, with no range checks.
	 */
	public void set(int mo, int d, int h, int mi, int s) {
		month = mo;
		day = d;
		hour = h;
		min = mi;
		sec = s;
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
		// Writes the month 1-based, matching the ListAttr constructor, so a round trip keeps the
		// value.
		list.add(month + 1);
		list.add(day);
		list.add(hour);
		list.add(min);
		list.add(sec);
		return list;	
	}
}
