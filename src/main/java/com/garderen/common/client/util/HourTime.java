/*
 * Represents a minute-and-second position within an hour. Comparison and equality use only the
 * derived offset in seconds. Every constructor and setter goes through set, which keeps the offset
 * in step with the minute and second. Values can come from a ListAttr of IntAttr elements or a
 * VDate, and toAttr writes the minute and then the second back out.
 */
package com.garderen.common.client.util;

public class HourTime implements FreqTime
{
	private int min;
	private int sec;
	private int offset;

	public HourTime()
	{
		set(0, 0);
	}

	public HourTime(int m, int s)
	{
		set(m, s);
	}

	/**
	 * Missing list elements default to 0. Any element that is present must be an IntAttr, or the
	 * cast throws ClassCastException.
	 */
	public HourTime(ListAttr list)
	{
		int m = 0;
		int s = 0;
		int count = list.size();

		if (count > 0)
		{
			IntAttr attr = (IntAttr)list.elementAt(0);
			m = attr.getValue();
		}
		if (count > 1)
		{
			IntAttr attr = (IntAttr)list.elementAt(1);
			s = attr.getValue();
		}
		set(m, s);
	}

	public HourTime(VDate d)
	{
		set(d.getMinute(), d.getSecond());
	}

	public boolean after(HourTime t)
	{
		return offset > t.offset;
	}

	public boolean before(HourTime t)
	{
		return offset < t.offset;
	}

	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof HourTime)
		{
			HourTime t = (HourTime)obj;
			return offset == t.offset;
		}
		return false;
	}

	public int getMinute()
	{
		return min;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getSecond()
	{
		return sec;
	}

	public void set(int m, int s)
	{
		min = m;
		sec = s;
		// Nothing checks the ranges, so 5 minutes 30 seconds gives 330, and 1 minute 70 seconds
		// gives 130, which equals 2 minutes 10.
		offset = (min * 60) + sec;
	}

	public void setHour(int h)
	{
	}

	public void setMinute(int m)
	{
		set(m, sec);
	}

	public void setSecond(int s)
	{
		set(min, s);
	}

	public ListAttr toAttr()
	{
		ListAttr list = new ListAttr();
		list.add(min);
		list.add(sec);
		return list;
	}

	public String toString()
	{
		return String.valueOf(min) + " past the hour";
	}
}
