/*
 * Defines a closed set of eight schedule frequencies, each a shared instance that carries an int
 * code through TypeObject. The constructor is private, so these instances are the only ones, and
 * the predicates and toString compare with == rather than by code. parse and toString convert
 * between instances and display names, and they round-trip: parse(f.toString()) returns f for
 * every instance.
 */
package com.garderen.common.client.util;

public final class FrequencyType extends TypeObject
{
    /**
     * Codes handed to the TypeObject constructor; each value from 0 to 7 belongs to exactly one
     * instance below.
     */
    public static final int AD_HOC_VAL      = 0;
    public static final int ONCE_VAL        = 1;
    public static final int MINUTELY_VAL    = 2;
    public static final int HOURLY_VAL      = 3;
    public static final int DAILY_VAL       = 4;
    public static final int WEEKLY_VAL      = 5;
    public static final int MONTHLY_VAL     = 6;
    public static final int YEARLY_VAL      = 7;

    private FrequencyType(int val)
    {
        super(val);
    }

    public static final FrequencyType AD_HOC = new FrequencyType(AD_HOC_VAL);
    public static final FrequencyType ONCE = new FrequencyType(ONCE_VAL);
    public static final FrequencyType MINUTELY = new FrequencyType(MINUTELY_VAL);
    public static final FrequencyType HOURLY = new FrequencyType(HOURLY_VAL);
    public static final FrequencyType DAILY = new FrequencyType(DAILY_VAL);
    public static final FrequencyType WEEKLY = new FrequencyType(WEEKLY_VAL);
    public static final FrequencyType MONTHLY = new FrequencyType(MONTHLY_VAL);
    public static final FrequencyType YEARLY = new FrequencyType(YEARLY_VAL);


    /**
     * Identity test, valid because no instances exist beyond the static ones.
     */
    public boolean isDaily()
    {
        return this == DAILY;
    }

    public boolean isHourly()
    {
        return this == HOURLY;
    }

    public boolean isMinutely()
    {
        return this == MINUTELY;
    }

    public boolean isMonthly()
    {
        return this == MONTHLY;
    }

    public boolean isOnce()
    {
        return this == ONCE;
    }

    public boolean isWeekly()
    {
        return this == WEEKLY;
    }

    public boolean isYearly()
    {
        return this == YEARLY;
    }

    /**
     * Matching ignores case, so "WEEKLY" and "weekly" both give WEEKLY, and AD_HOC accepts either
     * "Adhoc" or "Ad hoc". Any other text throws IllegalArgumentException with the input shown in
     * angle brackets. A null argument throws NullPointerException from the first equalsIgnoreCase
     * call.
     */
    public static FrequencyType parse(String str)
    {
        if (str.equalsIgnoreCase("Once"))
            return ONCE;
        else if (str.equalsIgnoreCase("Minutely"))
            return MINUTELY;
        else if (str.equalsIgnoreCase("Hourly"))
            return HOURLY;
        else if (str.equalsIgnoreCase("Daily"))
            return DAILY;
        else if (str.equalsIgnoreCase("Weekly"))
            return WEEKLY;
        else if (str.equalsIgnoreCase("Monthly"))
            return MONTHLY;
        else if (str.equalsIgnoreCase("Yearly"))
            return YEARLY;
        else if (str.equalsIgnoreCase("Adhoc") || str.equalsIgnoreCase("Ad hoc"))
            return AD_HOC;
        else
            throw new IllegalArgumentException("Invalid frequency: <" + str + ">");
    }

    /**
     * AD_HOC has no branch of its own and falls through to the final else, giving "Ad hoc", which
     * parse accepts.
     */
    public String toString()
    {
        if (this == ONCE)
            return "Once";
        else if (this == MINUTELY)
            return "Minutely";
        else if (this == HOURLY)
            return "Hourly";
        else if (this == DAILY)
            return "Daily";
        else if (this == WEEKLY)
            return "Weekly";
        else if (this == MONTHLY)
            return "Monthly";
        else if (this == YEARLY)
            return "Yearly";
        else
            return "Ad hoc";
    }
}
