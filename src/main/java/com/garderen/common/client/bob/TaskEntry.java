/*
 * Holds one not-yet-stored task as a dictionary of attributes keyed by BobStrings constants.
 * Getters read from that dictionary and setters write back to it, with some reads turning a
 * missing value into an empty string. The TYPE entry marks a task as a people task or a program
 * task. Who a task belongs to comes from OWNER when it is set, and otherwise from WHO. setProgram
 * first registers the program through the connection and only then records it.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.NullEnumeration;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

/**
 * class TaskEntry
 * Represents a single bob task. There are multiple representations for Bob tasks,
 * each with a different implementation of the TaskObj interface.
 * This class is for unrealized tasks, that is, tasks which are not yet on disk.
 */
public final class TaskEntry implements TaskObj {

  // Constants
  private static final boolean debug = false;

  // Locals
  private BobConnection cxn;           // connection to server
  /**
   * All task state lives in this dictionary, and equals compares tasks by it.
   */
  public DictAttr       attrs;         // attributes

  // Constructors

  /**
   * ctor
   */
  public TaskEntry(BobConnection c) {
    cxn = c;
    attrs = new DictAttr();
  }

  public TaskEntry(BobConnection c, DictAttr dict) {
    cxn = c;
    attrs = new DictAttr(dict);
  }

  public TaskEntry(Task t) {
    // Takes the connection and attributes of an existing Task, then sets the description again
    // through setDescription.
    this(t.cxn, t.getAttrs());
    setDescription(t.getDescription());
  }

  // Instance methods

  public boolean canFinish() {
    // An entry that is not yet stored reports that it can neither start nor finish.
    return false;
  }
  public boolean canStart() {
    return false;
  }

  public boolean equals(Object o) {
    if (!(o instanceof TaskEntry)) {
      return false;
    }
    //-- compare types
    TaskEntry that = (TaskEntry) o;
    // Identity is checked first; otherwise two entries are equal when their attribute dictionaries
    // are equal.
    if (this == that) {
      return true;
    }
    return this.attrs.equals(that.attrs);
  }

  public String getDescription() {
    String str = attrs.getString(BobStrings.WHAT);
    if (str == null) {
      str = "";
    }
    return str;
  }

  public VDate getDueDate() {
    return attrs.getDate(BobStrings.SCHEDULED_TIME);
  }

  public VDate getEndDate() {
    return attrs.getDate(BobStrings.ENDED);
  }

  public String getExitCode() {
    // The exit code may be stored as an int or a string; an int 3 becomes "3", and a missing value
    // or any other type gives null.
    String retVal = null;
    BobAttr attr = attrs.get(BobStrings.EXIT_CODE);
    if (attr instanceof IntAttr) {
      retVal = String.valueOf(((IntAttr)attr).getValue());
    } else if (attr instanceof StringAttr) {
      retVal = ((StringAttr)attr).getValue();
    }    
    return retVal;
  }

  public final String getName() {
    return attrs.getString(BobStrings.NAME);
  }

  public String getOwner() {
    return attrs.getString(BobStrings.OWNER);
  }

  public String getPeople() {
    String retVal = null;
    // OWNER wins when set. Otherwise a missing or nil WHO gives "", a string is returned as is,
    // and any other value is treated as a list joined with ", ", so two names a and b give "a, b".
    if ((retVal = getOwner()) != null) {
      return retVal;
    }
    BobAttr whoAttr = attrs.get(BobStrings.WHO);
    if (whoAttr == null || whoAttr instanceof NilAttr) {
      retVal = "";
    } else  if (whoAttr instanceof StringAttr) {
      retVal = ((StringAttr)whoAttr).getValue();
    } else {
      retVal = ((ListAttr)whoAttr).toString(", ");
    }
    return retVal;
  }

  public StringList getPeopleList() {
    StringList list = new StringList();
    String owner = null;
    // Uses the same OWNER-first rule as getPeople, but a missing WHO or one of another type gives
    // an empty list instead of failing.
    if ((owner = getOwner()) != null) {
      list.add(owner);
      return list;
    }
    BobAttr whoAttr = attrs.get(BobStrings.WHO);
    if (whoAttr instanceof StringAttr) {
      list.add(((StringAttr)whoAttr).getValue());
    } else if (whoAttr instanceof ListAttr) {
      list = ((ListAttr)whoAttr).toStringList();
    }
    return list;
  }

  public String getPeopleOrProgram() {
    return (this.isProgram()) ? this.getProgram() : this.getPeople();
  }

  public String getProgram() {
    return attrs.getString(BobStrings.INVOCATION);
  }

  public VDate getStartDate() {
    return attrs.getDate(BobStrings.STARTED);
  }

  public String getState() {
    return attrs.getString(BobStrings.STATE);
  }

  public String getStderr() {
    String str = attrs.getString(BobStrings.STDERR);
    if (str == null) {
      str = "";
    }
    return str;
  }

  public String getStdout() {
    String str = attrs.getString(BobStrings.STDOUT);
    if (str == null) {
      str = "";
    }
    return str;
  }
  

  public final String getType() {
    return attrs.getString(BobStrings.TYPE);
  }

  public boolean isComplete() {
    String str = getState();
    return ((str != null) && (str.equals(BobStrings.COMPLETE)));
  }

  public boolean isLate() {
    return attrs.getBool(BobStrings.LATE);
  }

  public boolean isPeople() {
    String type = getType();
    // A missing or empty TYPE counts as a people task, while isProgram needs TYPE to equal PROGRAM
    // exactly.
    return ((type == null) || (type.length() == 0) || (type.equals(BobStrings.PEOPLE)));
  }

  public boolean isProgram() {
    String type = getType();
    return ((type != null) && (type.equals(BobStrings.PROGRAM)));
  }

  public boolean isRealized() {
    // A task counts as realized only once it has an OID.
    String id = attrs.getString(BobStrings.OID);
    return (id != null);
  }

  public boolean isScheduled() {
    String str = getState();
    return ((str != null) && (str.equals(BobStrings.SCHEDULED)));
  }

  public boolean isWorking() {
    String str = getState();
    return ((str != null) && (str.equals(BobStrings.WORKING)));
  }

  public Enumeration notes() {
    Enumeration notes;
    ListAttr list = attrs.getList(BobStrings.NOTES);
    // A missing NOTES list gives an empty enumeration, so callers can loop without a null check.
    if (list == null) {
      notes = new NullEnumeration();
    } else {
      notes = list.elements();
    }
    return notes;
  }

  public void setDescription(String str) {
    attrs.put(BobStrings.WHAT, str);
  }

  public void setDueDate(VDate date) {
    BobAttr attr;
    // A null date is stored as NilAttr.nil rather than removing the key.
    if (date == null) {
      attr = NilAttr.nil;
    } else {
      attr = date.toAttr();
    }
    attrs.put(BobStrings.SCHEDULED_TIME, attr);
  }

  public final void setName(String name) {
    attrs.put(BobStrings.NAME, name);
  }

  public void setPeople(String str) {
    // OWNER must be removed because getPeople and getPeopleList prefer it, and would otherwise
    // hide the new WHO value.
    attrs.remove(BobStrings.OWNER);
    attrs.put(BobStrings.WHO, new ListAttr(str));
    attrs.put(BobStrings.TYPE, BobStrings.PEOPLE);
  }

  public void setProgram(String str) throws BobException {
    // If addProgram throws BobException, neither INVOCATION nor TYPE is changed.
    cxn.getTKClass().addProgram(str);
    attrs.put(BobStrings.INVOCATION, str);
    attrs.put(BobStrings.TYPE,BobStrings.PROGRAM);
  }
}
