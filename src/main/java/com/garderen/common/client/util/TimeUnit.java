package com.garderen.common.client.util;

/**
 * This class represents a unit of time: seconds, minutes, hours, etc.
 */
public final class TimeUnit extends TypeObject {
    /**
     * Unit in seconds, minimal unit.
     */
    public static final int SECONDS_VAL = 0;

    /**
     * Unit in minutes.
     */
    public static final int MINUTES_VAL = 1;

    /**
     * Unit in hours.
     */
    public static final int HOURS_VAL = 2;

    /**
     * Unit in days.
     */
    public static final int DAYS_VAL = 3;

    /**
     * Unit in weeks.
     */
    public static final int WEEKS_VAL = 4;

    /**
     * Unit in months.
     */
    public static final int MONTHS_VAL = 5;

    /**
     * Unit in years.
     */
    public static final int YEARS_VAL = 6;

    /**
     * Unit in seconds, minimal unit.
     */
    public static final TimeUnit SECONDS = new TimeUnit(SECONDS_VAL);

    /**
     * Unit in minutes.
     */
    public static final TimeUnit MINUTES = new TimeUnit(MINUTES_VAL);

    /**
     * Unit in hours.
     */
    public static final TimeUnit HOURS = new TimeUnit(HOURS_VAL);

    /**
     * Unit in days.
     */
    public static final TimeUnit DAYS = new TimeUnit(DAYS_VAL);

    /**
     * Unit in weeks.
     */
    public static final TimeUnit WEEKS = new TimeUnit(WEEKS_VAL);

    /**
     * Unit in months.
     */
    public static final TimeUnit MONTHS = new TimeUnit(MONTHS_VAL);

    /**
     * Unit in years.
     */
    public static final TimeUnit YEARS = new TimeUnit(YEARS_VAL);

    /**
     * Constructor. Prevents instantiation from other classes.
     * 
     * @param val
     *            the TimeUnit (as defined by the static values).
     */
    private TimeUnit(int val) {
        // Private, so the seven constants are the only instances and == comparison between units
        // holds.
        super(val);
    }

    /**
     * Static convenience to parse this object from a string.
     * 
     * @param s
     *            string representation of time unit
     * @return time unit
     */
    public static TimeUnit parse(String s) {
        // Matches by prefix, with only the first letter in either case. "hour", "Hours" and
        // "hourly" all give HOURS, but "HOURS" throws. A null string throws NullPointerException.
        if (s.startsWith("Sec") || s.startsWith("sec")) {
            return SECONDS;
        } else if (s.startsWith("Min") || s.startsWith("min")) {
            return MINUTES;
        } else if (s.startsWith("Hour") || s.startsWith("hour")) {
            return HOURS;
        } else if (s.startsWith("Day") || s.startsWith("day")) {
            return DAYS;
        } else if (s.startsWith("Week") || s.startsWith("week")) {
            return WEEKS;
        } else if (s.startsWith("Mon") || s.startsWith("mon")) {
            return MONTHS;
        } else if (s.startsWith("Year") || s.startsWith("year")) {
            return YEARS;
        } else {
            throw new IllegalArgumentException("Invalid time unit: <" + s + ">");
        }
    }

    /**
     * Gets a string representation of this time offset unit.
     * 
     * @return string representation of time unit
     */
    public String toString() {
        // The names are capitalized plurals ending in 's'; TimeSpan.toString() relies on that
        // ending.
        switch (val) {
        case SECONDS_VAL:
            return "Seconds";
        case MINUTES_VAL:
            return "Minutes";
        case HOURS_VAL:
            return "Hours";
        case DAYS_VAL:
            return "Days";
        case WEEKS_VAL:
            return "Weeks";
        case MONTHS_VAL:
            return "Months";
        case YEARS_VAL:
            return "Years";
        default:
            return val + " - Unknown";
        }
    }
}
