package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.VDate;

/**
 * This class contains filter information with the contained date.  It provides
 * the ability to compare two values of type <code>VDate</code>.
 * It is used as an element in a <code>FilterChain</code>
 * @see FilterChain
 */
public final class DateFilter {
	private static final boolean debug = false;

	// Filter types
	public final static int BEFORE = 0;
	public final static int EQUAL = 1;
	public final static int AFTER = 2;

	/**
		The type of filter to determine if the creation date falls within
		this range.
	 */
	private int type;
	/**
		The date the range filter is set against.
	 */
	private VDate date;

	/**
		Create an instance of this filter object
		@param t The type of filter.  The Boolean operator we will compare.
			Valid values are <code>DateFilter.BEFORE</code>,
			<code>DateFilter.EQUAL</code>, and <code>DateFilter.AFTER</code>
		@param d The date that we'll compare against
	 */
	public DateFilter(int t, VDate d) {
		setType(t);
		setDate(d);
	}

	/**
		Create an instance of this filter object using the preferences list
		from a request.
		@param list The preferences to initialize this object
	 */
	public DateFilter(ListAttr list) {
		String op = list.stringAt(0);
		if (op.equals("<"))
			type = BEFORE;
		else if (op.equals("="))
			type = EQUAL;
		else
			type = AFTER;

		date = list.dateAt(1);
		date.setTime(0, 0, 0);
	}

	/**
		Return the date this object filters against.
		@return The date used in comparisons against values of type
			<code>VDate</code>.
		@see #setDate(VDate)
	 */
	public VDate getDate() {return date;}
	/**
		Get the type of filter this object performs.
		@return The type of filter this object implements.  Valid values are
			<code>DateFilter.BEFORE</code>, <code>DateFilter.EQUAL</code>
			and <code>DateFilter.AFTER</code>
		@see #setType(int)
	 */
	public int getType() {return type;}
	/**
		Determine if an Change Set attempts to change any attributes used
		in this filter.
		@param changes A valid BOB Change Set
		@return True if this filter is potentially affected by <code>changes</code>
	 */
	public boolean intersects(DictAttr changes) {
		if (changes.containsKey(BobStrings.CREATE_TIME)) return true;

		return false;
	}
	/**
		Determine if an object passes the filter - the date the object was
		created compares to the filter date as the filter type requires.
		The time portion of the date is ignored.  Objects without a creation
		date pass.
		@param attrs The attributes of the object to check
		@return True if the object passes the filter test
	 */
	public boolean objectPasses(DictAttr attrs) {
		VDate objDate = attrs.getDate(BobStrings.CREATE_TIME);
		if (objDate == null) return true;
		objDate.setTime(0, 0, 0);
		boolean pass = false;
		switch (type) {
		case BEFORE:
			pass = objDate.before(this.date);
			break;
		case EQUAL:
			pass = objDate.equals(this.date);
			break;
		case AFTER:
			pass = objDate.after(this.date);
			break;
		}

		if (!pass) return false;

		return true;
	}
	/**
		Set the date this object filters against.
		@param d The date used in comparisons against values of type
			<code>VDate</code>.
		@see #getDate()
	 */
	public void setDate(VDate d) {
		date = d;
		date.setTime(0, 0, 0);
	}
	/**
		Set the type of filter this object performs.
		@param t The type of filter this object implements.  Valid values are
			<code>DateFilter.BEFORE</code>, <code>DateFilter.EQUAL</code>
			and <code>DateFilter.AFTER</code>
		@see #getType()
	 */
	public void setType(int t) {type = t;}
	/**
		Return the representation of this object as a preference value.
		@return A valid BOB preference value that represents this object.
	 */
	public BobAttr toPrefAttr() {return toRequestAttr();}

	/**
		Return the representation of this object as a BOB value.
		@return A <code>ListAttr</code> BOB object of the following format:
			(&lt;operator&gt; Date)
	 */
	public BobAttr toRequestAttr() {
		ListAttr list = new ListAttr();
		switch (type) {
		case BEFORE:
			list.add("<");
			break;
		case EQUAL:
			list.add("=");
			break;
		case AFTER:
			list.add(">");
			break;
		}

		list.add(date);
		return list;
	}
}
