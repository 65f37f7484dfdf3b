package com.garderen.common.client.util;

/** A way for Frequency to interface with Time without knowing about Time.
 */

public interface FreqTime
{
	/** Sets the hour
	 */

	public void setHour(int h);

	/** Sets the minute
	 */

	public void setMinute(int h);

	/** Sets the second
	 */

	public void setSecond(int h);

}
