/*
 * Holds one keyword: its name, its owning Category and visit statistics read once from a server
 * dictionary when it is built. The full name joins the category name and keyword name with ':',
 * the same form KR splits on the first ':'.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.VDate;

public final class Keyword {
    private static final boolean debug = false;
    private String name;
    private Category cat;
    private int visitCount;
    private int visitorCount;
    private VDate lastVisited;

    public Keyword(String name, Category cat, DictAttr dict) {
        this.name = name;
        this.cat = cat;
        // A missing visit count or visitor count becomes 0. The last-visit date is stored as the
        // dictionary returns it and may be null.
        IntAttr ia = dict.getInt(BobStrings.VISIT_COUNT);
        this.visitCount = ia == null ? 0 : ia.getValue();
        ia = dict.getInt(BobStrings.VISITOR_COUNT);
        this.visitorCount = ia == null ? 0 : ia.getValue();
        this.lastVisited = dict.getDate(BobStrings.LAST_VISIT_DATE);
    }

    public Category getCategory() {
        return this.cat;
    }

    /**
     * A category "News" and keyword "sports" give "News:sports".
     */
    public String getFullName() {
        return this.cat.getName() + ':' + this.name;
    }

    public VDate getLastVisited() {
        return this.lastVisited;
    }

    /**
     * Replaces the stored last-visit date; the constructor sets the first value.
     */
    public void getLastVisited(VDate d) {
        this.lastVisited = d;
    }

    public String getName() {
        return this.name;
    }

    public int getVisitCount() {
        return this.visitCount;
    }

    public int getVisitorCount() {
        return this.visitorCount;
    }

    public void setVisitCount(int c) {
        this.visitCount = c;
    }

    public void setVisitorCount(int c) {
        this.visitorCount = c;
    }

    public String toString() {
        return getFullName();
    }
}
