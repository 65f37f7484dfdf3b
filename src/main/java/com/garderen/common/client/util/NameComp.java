/*
 * Orders Named objects by name through StringUtil.compare, using a per-instance ignore-case flag;
 * only the two static instances exist.
 */
package com.garderen.common.client.util;

public class NameComp
    implements VComparator
{
    /**
     * Passes false as ignoreCase, unlike comp.
     */
    public static NameComp caseComp = new NameComp(false);

    public static NameComp comp = new NameComp(true);

    private boolean ignoreCase;

    private NameComp()
    {
        this(true);
    }

    private NameComp(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }

    public int compare(Object a, Object b)
    {
        String sa = ((Named)a).getName();
        String sb = ((Named)b).getName();
        return StringUtil.compare(sa, sb, ignoreCase);
    }
}
