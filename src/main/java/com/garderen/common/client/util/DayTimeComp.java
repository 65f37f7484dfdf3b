/*
 * Orders DayTime values by offset through one shared comparator, since the constructor is private.
 */
package com.garderen.common.client.util;

public class DayTimeComp implements VComparator {
	public static DayTimeComp cmp = new DayTimeComp();
	
	private DayTimeComp() {}
	
	public int compare(Object a, Object b) {
		DayTime ta = (DayTime)a;
		DayTime tb = (DayTime)b;
		int oa = ta.getOffset();
		int ob = tb.getOffset();
		// A smaller offset in a sorts first: offsets 5 and 9 give -4.
		return oa - ob;
	}
}
