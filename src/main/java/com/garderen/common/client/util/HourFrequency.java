package com.garderen.common.client.util;

import java.util.Enumeration;

/**
 * An hourly schedule. times holds the minute and second slots within each hour; step is the
 * interval in hours.
 */
public class HourFrequency  extends Frequency
{
	private static final boolean debug = false;

	public HourFrequency(int interval, long now)
	{
		super(interval, now);
		type = FrequencyType.HOURLY;
		times.add(new HourTime());
	}

	/**
	 * "Times" may be one time given as a list of ints, or a list of such lists. With none usable,
	 * a default HourTime is added so times is never empty.
	 */
	public HourFrequency(DictAttr dict, long now)
	{
		super(dict, now);
		type = FrequencyType.HOURLY;
		HourTime time;
		BobAttr  attr = dict.get("Times");
		if (attr != null && attr instanceof ListAttr && ((ListAttr)attr).size() > 0)
		{
			ListAttr list = (ListAttr)attr;
			BobAttr first = list.elementAt(0);
			if (first instanceof IntAttr)
			{
				time = new HourTime(list);
				if (time != null)
					times.add(time);
			}
			else if (first instanceof ListAttr)
			{
				Enumeration enumeration = list.elements();
				while (enumeration.hasMoreElements())
				{
					ListAttr elem = (ListAttr)enumeration.nextElement();
					time = new HourTime(elem);
					if (time != null)
						times.add(time);
				}
			}
		}
		if (times.size() == 0)
			times.add(new HourTime());
		// calcFirst and nextTime take the first later slot they meet, which is correct only while
		// times is sorted.
		times.sort(HourTimeComp.cmp);
	}

	public void appendStep(StringBuffer buf)
	{
		if (step > 1)
		{
			buf.append("Every ");
			buf.append(step);
			buf.append(" hours");
		}
		else
		{
			buf.append("Hourly");
		}
	}

	/**
	 * Gives the first slot at or after effective within effective's own hour, or failing that the
	 * first slot of the next hour. Example: effective 10:40 with slots :15 and :30 gives 11:15.
	 * Returns null when that falls after until.
	 */
	protected VDate calcFirst()
	{
		VDate first = null;

		HourTime etime = new HourTime(effective);

		// Try and find a time more recent than the effective one
		HourTime time = null;
		Enumeration enumeration = times.elements();
		while (enumeration.hasMoreElements())
		{
			time = (HourTime)enumeration.nextElement();
			if (!time.before(etime))
			{
				first = new VDate(effective.getYear(), effective.getMonth(),
								  effective.getDay(), effective.getHour(),
								  time.getMinute(), time.getSecond());
				break;
			}
		}

		if (first == null)
		{
			// Just use the first time
			time = (HourTime)times.elementAt(0);
			first = new VDate(effective.getYear(), effective.getMonth(),
							  effective.getDay(), effective.getHour(),
							  time.getMinute(), time.getSecond());
			// Calculate time + 1 hour
			long oldTime = first.getTime();
			first.setTime(oldTime + (60 * 60 * 1000));
			// The second hour covers the case where one added hour still does not pass effective.
			if (first.getTime() <= effective.getTime())
				// Calculate time + 2 hours
				first.setTime(oldTime + (2 * 60 * 60 * 1000));
		}

		if (until != null && first.after(until))
			// Never matches
			first = null;

		return first;
	}

	/**
	 * Truncates to the start of the hour.
	 */
	public VDate floor(VDate date)
	{
		VDate d = new VDate(date);
		d.setMinute(0);
		d.setSecond(0);
		return d;
	}

	public VDate nextTime(VDate time, boolean aligned)
	{
		if (until != null && (time.after(until) || effective.after(until)))
			// Past
			return null;

		VDate newTime = null;
		// An unaligned time before effective resolves to the first occurrence.
		if (!aligned && time.before(effective))
		{
			return firstTime();
		}


		long mod = 0;

		// Determine if we need to increment by step
		if (!aligned && step > 1)
		{
			// figure out if the times are aligned
			VDate ft = firstTime();
			if (ft == null)
				// Past end date
				return null;
			if (time.before(ft))
				return ft;
			// Counts whole hours between hour starts. Example: step 3, first 09:15, time 14:40
			// gives diff 5 and mod 2, so the jump below is 3 - 2 = 1 hour and the result is 15:15.
			long diff = (floor(time).getTime() - floor(ft).getTime()) / (60 * 60 * 1000);
			mod = diff % step;
		}

		long diff;

		// mod 0 means time lies in a scheduled hour: look for a later slot in it, else jump step
		// hours to the first slot.
		if (mod == 0)
		{
			// find the first time just after 'time'
			HourTime ttime = new HourTime(time);
			Enumeration enumeration = times.elements();
			diff = step;
			while (enumeration.hasMoreElements())
			{
				HourTime htime = (HourTime)enumeration.nextElement();

				// The arrays are sorted so be careful about changing this algorithm
				// The first time found should be the correct one
				if (htime.after(ttime))
				{
					newTime = new VDate(time.getYear(), time.getMonth(),
										time.getDay(), time.getHour(),
										htime.getMinute(), htime.getSecond());
					if (until != null && newTime.after(until))
						newTime = null;
					return newTime;
				}
			}
		}
		else
		{
			// Add the alignment factor
			diff = step - mod;
		}

		// No matching time left in this hour

		// Just take the first time and add diff hours
		HourTime htime = (HourTime)times.elementAt(0);
		newTime = new VDate(time.getYear(), time.getMonth(),
							time.getDay(), time.getHour(),
							htime.getMinute(), htime.getSecond());

		long oldTime = newTime.getTime();

		// Calculate time + diff hours
		newTime.setTime(oldTime + (diff * (60 * 60 * 1000)));

		// Same guard as calcFirst: if one hour does not pass time, take two.
		if (diff == 1 && newTime.getTime() <= time.getTime())
		{
			diff++;
			// Calculate time + diff hours
			newTime.setTime(oldTime + (diff * (60 * 60 * 1000)));
		}

		if (until != null && newTime.after(until))
			newTime = null;
		return newTime;
	}

	/**
	 * Uses the same keys that the DictAttr constructor reads back.
	 */
	public DictAttr toAttr()
	{
		DictAttr dict = new DictAttr();
		dict.put("Rate", "Hourly");
		dict.put("Interval", new IntAttr(step));
		dict.put("Effective", effective);
		if (until != null)
			dict.put("Until", until);

		if (times.size() > 0)
		{
			ListAttr list = new ListAttr();
			if (times.size() != 1)
			{
				Enumeration enumeration = times.elements();
				while (enumeration.hasMoreElements())
				{
					HourTime time = (HourTime)enumeration.nextElement();
					list.add(time.toAttr());
				}
			}
			else
			{
				HourTime time = (HourTime)times.elementAt(0);
				list.add(time.toAttr());
			}
			if (list.size() > 0)
				dict.put("Times", list);
		}
		return dict;
	}
}
