package com.garderen.common.client.util;

import java.util.Enumeration;

/**
 * A representation of when a discrete event occurs, and regularly from the
 * first to the last occurrence. This class also has facilities to find the
 * next time of occurrence from a VDate.
 */
public class Frequency
	{
	private static final boolean debug = false;
	
	/**
	 * The frequency type of this object.
	 */
	public FrequencyType type;
	protected int step;
	protected VDate effective;
	protected VDate until;
	protected SmartList times;
	private VDate first;
	private boolean firstKnown;
	
	public Frequency(int interval, long now)
		{
		this(now);
		step=interval;
		}
	
	public Frequency(long now)
		{
		type=FrequencyType.ONCE;
		step=1;
		effective=new VDate(now);
		effective.setTime(0, 0, 0);
		until=null;
		first=null;
		firstKnown=false;
		times=new SmartList();
		}
	
	public Frequency(DictAttr dict, long now)
		{
		this(now);
		BobAttr attr=dict.get("Interval");
		if (attr!=null)
			{
			if (attr instanceof IntAttr)
				step=((IntAttr)attr).getValue();
			else
				throw new IllegalArgumentException("Invalid interval: "+attr);
			}
		attr=dict.get("Effective");
		if (attr!=null)
			{
			if (attr instanceof ListAttr)
				effective=new VDate((ListAttr)attr);
			else if (attr instanceof DateAttr)
				effective=((DateAttr)attr).getDate();
			else
				throw new IllegalArgumentException("Invalid date: "+attr);
			}
		attr=dict.get("Until");
		if (attr!=null)
			{
			if (attr instanceof ListAttr)
				until=new VDate((ListAttr)attr);
			else if (attr instanceof DateAttr)
				until=((DateAttr)attr).getDate();
			else
				throw new IllegalArgumentException("Invalid date: "+attr);
			}
		}
   
	/**
	 * Specify a time of occurrence.
	 *
	 * @param time VDate or Integer offset
	 */
	public void addTime(Object time)
		{ times.add(time); }
		
	final protected void appendComma(StringBuffer buf, char ch, String first, int count, int maxCount)
		{
		if (count==1)
			{ buf.append(ch); buf.append(first); buf.append(' '); }
		else if (count<maxCount)
			{ buf.append(','); buf.append(ch); }
		else
			{ buf.append(ch); buf.append("and "); }
		}
   
	/**
	 * Concatenate the step description to a StringBuffer. The default
	 * implementation appends "Once".
	 *
	 * @param buf string builder.
	 */
	public void appendStep(StringBuffer buf) { buf.append("Once"); }
	
	protected VDate calcFirst() { return effective; }
	
	/**
	 * Restore this times collection to empty.
	 */
	public void clearTimes() { times.clear(); }
	
	/**
	 * Return the number of times currently registered with this frequency.
	 *
	 * @return the number of times with this frequency.
	 */
	public int countTimes() { return times.size(); }
	
	/**
	 * Return an enumeration of the occurrences. It is possible for the enumeration
	 * to be infinite, so the application should take care to read from it
	 * in reasonable amounts.
	 *
	 * @return an enumeration of the occurrences.
	 */
	public FrequencyEnumeration dates() { return new FrequencyEnumeration(this, firstTime()); }
	
	/**
	 * Return an enumeration of the occurrences following the given VDate.
	 *
	 * @param start date after which occurrences are enumerated
	 */
	public FrequencyEnumeration datesAfter(VDate start)
		{
		return new FrequencyEnumeration(this, nextTime(start, false));
		}
	
	/**
	 * Return an enumeration of all occurrences up to the given date.
	 *
	 * @param end date after which no occurrences are enumerated
	 */
	public FrequencyEnumeration datesBefore(VDate end)
		{
		return new FrequencyEnumeration(this, firstTime(), end);
		}
	
	/**
	 * Return an enumeration of all occurrences between the given times.
	 *
	 * @param start date after which occurrences are enumerated
	 * @param end date after which no occurrences are enumerated
	 */
	public FrequencyEnumeration datesBetween(VDate start, VDate end)
		{
		return new FrequencyEnumeration(this, nextTime(start, false), end);
		}
	
	/**
	 * Get the VDate from which occurrences begin.
	 *
	 * @return the VDate from which occurrences begin.
	 */
	public VDate effectiveTime() { return effective; }
	
	/**
	 * Returns true if the specified object is equal to this one.
	 *
	 * @param obj the object with which to compare
	 * @return true if this Object equals the given Object
	 */
	public boolean equals(Object obj)
		{
		if (!(obj instanceof Frequency)) return false;
		Frequency that=(Frequency)obj;
		if (that==this) return true;
		if (type!=that.type) return false;
		if (step!=that.step) return false;
		if (effective==null)
			{
			if (that.effective!=null) return false;
			}
		else
			{
			if (that.effective==null) return false;
			if (!effective.equals(that.effective)) return false;
			}
		if (until==null)
			{
			if (that.until!=null) return false;
			}
		else
			{
			if (that.until==null) return false;
			if (!until.equals(that.until)) return false;
			}
      
		if (times.size()!=that.times.size()) return false;
		Enumeration thisEnum=times.elements();
		Enumeration thatEnum=that.times.elements();
		while (thisEnum.hasMoreElements())
			{
			Object thisTime=thisEnum.nextElement();
			Object thatTime=thatEnum.nextElement();
			if (!thisTime.equals(thatTime)) return false;
			}
		return true;
		}
   
	/**
	 * Get the first occurrence. It is computed once and then cached.
	 *
	 * @return first occurrence, or null if there is none
	 */
	public VDate firstTime()
		{
		if (!firstKnown)
			{ first=calcFirst(); firstKnown=true; }
		return first;
		}
	
	/**
	 * From a given date, return the preceding or concurrent occurrence of this
	 * frequency.
	 *
	 * @param date
	 * @return floored date.
	 */
	public VDate floor(VDate date) { return date; }
	
	/**
	 * Get the times of occurrence for the frequencies which use them.
	 *
	 * @return occurrence times.
	 */
	public Enumeration getTimes() { return times.elements(); }
	
	/**
	 * Indicates the interval, in days or whatever the resolution, between events.
	 *
	 * @return a number of steps.
	 */
	public int interval() { return step; }
	
	/**
	 * Indicate the frequency of occurrence. Subclasses are expected to override
	 * {@link #appendStep}.
	 *
	 * @return the frequency of occurrence.
	 */
	public String intervalString()
		{
		StringBuffer buf=new StringBuffer();
		appendStep(buf);
		return buf.toString();
		}
   
	/**
	 * Return the next occurrence after the given time.
	 *
	 * @param time VDate
	 * @param aligned whether the time was created specially for use by the next
	 * occurrence calculation (so partial calendar units (e.g., days, weeks) can be thrown away.
	 * @return the next occurrence, or null if there is none.
	 */
	public VDate nextTime(VDate time, boolean aligned)
		{ VDate f=firstTime(); if (f!=null && time.before(f)) return f; return null; }
   
	/**
	 * Create a Frequency object based on the Rate element in the DictAttr.
	 *
	 * @param dict dictionary containing definition.
	 * @param now date to be considered the first occurrence if necessary.
	 * @return newly created Frequency object.
	 */
	public static Frequency parse(DictAttr dict, long now)
		{
		String rate=dict.getString("Rate");
		Frequency newFreq=null;
		if (rate==null || rate.equals("Once"))
			newFreq=new Frequency(dict, now);
		else if (rate.equals("Minutely"))
			newFreq=new MinuteFrequency(dict, now);
		else if (rate.equals("Hourly"))
			newFreq=new HourFrequency(dict, now);
		else if (rate.equals("Daily"))
			newFreq=new DayFrequency(dict, now);
		else if (rate.equals("Weekly"))
			newFreq=new WeekFrequency(dict, now);
		else if (rate.equals("Monthly"))
			newFreq=new MonthFrequency(dict, now);
		else if (rate.equals("Yearly"))
			newFreq=new YearFrequency(dict, now);
		else
			throw new IllegalArgumentException("Frequency with unknown rate: "+dict);
		return newFreq;
		}

	/**
	 * Print the message through Pr.
	 *
	 * @param msg
	 */
	protected static void print(String msg)
		{
		Pr.outn(msg);
		}

	/**
	 * Change the event start time.
	 *
	 * @param eff
	 */
	public void setEffective(VDate eff) { setRange(eff, until); }

	/**
	 * Change the number of steps between occurrences.
	 *
	 * @param interval
	 */
	public void setInterval(int interval) { step=interval; }
	
	/**
	 * Set the start and end time for events and recompute the first occurrence.
	 *
	 * @param eff earliest occurrence
	 * @param unt latest occurrence
	 */
	public void setRange(VDate eff, VDate unt)
		{
		effective=eff;
		until=unt;
		first=calcFirst();
		firstKnown=true;
		}

	/**
	 * Convert this frequency to a DictAttr with Rate and Effective values.
	 *
	 * @return DictAttr representation of this frequency.
	 */
	public DictAttr toAttr()
		{
		DictAttr dict=new DictAttr();
		if (effective!=null)
			{
			dict.put("Rate", "Once");
			dict.put("Effective", effective);
			}
		return dict;
		}

	/**
	 * Return the time at and beyond which this frequency no longer has further
	 * occurrences. Returns null if there is no end date.
	 *
	 * @return VDate of end time
	 */
	public VDate untilTime()
		{ return until; }
   
	class FrequencyEnumeration implements Enumeration
		{
		private Frequency freq;
		private VDate time, last;

		FrequencyEnumeration(Frequency f, VDate first)
			{ freq=f; time=first; last=null; }

		FrequencyEnumeration(Frequency f, VDate first, VDate end)
			{
			freq=f;
			if (first==null || end==null || !first.after(end))
				{ time=first; last=end; }
			else
				{ time=null; last=null; }
			}

		public boolean hasMoreElements()
			{ return (time!=null); }

		public Object nextElement()
			{
			VDate thisTime=time;
			time=freq.nextTime(thisTime, true);
			if (last!=null && time!=null && time.after(last))
				time=null;
			return thisTime;
			}
		}
	}
