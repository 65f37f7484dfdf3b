/*
 * Decides which project contents (templates, records, files and tasks) pass a filter, and turns
 * the filter to and from a server preference dictionary. Each content type has a show flag.
 * Templates, records and files each also have an optional state filter, and one creation-date
 * filter is shared by every type. Callers set the filter through the pass* methods, setDateFilter
 * or the dictionary constructor. They test single objects with objectPasses or oidPasses, or test
 * change dictionaries with intersects. toRequestAttr writes the same dictionary layout the
 * dictionary constructor reads, so a filter can be saved and rebuilt.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

public final class ProjContFilter {
    private static final boolean debug = false;
    /**
     * A null state filter means that type is not limited by state.
     */
    private StatFilter tempStatFilt = null;
    private StatFilter recStatFilt = null;
    private StatFilter fileStatFilt = null;
    /**
     * One date filter covers every content type; null means no date limit.
     */
    private DateFilter dateFilt = null;
    /**
     * When a show flag is false, that type fails whatever its filters say.
     */
    private boolean showTemplates;
    private boolean showRecords;
    private boolean showFiles;
    private boolean showTasks = true;

    public ProjContFilter() {
        this.showTemplates = true;
        this.showRecords = true;
        this.showFiles = true;
    }

    /**
     * Each section missing from prefDict hides its type, so a dictionary holding only FILE shows
     * files alone. The sections are read in the order template, record, file, task, and the first
     * shown section with a CREATE_TIME list sets the shared date filter; later lists are ignored.
     * Tasks have no state filter. A null prefDict keeps every type shown with no filters.
     */
    public ProjContFilter(DictAttr prefDict) {
        this();
        if (prefDict != null) {
            DictAttr dict = prefDict.getDict(BobStrings.TEMPLATE);
            this.showTemplates = dict != null;
            if (this.showTemplates) {
                ListAttr list = dict.getList(BobStrings.STATE);
                if (list != null) {
                    this.tempStatFilt = new StatFilter(list);
                }
                if (this.dateFilt == null) {
                    list = dict.getList(BobStrings.CREATE_TIME);
                    if (list != null) {
                        this.dateFilt = new DateFilter(list);
                    }
                }
            }
            dict = prefDict.getDict(BobStrings.RECORD);
            this.showRecords = dict != null;
            if (this.showRecords) {
                ListAttr list = dict.getList(BobStrings.STATE);
                if (list != null) {
                    this.recStatFilt = new StatFilter(list);
                }
                if (this.dateFilt == null) {
                    list = dict.getList(BobStrings.CREATE_TIME);
                    if (list != null) {
                        this.dateFilt = new DateFilter(list);
                    }
                }
            }
            dict = prefDict.getDict(BobStrings.FILE);
            this.showFiles = dict != null;
            if (this.showFiles) {
                ListAttr list = dict.getList(BobStrings.STATE);
                if (list != null) {
                    this.fileStatFilt = new StatFilter(list);
                }
                if (this.dateFilt == null) {
                    list = dict.getList(BobStrings.CREATE_TIME);
                    if (list != null) {
                        this.dateFilt = new DateFilter(list);
                    }
                }
            }
            dict = prefDict.getDict(BobStrings.TASK);
            this.showTasks = dict != null;
            if (this.showTasks && this.dateFilt == null) {
                ListAttr list = dict.getList(BobStrings.CREATE_TIME);
                if (list != null) {
                    this.dateFilt = new DateFilter(list);
                }
            }
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ProjContFilter)) {
            return false;
        }
        ProjContFilter that = (ProjContFilter) obj;
        if (this == that) {
            return true;
        }
        // Both filters are compared through their request dictionaries, so two filters built in
        // different ways are equal when they serialize alike.
        BobAttr thisAttr = toPrefAttr();
        BobAttr thatAttr = that.toPrefAttr();
        return thisAttr.equals(thatAttr);
    }

    public int hashCode() {
        return toRequestAttr().size(); // equal filters have request dicts of one size
    }

    /**
     * There must be a date filter, that is passesAllDates() must be false, because this reads
     * dateFilt directly.
     */
    public VDate getDate() {
        return this.dateFilt.getDate();
    }

    public int getDateType() {
        return this.dateFilt.getType();
    }

    /**
     * Reports whether a change dictionary could alter what this filter passes. A change with no
     * TYPE counts when it touches STATE and any state filter exists. A typed change asks only that
     * type's state filter. In every case the date filter is asked last, so a date change can still
     * return true after a state filter says no.
     */
    public boolean intersects(DictAttr changes) {
        String type = changes.getString(BobStrings.TYPE);
        if (type == null) {
            if (changes.containsKey(BobStrings.STATE)
                    && (this.tempStatFilt != null || this.recStatFilt != null || this.fileStatFilt != null)) {
                return true;
            }
        } else if (type.equals(BobStrings.TEMPLATE)) {
            if (this.tempStatFilt != null && this.tempStatFilt.intersects(changes)) {
                return true;
            }
        } else if (type.equals(BobStrings.RECORD)) {
            if (this.recStatFilt != null && this.recStatFilt.intersects(changes)) {
                return true;
            }
        } else if (type.equals(BobStrings.FILE) && this.fileStatFilt != null && this.fileStatFilt.intersects(changes)) {
            return true;
        }
        if (this.dateFilt != null && this.dateFilt.intersects(changes)) {
            return true;
        }
        return false;
    }

    /**
     * The type first has to be shown and pass its state filter. Every object, tasks and any type
     * not listed here included, then has to pass the date filter. A task with showTasks true is
     * checked only against dates.
     */
    public boolean objectPasses(String type, DictAttr attrs) {
        if (type.equals(BobStrings.TEMPLATE)) {
            if (!this.showTemplates) {
                return false;
            }
            if (this.tempStatFilt != null && !this.tempStatFilt.objectPasses(attrs)) {
                return false;
            }
        } else if (type.equals(BobStrings.RECORD)) {
            if (!this.showRecords) {
                return false;
            }
            if (this.recStatFilt != null && !this.recStatFilt.objectPasses(attrs)) {
                return false;
            }
        } else if (type.equals(BobStrings.FILE)) {
            if (!this.showFiles) {
                return false;
            }
            if (this.fileStatFilt != null && !this.fileStatFilt.objectPasses(attrs)) {
                return false;
            }
        } else if (type.equals(BobStrings.TASK) && !this.showTasks) {
            return false;
        }
        if (this.dateFilt != null && !this.dateFilt.objectPasses(attrs)) {
            return false;
        }
        return true;
    }

    /**
     * Project OIDs always pass. Task OIDs skip the server lookup when there is no date filter,
     * because the show flag alone decides them. Otherwise, if the caller gave no attributes, TYPE,
     * STATE and CREATE_TIME are fetched. An object that no longer exists fails instead of
     * throwing, and any other server error is rethrown.
     */
    public boolean oidPasses(BobConnection cxn, String oid, DictAttr attrs) throws BobException {
        if (oid.startsWith(BobStrings.PR_PREFIX)) {
            return true;
        }
        if (oid.startsWith(BobStrings.TK_PREFIX) && this.dateFilt == null) {
            return this.showTasks;
        }
        if (attrs == null) {
            StringList keyList = new StringList();
            keyList.add(BobStrings.TYPE);
            keyList.add(BobStrings.STATE);
            keyList.add(BobStrings.CREATE_TIME);
            try {
                attrs = cxn.getAttrs(oid, keyList);
            } catch (BobException e) {
                if (e.code == ErrorAttr.BOB_NOOBJ) {
                    return false;
                }
                throw e;
            }
        }
        return objectPasses(attrs.getString(BobStrings.TYPE), attrs);
    }

    /**
     * The pass* methods create an empty state filter if there is none, add one state to it and
     * make the type shown. What the new empty StatFilter passes by itself depends on StatFilter.
     */
    public void passExpiredFiles() {
        if (this.fileStatFilt == null) {
            this.fileStatFilt = new StatFilter();
        }
        this.fileStatFilt.passExpired();
        this.showFiles = true;
    }

    public void passExpiredRecords() {
        if (this.recStatFilt == null) {
            this.recStatFilt = new StatFilter();
        }
        this.recStatFilt.passExpired();
        this.showRecords = true;
    }

    public void passExpiredTemplates() {
        if (this.tempStatFilt == null) {
            this.tempStatFilt = new StatFilter();
        }
        this.tempStatFilt.passExpired();
        this.showTemplates = true;
    }

    public void passLiveFiles() {
        if (this.fileStatFilt == null) {
            this.fileStatFilt = new StatFilter();
        }
        this.fileStatFilt.passLive();
        this.showFiles = true;
    }

    public void passLiveRecords() {
        if (this.recStatFilt == null) {
            this.recStatFilt = new StatFilter();
        }
        this.recStatFilt.passLive();
        this.showRecords = true;
    }

    public void passLiveTemplates() {
        if (this.tempStatFilt == null) {
            this.tempStatFilt = new StatFilter();
        }
        this.tempStatFilt.passLive();
        this.showTemplates = true;
    }

    /**
     * Clears every filter and hides every type, so passesNothing() then returns true through its
     * first check.
     */
    public void passNothing() {
        this.tempStatFilt = null;
        this.recStatFilt = null;
        this.fileStatFilt = null;
        this.dateFilt = null;
        this.showTemplates = false;
        this.showRecords = false;
        this.showFiles = false;
        this.showTasks = false;
    }

    public void passTasks(boolean val) {
        this.showTasks = val;
    }

    public void passWorkingFiles() {
        if (this.fileStatFilt == null) {
            this.fileStatFilt = new StatFilter();
        }
        this.fileStatFilt.passWorking();
        this.showFiles = true;
    }

    public void passWorkingRecords() {
        if (this.recStatFilt == null) {
            this.recStatFilt = new StatFilter();
        }
        this.recStatFilt.passWorking();
        this.showRecords = true;
    }

    public void passWorkingTemplates() {
        if (this.tempStatFilt == null) {
            this.tempStatFilt = new StatFilter();
        }
        this.tempStatFilt.passWorking();
        this.showTemplates = true;
    }

    /**
     * The passesAll* methods need the type shown and no filter at all on it, since the shared date
     * filter also counts.
     */
    public boolean passesAllDates() {
        return this.dateFilt == null;
    }

    public boolean passesAllFiles() {
        return this.showFiles && this.fileStatFilt == null && this.dateFilt == null;
    }

    public boolean passesAllRecords() {
        return this.showRecords && this.recStatFilt == null && this.dateFilt == null;
    }

    public boolean passesAllTasks() {
        return this.showTasks && this.dateFilt == null;
    }

    public boolean passesAllTemplates() {
        return this.showTemplates && this.tempStatFilt == null && this.dateFilt == null;
    }

    /**
     * The passesAny* methods look only at the show flag, so a type can count as passing some
     * objects even when its filters reject every one.
     */
    public boolean passesAnyFiles() {
        return this.showFiles;
    }

    public boolean passesAnyRecords() {
        return this.showRecords;
    }

    public boolean passesAnyTasks() {
        return this.showTasks;
    }

    public boolean passesAnyTemplates() {
        return this.showTemplates;
    }

    /**
     * Every type must be shown, each state filter must be absent or pass every state, and no date
     * filter may exist.
     */
    public boolean passesEverything() {
        if (this.showTemplates && this.showRecords && this.showFiles && this.showTasks) {
            return (this.tempStatFilt == null || this.tempStatFilt.passesEverything())
                    && (this.recStatFilt == null || this.recStatFilt.passesEverything())
                    && (this.fileStatFilt == null || this.fileStatFilt.passesEverything()) && this.dateFilt == null;
        }
        return false;
    }

    /**
     * For the passes<State><Type> methods, a shown type with no state filter counts as passing
     * every state.
     */
    public boolean passesExpiredFiles() {
        return this.showFiles && (this.fileStatFilt == null || this.fileStatFilt.passesExpired());
    }

    public boolean passesExpiredRecords() {
        return this.showRecords && (this.recStatFilt == null || this.recStatFilt.passesExpired());
    }

    public boolean passesExpiredTemplates() {
        return this.showTemplates && (this.tempStatFilt == null || this.tempStatFilt.passesExpired());
    }

    public boolean passesLiveFiles() {
        return this.showFiles && (this.fileStatFilt == null || this.fileStatFilt.passesLive());
    }

    public boolean passesLiveRecords() {
        return this.showRecords && (this.recStatFilt == null || this.recStatFilt.passesLive());
    }

    public boolean passesLiveTemplates() {
        return this.showTemplates && (this.tempStatFilt == null || this.tempStatFilt.passesLive());
    }

    /**
     * Besides the case where every type is hidden, it returns true only when tasks are hidden and
     * all three state filters exist and each passes nothing. A hidden type combined with a null
     * state filter elsewhere gives false.
     */
    public boolean passesNothing() {
        if (!this.showTemplates && !this.showRecords && !this.showFiles && !this.showTasks) {
            return true;
        }
        if (!this.showTasks && this.tempStatFilt != null && this.recStatFilt != null && this.fileStatFilt != null) {
            return this.tempStatFilt.passesNothing() && this.recStatFilt.passesNothing()
                    && this.fileStatFilt.passesNothing();
        }
        return false;
    }

    public boolean passesWorkingFiles() {
        return this.showFiles && (this.fileStatFilt == null || this.fileStatFilt.passesWorking());
    }

    public boolean passesWorkingRecords() {
        return this.showRecords && (this.recStatFilt == null || this.recStatFilt.passesWorking());
    }

    public boolean passesWorkingTemplates() {
        return this.showTemplates && (this.tempStatFilt == null || this.tempStatFilt.passesWorking());
    }

    /**
     * Reuses an existing date filter, updating its type and date, instead of replacing it.
     */
    public void setDateFilter(int type, VDate date) {
        if (this.dateFilt == null) {
            this.dateFilt = new DateFilter(type, date);
        } else {
            this.dateFilt.setType(type);
            this.dateFilt.setDate(date);
        }
    }

    public BobAttr toPrefAttr() {
        return toRequestAttr();
    }

    /**
     * Each shown type gets one entry, and hidden types are left out, which the dictionary
     * constructor reads back as hidden. STATE is written only when a state filter actually limits
     * states. The same CREATE_TIME value goes under every shown type. With only files shown and no
     * filters the result is {FILE: {}}. Its size is the number of shown types, 0 to 4, and
     * hashCode uses that size.
     */
    public DictAttr toRequestAttr() {
        BobAttr dateList = null;
        if (this.dateFilt != null) {
            dateList = this.dateFilt.toPrefAttr();
        }
        DictAttr dict = new DictAttr();
        if (this.showTemplates) {
            DictAttr tdict = new DictAttr();
            if (this.tempStatFilt != null && !this.tempStatFilt.passesEverything()) {
                tdict.put(BobStrings.STATE, this.tempStatFilt.toPrefAttr());
            }
            if (dateList != null) {
                tdict.put(BobStrings.CREATE_TIME, dateList);
            }
            dict.put(BobStrings.TEMPLATE, tdict);
        }
        if (this.showRecords) {
            DictAttr rdict = new DictAttr();
            if (this.recStatFilt != null && !this.recStatFilt.passesEverything()) {
                rdict.put(BobStrings.STATE, this.recStatFilt.toPrefAttr());
            }
            if (dateList != null) {
                rdict.put(BobStrings.CREATE_TIME, dateList);
            }
            dict.put(BobStrings.RECORD, rdict);
        }
        if (this.showFiles) {
            DictAttr fdict = new DictAttr();
            if (this.fileStatFilt != null && !this.fileStatFilt.passesEverything()) {
                fdict.put(BobStrings.STATE, this.fileStatFilt.toPrefAttr());
            }
            if (dateList != null) {
                fdict.put(BobStrings.CREATE_TIME, dateList);
            }
            dict.put(BobStrings.FILE, fdict);
        }
        if (this.showTasks) {
            DictAttr tdict = new DictAttr();
            if (dateList != null) {
                tdict.put(BobStrings.CREATE_TIME, dateList);
            }
            dict.put(BobStrings.TASK, tdict);
        }
        return dict;
    }

    public String toString() {
        return toPrefAttr().toString();
    }
}
