package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;

/**
 * class TaskListFilter
 *
 * Think of this as a function which assigns either
 * true or false to every object in the world.
 * These objects could be Task objects or DictAttr objects.
 */
public final class TaskListFilter {

  // Constants
  private static final boolean debug = false;

  // If the filters referred to ListAttr objects instead of
  // UserFilter or ProjFilter objects, then everything in this
  // class would be much more generic.

  // Locals
  //    if a filter is null, then it passes anything
  private UserFilter userFilt = new UserFilter();
  private ProjFilter projFilt = null;

  // Constructors
  public TaskListFilter() {

  }

  /**
   * Create a TaskListFilter from a preference dictionary.
   * @param prefDict a preference dictionary created by toPrefAttr()
   */
  public TaskListFilter(DictAttr prefDict) {
    // this() leaves userFilt as a fresh UserFilter. A non-null dictionary then replaces it, with
    // null when WHO is absent, so that dictionary passes every user while the no-argument
    // constructor keeps a UserFilter.
    this();
    // A null dictionary keeps the no-argument defaults.
    if (prefDict != null) {
      BobAttr userAttr = prefDict.get(BobStrings.WHO);
      userFilt = (userAttr != null) ? new UserFilter(userAttr) : null;
      ListAttr propListAttr = prefDict.getList(BobStrings.PROJECT);
      projFilt = (propListAttr != null)
                     ? new ProjFilter(propListAttr) : null;
    }
  }

  // Instance methods

  public boolean equals(Object obj) {
    if (!(obj instanceof TaskListFilter)) {
      return false;
    }
    TaskListFilter that = (TaskListFilter) obj;
    if (this == that) {
      return true;
    }
    // Filters are equal when their preference forms are equal, so any state that toPrefAttr leaves
    // out is ignored. A null obj already fails the instanceof test.
    return this.toPrefAttr().equals(that.toPrefAttr());
  }

  public ProjFilter getProjFilter() {
    return projFilt;
  }

  public UserFilter getUserFilter() {
    return userFilt;
  }

  /**
   * Returns true if, when attrs are used as modified attributes with any task,
   * that task may change in such a way that its next state (either the
   * visible state or the hidden state) is unknown, so we will need to
   * refetch the entire task (to find out).
   * @param changes DictAttr containing the new changes
   * @return true if the user or project filter intersects the changes
   */
  public boolean intersects(DictAttr changes) {
    // Either filter alone is enough to force a refetch. With both filters null nothing intersects,
    // so no refetch is needed.
    if (userFilt != null) {      // match according to user
      if (userFilt.intersects(changes)) {
        return true;
      }
    }
    if (projFilt != null) {      // match according to project
      if (projFilt.intersects(changes)) {
        return true;
      }
    }
    return false;                // no intersection
  }

  /**
   * Returns true iff this filter passes everything, that is,
   * anything that matches this filter matches everything.
   * If no filter options are selected, then no matter what the task is,
   * its variables match the filter options, so this filter passes everything.
   */
  public boolean passesEverything() {
    return ((userFilt == null) && (projFilt == null));
  }

  /** Returns true iff this filter passes nothing, that is,
   * it is impossible for anything to match this filter.
   * If any blank user OR blank project name is included in the filter,
   * then there are no tasks which can possibly match the filter.
   */
  public boolean passesNothing() {
    // One filter that passes nothing is enough, because taskPasses requires every non-null filter
    // to pass.
    if (userFilt != null) {
      if (userFilt.passesNothing()) {
        return true;
      }
    }
    if (projFilt != null) {
      if (projFilt.passesNothing()) {
        return true;
      }
    }
    return false;
  }

  /**
   * "All" stands for a null project filter, which passes any project.
   */
  public String projectNames(BobConnection cxn) {
    return (projFilt == null)
             ? "All"
             : projFilt.projectNames(cxn);
  }

  public void setProjFilter(ProjFilter f) {
    projFilt = f;
  }

  public void setUserFilter(UserFilter f) {
    userFilt = f;
  }

  public boolean taskPasses(BobConnection cxn, Task t) {
    return (taskPasses(cxn, t.getAttrs()));
  }

  /**
   * Returns true iff the attributes attrs of a task match this filter.
   * @param cxn server connection
   * @param taskAttrs the task attributes.
   * @return true iff this filter passes the task, that is, all of the
   *    filter options are matched by the task variables.
   */
  public boolean taskPasses(BobConnection cxn, DictAttr  taskAttrs) {
    // Recurring tasks are rejected before either filter runs, so even a filter that passes
    // everything rejects them.
    if (taskAttrs.getBool(BobStrings.RECURRING)) {
      // don't show recurring entries
      return false;
    }
    if (userFilt != null) {      // match according to user
      if (!userFilt.taskPasses(cxn, taskAttrs)) {
        return false;
      }
    }
    if (projFilt != null) {      // match according to project
      if (!projFilt.objectPasses(cxn, taskAttrs)) {
        return false;
      }
    }
    return true;
  }

  public boolean taskPasses(BobConnection cxn, String oid)
  throws BobException {
    // Only these keys are fetched, so any attribute a filter reads must be listed here or it will
    // be absent from the attributes.
    StringList keyList = new StringList();
    keyList.add(BobStrings.RECURRING);
    keyList.add(BobStrings.WHO);
    keyList.add(BobStrings.OWNER);
    keyList.add(BobStrings.PROJECT);
    try {
      return taskPasses(cxn, cxn.getAttrs(oid, keyList));
    } catch (BobException e) {
      // A task that no longer exists simply fails the filter. Every other error propagates.
      if (e.code == ErrorAttr.BOB_NOOBJ) {
        return false;
      }
      throw e;
    }
  }

  public BobAttr toPrefAttr() {
    DictAttr info = new DictAttr();
    // Only non-null filters are stored, so a missing key reads back as a null filter. With both
    // null the result is an empty dictionary, which rebuilds a filter that passes everything.
    if (userFilt != null) {
      info.put(BobStrings.WHO, userFilt.toPrefAttr());
    }
    if (projFilt != null) {
      info.put(BobStrings.PROJECT, projFilt.toPrefAttr());
    }
    return info;
  }

  public DictAttr toRequestAttr(BobConnection cxn) {
    DictAttr info = new DictAttr();
    if (userFilt != null) {
      info.put(BobStrings.WHO, userFilt.toRequestAttr(cxn));
    }
    if (projFilt != null) {
      info.put(BobStrings.PROJECT, projFilt.toRequestAttr(cxn));
    }
    return info;
  }

  public String toString() {
    return toPrefAttr().toString();
  }

  public String userNames(BobConnection cxn) {
    return (userFilt == null)
             ? "All"
             : userFilt.userNames(cxn);
  }
}
