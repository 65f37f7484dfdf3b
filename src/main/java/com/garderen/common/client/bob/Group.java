package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;

import java.util.Enumeration;

/**
 * Group abstraction.
 */

public final class Group
extends URObject
{
  private static final boolean debug = false;

  /**
   * Constructor.
   * <br>Calls constructor Group(cxn, "", null).
   *
   * @param cxn server connection
   */
  public Group(BobConnection cxn)
  {
    // With an empty name, getVuidNameList returns an empty list without asking the server.
    this(cxn, "", null);
  }
  /**
   * Constructor with group name.
   * <br>Calls constructor Group(cxn, name, null).
   *
   * @param cxn server connection
   * @param name group name
   */
  public Group(BobConnection cxn, String name)
  {
    this(cxn, name, null);
  }

  /**
   * Constructor with dictionary attributes.
   *
   * @param cxn server connection
   * @param name group name
   * @param dict dictionary of attributes
   */
  public Group(BobConnection cxn, String name, DictAttr dict)
  {
    super(cxn, name);
    setInfo(dict);
  }

  /**
   * Remove all user IDs from the group.
   *
   * @exception BobException Communications I/O failure with the server
   */
  public void clearVuids()
  throws BobException
  {
    // The prior value is recorded before the change so that rollback() can restore it.
    putOldValue(BobStrings.VUIDS, getValue(BobStrings.VUIDS));
    putValue(BobStrings.VUIDS, new StringList());
  }

  /**
   * Commit local changes back to the server.
   *
   * @exception BobException Communications I/O failure with the server
   */
  public void commit()
  throws BobException
  {
    // A stored group with no pending changes skips the round trip. A new group is always sent,
    // even with no changes.
    if(isRealized() && !hasChanges())
    {
      return;
    }
    // The request is [operation, name, attributes]. The reply's element at index 2 carries the
    // result and is checked for ErrorAttr.
    ListAttr cmd = new ListAttr();
    if(isRealized())
    {
      cmd.add(BobStrings.AUTHN_MODIFY_GROUP);
    }
    else
    {
      cmd.add(BobStrings.AUTHN_ADD_GROUP);
    }
    cmd.add(getName());
    DictAttr dictOut = new DictAttr();
    String sDescription = (String)getValue(BobStrings.DESCRIPTION);
    if(sDescription != null)
    {
      dictOut.put(BobStrings.DESCRIPTION, sDescription);
    }
    // This may fetch members from the server. A null result leaves VUIDS out of the request
    // entirely.
    StringList vuidlist = getVuidNameList();
    if(vuidlist != null)
    {
      dictOut.put(BobStrings.VUIDS, vuidlist.toListAttr());
    }
    cmd.add(dictOut);
    ListAttr retcmd = cxn.sendRequest(cmd);
    BobAttr attr = retcmd.elementAt(2);
    if(attr instanceof ErrorAttr)
    {
      throw new BobException("commit " + getName() + ": ", (ErrorAttr)attr);
    }
    // This must run before setRealized(true). After that, isRealized() would be true and the group
    // would never be registered with the authn list.
    if(!isRealized())
    {
      cxn.getAuthn().addGroup(this);
    }
    // On a server error the exception above skips this, so pending old values survive and
    // rollback() still works.
    clearOldValues();
    setRealized(true);
    setReload(false);
  }

  /**
   * Delete the group.
   *
   * @exception BobException Communications I/O failure with the server
   */
  public void destroy()
  throws BobException
  {
    boolean destroyed = destroy(BobStrings.AUTHN_DEL_GROUP);
    if(destroyed)
    {
      cxn.getAuthn().removeGroup(this);
    }
  }

  /**
   * Get string description.
   *
   * @return the description of the group
   */
  public String getDescription()
  {
    return (String)getValue(BobStrings.DESCRIPTION);
  }

  /**
   * Get list of users.
   * <br>Loads the member list from the server when it has not been changed locally.
   *
   * @return list of user names, or null when the server's list of a stored group could not be had
   */
  public StringList getVuidNameList()
  {
    // The server list is fetched only when the members have no local change, so pending edits are
    // not overwritten. Every call in that state fetches again. A fetch failure is ignored.
    if(!hasOldValue(BobStrings.VUIDS))
    {
      String sName = getName();
      if(sName.length() == 0)
      {
        return (new StringList());
      }
      try
      {
        StringList users = cxn.getAuthn().getUsersForGroup(sName);
        putValue(BobStrings.VUIDS, users, false);
      }
      catch(BobException be) { }
    }
    StringList list = (StringList)getValue(BobStrings.VUIDS);
    if(list != null && list.size() > 0)
    {
      // A copy is returned, so caller edits do not touch the stored list.
      return (new StringList(list));
    }
    else
    {
      // Null only for a stored group with no list, e.g. after a failed fetch. A new group gets an
      // empty list.
      return ((list == null && isRealized()) ? null : new StringList());
    }
  }

  /**
   * Determine if a user is contained in the group.
   *
   * @param userName user name to locate in the group
   *
   * @return true if the user was a member of the group
   */
  public boolean hasUser(String userName)
  {
    StringList list = getVuidNameList();
    return (list != null && list.contains(userName));
  }

  /**
   * Throws out all pending changes since the last synchronization with the server.
   */
  public void rollback()
  {
    // Under auto-commit nothing is restored, and the old values are left in place.
    if(isAutoCommit())
    {
      return;
    }
    try
    {
      // Each field is restored only if it has a recorded old value. If a restore throws, the rest
      // are skipped, but the old values are still cleared below.
      if(hasOldValue(BobStrings.NAME))
      {
        putValue(BobStrings.NAME, getOldValue(BobStrings.NAME), false);
      }
      if(hasOldValue(BobStrings.DESCRIPTION))
      {
        putValue(BobStrings.DESCRIPTION, getOldValue(BobStrings.DESCRIPTION), false);
      }
      if(hasOldValue(BobStrings.VUIDS))
      {
        putValue(BobStrings.VUIDS, getOldValue(BobStrings.VUIDS), false);
      }
    }
    catch(BobException be) { }
    clearOldValues();
  }

  /**
   * Set the description.
   *
   * @param description string comment
   * @exception BobException Communications I/O failure with the server
   */
  public void setDescription(String description)
  throws BobException
  {
    putOldValue(BobStrings.DESCRIPTION, getValue(BobStrings.DESCRIPTION));
    if(description == null)
    {
      // Null is stored as "", so commit() sends an empty description rather than leaving it out.
      description = "";
    }
    putValue(BobStrings.DESCRIPTION, description);
  }

  /**
   * Set attributes from a loaded dictionary.
   *
   * @param dict dictionary to load from
   */
  protected void setInfo(DictAttr dict)
  {
    super.setInfo(dict);
    if(dict == null)
    {
      return;
    }
    try
    {
      String description = dict.getString(BobStrings.DESCRIPTION);
      if(description != null)
      {
        putValue(BobStrings.DESCRIPTION, description, false);
      }
      BobAttr attr = dict.get(BobStrings.VUIDS);
      // VUIDS may arrive as a list or as a single string. A single string becomes a one-member
      // list.
      if(attr instanceof ListAttr)
      {
        StringList vuidList = new StringList();
        ListAttr vuidAttrs = (ListAttr)attr;
        Enumeration elements = vuidAttrs.elements();
        while(elements.hasMoreElements())
        {
          StringAttr vuidAttr = (StringAttr)elements.nextElement();
          vuidList.add(vuidAttr.getValue());
        }
        putValue(BobStrings.VUIDS, vuidList, false);
      }
      else
      if(attr instanceof StringAttr)
      {
        StringList vuidList = new StringList();
        vuidList.add(((StringAttr)attr).getValue());
        putValue(BobStrings.VUIDS, vuidList, false);
      }
    }
    catch(BobException be) { }
  }

  /**
   * Set the list of user IDs belonging to this group.
   * @param list list of user IDs
   * @exception BobException Communications I/O failure with the server
   */
  public void setVuidNameList(StringList list)
  throws BobException
  {
    putOldValue(BobStrings.VUIDS, getValue(BobStrings.VUIDS));
    // Null and empty input both store a new empty list. A non-empty list is copied, so later
    // caller changes have no effect.
    if(list != null && list.size() > 0)
    {
      putValue(BobStrings.VUIDS, new StringList(list));
    }
    else
    {
      putValue(BobStrings.VUIDS, new StringList());
    }
  }

  /**
   * Resynchronize local information from the server.
   *
   * @exception BobException Communications I/O failure with the server
   */
  public void sync()
  throws BobException
  {
    sync(BobStrings.AUTHN_GET_GROUP_ENTRY, ErrorAttr.AUTH_UNKNOWN_GROUP);
  }
}
