package com.garderen.common.client.util;

import java.util.StringTokenizer;

/**
 * This class represents a unit of time like 30 Days, 3 Hours, etc.
 *
 */
public class TimeSpan {

    int count;

    TimeUnit units;

    /**
     * Default constructor.
     */
    public TimeSpan() {
        set(1, TimeUnit.SECONDS);
    }

    /**
     * Constructor.
     * 
     * @param c
     *            count of seconds
     */
    public TimeSpan(int c) {
        set(c, TimeUnit.SECONDS);
    }

    /**
     * Constructor.
     * 
     * @param n
     *            count of time
     * @param u
     *            time units (e.g. hours)
     */
    public TimeSpan(int n, TimeUnit u) {
        set(n, u);
    }

    /**
     * Constructor.
     * 
     * @param list
     *            list with the count and the units of the time span.
     */
    public TimeSpan(ListAttr list) {
        // Index 0 holds the count and index 1 the unit name, the order toAttr() writes.
        count = list.intAt(0).getValue();
        units = TimeUnit.parse(list.stringAt(1));
    }

    /**
     * Constructor.
     * 
     * @param u
     *            time units (e.g. hours)
     */
    public TimeSpan(TimeUnit u) {
        set(1, u);
    }

    /**
     * Constructor.
     * 
     * @param s
     *            a string representation of the time span.
     * 
     * @see #toString()
     */
    public TimeSpan(String s) {
        set(s);
    }

    /**
     * Returns true if the two time spans are equal in name and count.
     * 
     * @param that
     *            object with which to compare
     * 
     * @return true if the two time spans are equal in name and count.
     */
    public boolean equals(TimeSpan that) {
        // This overloads rather than overrides equals(Object), so collections still compare by
        // identity. Comparing units with == is valid because TimeUnit only has its static
        // constants.
        return count == that.count && units == that.units;
    }

    /**
     * Gets the count.
     * 
     * @return count
     */
    public int getCount() {
        return (count);
    }

    /**
     * Gets the units.
     * 
     * @return units object
     */
    public TimeUnit getUnits() {
        return (units);
    }

    /**
     * Gets the units string.
     * 
     * @return the units (e.g. hours)
     */
    public String getUnitsString() {
        return (units.toString());
    }

    /**
     * Sets the name and count of this time span.
     * 
     * @param n
     *            count of time
     * @param u
     *            time units (e.g. hours)
     */
    public void set(int n, TimeUnit u) {
        count = n;
        units = u;
    }

    /**
     * Sets the name and count of this time span.
     * 
     * @param s
     *            string representation of time span
     * 
     * @see #toString()
     */
    public void set(String s) {
        StringTokenizer tokens = new StringTokenizer(s);
        // Input that is not exactly two tokens leaves both fields as they were, or 0 and null when
        // called from the String constructor.
        if (tokens.countTokens() != 2)
            return;
        String token = tokens.nextToken();
        // count is assigned before the unit is parsed, so a bad unit throws with count already
        // changed.
        count = Integer.parseInt(token);
        token = tokens.nextToken();
        units = TimeUnit.parse(token);
    }

    /**
     * Sets the count.
     * 
     * @param n
     *            count
     */
    public void setCount(int n) {
        count = n;
    }

    /**
     * Sets the units.
     * 
     * @param u
     *            units
     */
    public void setUnits(TimeUnit u) {
        units = u;
    }

    /**
     * Sets the units.
     * 
     * @param s
     *            string representation of units
     */
    public void setUnits(String s) {
        units = TimeUnit.parse(s);
    }

    /**
     * Returns a ListAttr representation of this object.
     * 
     * @return a ListAtr
     */
    public ListAttr toAttr() {
        // Writes the count and then the unit name, the order the ListAttr constructor reads back.
        ListAttr list = new ListAttr();
        list.add(count);
        list.add(units.toString());
        return list;
    }

    /**
     * Returns the string representation of this object.
     * 
     * @return string representation of time unit
     */
    public String toString() {
        // Singular is made by dropping the trailing 's': 1 gives "1 hour" and 3 gives "3 hours".
        // set(String) can read both forms back because parse() matches prefixes.
        String str = units.toString().toLowerCase();
        if (count == 1) {
            str = str.substring(0, str.length() - 1);
        }
        return count + " " + str;
    }
}
