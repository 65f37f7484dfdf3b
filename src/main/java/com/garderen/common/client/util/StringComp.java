package com.garderen.common.client.util;

/**
 * A VComparator for comparing strings.
 */
public class StringComp implements VComparator {
    public static StringComp caseComp = new StringComp(false);
    public static StringComp comp = new StringComp(true);

    private boolean ignoreCase;

    private StringComp() {
        this(true);
    }

    private StringComp(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    // Both arguments are expected to be Strings.
    public int compare(Object a, Object b) {
        return StringUtil.compare((String)a, (String)b, ignoreCase);
    }
}
