package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DateAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ExpAttr;
import com.garderen.common.client.util.FloatAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Named;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.NullEnumeration;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.StringUtil;
import com.garderen.common.client.util.VDate;
import com.garderen.common.client.util.Watchable;
import com.garderen.common.client.util.Watcher;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This abstract class defines the behavior of objects that exist in the BOB.
 * <P>
 * All BobObject classes take these arguments on their constructors:
 * <PRE>
 *   (BobConnection cxn)         Creates a new instance of the object.
 *   (BobConnection cxn, String  Refers to an existing object.
 *        oid)
 *   (BobConnection cxn,         Refers to an existing object, pre-loading some
 *        String oid,            attributes.
 *        DictAttr initial)
 * </PRE>
 * <P>
 * The attributes can be obtained via getAttr(), getBool(), getDict(),
 * getInt(), getList(), getDate() and getString().
 * <P>
 * These objects can be created, modified and destroyed immediately or held for
 * multiple, logical changes.   The sequence for multiple, logical changes is
 * startTransaction(), multiple setAttr*(), then sendTransaction().  It may
 * optionally be abandoned with cancelTransaction() instead of
 * sendTransaction().
 * <P>
 * Attributes are automatically loaded from the BOB as necessary and are kept
 * up-to-date and consistent between instances.
 */
public abstract class BobObject extends Watchable implements Named, IBobObject
{
  private static final boolean debug = false;
  private static final boolean debug2 = false;
  private static final boolean enableStale = true;
  private static final boolean enableAttrRules = true;

  /**
   * The attributes that this object owns or is currently maintaining
   */
  private DictAttr attrs;

  /**
   * The OID of the object in the BOB.  This field is null for a newly created
   * instance and set when the object is first sent to the BOB.
   *  @see #isValid
   *  @see #setId
   */
  private String id;

  /**
   * The list of summary attributes that are kept synchronous between all
   * instances for this class.  They are loaded upon creation of an instance.
   */
  private StringList summaryAttrs;

  /**
   * The list of detail attributes that are kept synchronous between all
   * instances for this class.
   */
  private StringList detailAttrs;

  /**
   * The map of currently loaded details and the numbers of listeners, so we
   * can unload them when everyone loses interest.
   */
  private DictAttr detailsDict;

  /**
   * True if we believe we know the lock state.  Cleared whenever a lock
   * operation is sent to the BOB.
   */
  private boolean lockKnown;

  /**
   * True when changes to this object are sent to the BOB immediately rather
   * than held for a logical update sequence.
   *  @see #commit
   *  @see #rollback
   *  @see #startTransaction()
   */
  private boolean autoCommit = false;

  /**
   * Defer operations (other than appendAttr for notes) for logical batches.
   *  @see #sendTransaction
   */
  private boolean deferred = false;

  /**
   * The dictionary of attributes to be sent to the BOB when sendTransaction()
   * is called.  Access to this dictionary is synchronized on
   * <CODE>synchroObj</CODE>.
   */
  private DictAttr deferAttrs;

  /**
   * The dictionary of values of attributes for this object which should be
   * rolled back if the transaction is canceled.
   */
  private DictAttr rollbackAttrs;

  /**
   * Remembers if this object has been deleted.
   */
  private boolean deleted;

  /**
   * The BOB connection for this object.
   */
  protected BobConnection cxn;

  /**
   * Remembers whether this is a copy.
   */
  private boolean isCopy;

  /**
   * The synchronization object use to synchronize access to the attrs.
   */
  private Object synchroObj = new Object();

  /**
   * True when this object is known to be stale.
   */
  private boolean stale = false;

  /**
   * Creates a new instance of the object.
   *  @param cx the connection on which this object is to be hosted.
   */
  public BobObject(BobConnection cx)
  {
    this(cx, null, null);
  }

  /**
   * Refers to an existing object.
   *  @param cx the connection on which this object is to be hosted.
   *  @param objId the OID in the BOB of the object to be instanced.
   */
  public BobObject(BobConnection cx, String objId)
  {
    this(cx, objId, null);
  }

  /**
   * Refers to an existing object, pre-loading some attributes.
   *  @param cx the connection on which this object is to be hosted.
   *  @param objId the OID in the BOB of the object to be instanced.
   *  @param initial a dictionary containing associated attributes to be
   *                 pre-loaded.
   */
  public BobObject(BobConnection cx, String objId, DictAttr initial)
  {
    cxn = cx;
    id = objId;
    summaryAttrs = getSummaryAttrList();
    detailAttrs = getDetailAttrList();
    attrs = new DictAttr();
    deferAttrs = new DictAttr();
    rollbackAttrs = new DictAttr();

    // Objects without transactions are always auto-commit. All others start with an open
    // transaction, so setters are deferred until commit().
    if(!allowsTransactions())
    {
      autoCommit = true;
    }
    if(!autoCommit)
    {
      startTransaction();
    }

    // Only summary attributes and mod_count are taken from initial. Any other keys are ignored.
    if(initial != null)
    {
      // copy initial attrs but only summary attrs and mod_count
      Enumeration keys = initial.keys();
      while(keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        if(summaryAttrs.contains(key) || key.equals(BobStrings.MOD_COUNT))
        {
          attrs.put(key, initial.get(key));
        }
      }
    }
    else if(isRealized() && summaryAttrs.size() > 0)
    {
      // get the summary attributes
      try
      {
        attrs.put(cx.getAttrs(objId, summaryAttrs));
      }
      catch(BobException ex)
      {
        // Any failure other than a missing object is swallowed, and the summary is then loaded on
        // first read.
        if(ex.code == ErrorAttr.BOB_NOOBJ)
        {
          setDeleted();
        }
      }
    }

    // Only realized instances are registered with the connection. Unrealized ones register in
    // setId once created.
    if(isRealized())
    {
      cx.registerInstance(this);
    }
  }

  /**
   * Adds a note for this object.  If the object is not yet realized, the note
   * is held with the local "notes" attribute and added once the object is
   * realized.
   *  @param note the note text
   */
  public void addNote(String note) throws BobException
  {
    DictAttr noteDict = new DictAttr();
    noteDict.add(BobStrings.WHO, cxn.getMyVuid());
    noteDict.add(BobStrings.WHAT, note);
    // The note time is local time plus the connection clock skew. For example, 1,000,000 ms local
    // plus a 2,000 ms skew gives 1,002,000.
    noteDict.add(BobStrings.WHEN,
      new VDate(cxn.getClockSkew() + System.currentTimeMillis()));

    // Before realization the note is held in the local notes list and reaches the BOB through
    // realize(). It is never deferred.
    if(!isRealized())
    {
      ListAttr notes;
      synchronized(synchroObj)
      {
        notes = attrs.getList(BobStrings.NOTES);
      }
      if(notes == null)
      {
        notes = new ListAttr();
      }
      else
      {
        notes = new ListAttr(notes);
      }
      notes.add(noteDict);
      DictAttr changes = new DictAttr();
      changes.put(BobStrings.NOTES, notes);
      cxn.objectChanged(this, changes, cxn.getSessionId());
    }
    else
    {
      try
      {
        // Once realized, the note is appended at once, even inside an open transaction.
        cxn.appendAttrX(id, BobStrings.NOTES, noteDict, modCount());
      }
      catch(BobException ex)
      {
        if(ex.code == ErrorAttr.BOB_NOOBJ)
        {
          setDeleted();
        }
        throw ex;
      }
    }
  }

  /**
   * Indicates whether this object supports deferred transactions.
   * Default behavior is to return true.
   *  @return true if transactions are supported
   */
  public boolean allowsTransactions()
  {
    return true;
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P>
   * Intended for <CODE>com.garderen.common.client</CODE> use only. Not for use
   * by developers.
   */
  protected boolean attrChanged(String key, BobAttr val, int eventId)
  {
    return key.equals(BobStrings.NAME) || key.equals(BobStrings.OID)
      || summaryAttrs.contains(key) || detailAttrs.contains(key)
      || isLoadedDetail(key);
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P>
   * Intended for <CODE>com.garderen.common.client</CODE> use only. Not for use
   * by developers.
   */
  protected boolean attrsChanged(DictAttr dict, int eventId)
  {
    return attrsChanged(dict, true, eventId);
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P>
   * Intended for <CODE>com.garderen.common.client</CODE> use only. Not for use
   * by developers.
   */
  protected boolean attrsChanged(DictAttr dict, boolean notify, int eventId)
  {
    // attrs is null only during construction. The change is reported as interesting without being
    // applied.
    if(attrs == null)
    {
      return true; // not initialized yet
    }
    if(stale)
    {
      return false; // nothing we can do
    }
    // Any change from another session that arrives while this realized object holds pending
    // deferred changes marks the object stale. From then on every update is dropped and setters
    // throw until sync() clears the flag.
    if(eventId != cxn.getSessionId()
      && allowsTransactions() && isRealized() && changed())
    {
      cxn.trace(getID()+" has gone stale...");
      stale = true;
      return false;
    }
    boolean interesting = false;
    DictAttr changes = new DictAttr();
    Enumeration keys = dict.keys();
    synchronized(synchroObj)
    {
      while(keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        BobAttr val = dict.get(key);
        // An unrealized object caches every key. A realized one caches only summary attributes and
        // loaded details.
        if(!isRealized() || isLoadedDetail(key) || summaryAttrs.contains(key))
        {
          // Lock attributes reported for our own session are never cached. Each lock operation
          // clears lockKnown first, so the next lock getter fetches them again from the BOB.
          if(eventId == cxn.getSessionId() && (key.equals(BobStrings.LOCKED_BY)
            || key.equals(BobStrings.LOCK_DEPTH)
            || key.equals(BobStrings.LOCK_TIME)
            || key.equals(BobStrings.LOCK_SESSION)
            || key.equals(BobStrings.LOCK_PERSISTENT)))
          {
            continue; // lock changes from our own session are ignored
          }
          BobAttr oldVal = attrs.get(key);
          // The cache is updated for any differing value, but observers hear only of keys that
          // attrChanged accepts.
          if(oldVal == null || !oldVal.equals(val))
          {
            attrs.put(key, val);
            if(attrChanged(key, val, eventId))
            {
              interesting = true;
              cxn.trace(id+"."+key+" changed to: "+val);
              if(notify)
              {
                changes.put(key, val);
              }
            }
          }
        }
        else if(key.equals(BobStrings.MOD_COUNT))
        {
          // mod_count is cached even when it is not a summary attribute, since every send to the
          // BOB uses it.
          attrs.put(key, val); // mod_count is always cached
        }
        else if(key.equals(BobStrings.FILE_BITS_CHANGED))
        {
          // the file content of the object has changed
          interesting = true;
        }
      }
    }
    if(notify && interesting)
    {
      notifyObservers(changes);
    }
    return interesting;
  }

  /**
   * Indicates whether the user has authorization to delete the item in the
   * BOB.  See
   * {@link #authToDelete(String userName)} for a
   * parameterized version.
   *  @return the result of canDelete()
   *  @see #canDelete()
   *  @see #destroy()
   */

  public boolean authToDelete()
  {
    return canDelete();
  }

  /**
   * Indicates whether a specified user has authorization to delete the item.
   * If the user is empty or is the current user, the result of
   * {@link #authToDelete()} is returned.  The root project may never be
   * deleted this way.
   *
   * @param vuid
   *          the login name of the user the authorization is being checked for
   *  @return true
   *            if the user is authorized to delete the object and also
   *            returned for newly-created objects.
   *          false
   *            if the user is not authorized to perform the operation.
   *  @see #authToPerform
   */
  public boolean authToDelete(String vuid)
  {
    boolean canDel;
    // If the check is for the current user, use the local test
    if((null == vuid) || (0 == vuid.length()))
    {
      canDel = true;
    }
    else
    {
      String myVuid = cxn.getMyVuid();
      canDel = (null == myVuid) ? true : myVuid.equals(vuid);
    }
    if(canDel)
    {
      return authToDelete();
    } // otherwise fall through
    // the root project may not be deleted
    if(this instanceof Project)
    {
      try
      {
        Project p = cxn.getRootProject();
        String rootId = (null == p) ? null : p.getID();
        // reject deletion of root
        if(null == rootId || rootId.equals(id))
        {
          return false;
        }
      }
      catch(BobException ex)
      {
        // the root project cannot be checked; refuse the deletion
        return false;
      }
    }
    // get the action
    String cmd = null;
    if(this instanceof Project)
    {
      cmd = "prdel";
    }
    else if(this instanceof Task)
    {
      cmd = "tkdel";
    }
    else if(this instanceof Content)
    {
      cmd = "cidel";
    }
    else
    {
      return false;
    }
    // An object not created yet may be deleted
    if(!isRealized())
    {
      return true;
    }
    // We are a realized object, ask the server
    DictAttr param = new DictAttr();
    return authToPerform(cmd, vuid, this.id, null, null, param);
  }

  /**
   * Indicates whether the user has authorization to name a version.  Returns
   * false by default.
   *  @return true
   *            if the user is authorized to name a version.
   *          false
   *            otherwise.
   *  @see #authToPerform
   *  @see #authToRestoreVersion
   */
  public boolean authToNameVersion()
  {
    return false;
  }

  /**
   * Indicates whether a specified user has authorization to perform the
   * indicated action.
   *
   *  @param cmd        the command to be performed
   *  @param vuid       the name of the user being verified for authorization
   *  @param oid        the object ID of the object on which the indicated
   *                    command will be executed
   *  @param projectoid the project object ID of the project under which the
   *                    command will be executed
   *  @param objType    the object type of the object on which the indicated
   *                    command will be executed
   *  @param extraAttrs extra attributes passed with the request
   *  @return true
   *            if the user is authorized to perform the requested operation.
   *          false
   *            if the user is not authorized or the request failed.
   */
  public boolean authToPerform(
    String cmd, String vuid, String oid,
    String projectoid, String objType, DictAttr extraAttrs)
  {
    // extraAttrs must not be null. The caller's dictionary is copied, so the added keys do not
    // reach it.
    DictAttr optArgs = (DictAttr) extraAttrs.deepCopy();
    if(vuid != null)
    {
      optArgs.put("vuid", vuid);
    }
    if(oid != null)
    {
      optArgs.put(BobStrings.OID, oid);
    }
    if(projectoid != null)
    {
      optArgs.put(BobStrings.PROJECT, projectoid);
    }
    if(objType != null)
    {
      optArgs.put(BobStrings.TYPE, objType);
    }
    // make request
    ListAttr request = new ListAttr();
    request.add(BobStrings.AUTHN_IS_AUTHZD_TO);
    request.add(cmd);
    request.add(optArgs);
    ListAttr response;
    try
    {
      response = cxn.sendRequest(request);
      // an error response has an ErrorAttr as its third element
      BobAttr respAttr = response.elementAt(2);
      if(respAttr instanceof ErrorAttr)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch(BobException e)
    {
      // Any failure to reach the server counts as denied.
      return false;
    }
  }

  /**
   * Indicates whether the user has authorization to remove the existing
   * version name.  Returns false by default.
   *
   *  @return true
   *            if the user is authorized to remove a version name.
   *          false
   *            otherwise.
   *  @see #authToPerform
   *  @see #authToNameVersion
   */
  public boolean authToRemoveVersionName()
  {
    // The current object is not versionable
    return false;
  }

  /**
   * Indicates whether the user has authorization to restore a version.
   * Returns false by default.
   *
   *  @return true
   *            if the user is authorized to restore a version.
   *          false
   *            otherwise.
   *  @see #authToPerform
   *  @see #authToNameVersion
   */
  public boolean authToRestoreVersion()
  {
    // The current object is not versionable
    return false;
  }

  /**
   * Indicates whether the current user has authorization to set the indicated
   * attribute.
   *  @param attrName the name of the attribute whose permissions are checked.
   *  @see #authToSetAttr(String, String)
   */
  public boolean authToSetAttr(String attrName)
  {
    String myVuid = cxn.getMyVuid();
    return authToSetAttr(myVuid, attrName);
  }

  /**
   * Indicates whether a specified user has authorization to set the indicated
   * attribute.
   *  @param userName
   *                the login name of the user the authorization is being
   *                checked for
   *  @param attrName
   *            the name of the attribute whose permissions are being checked.
   *  @return true
   *            if the user is authorized to set the attribute and also
   *            returned for newly-created objects.
   *          false
   *            if the user is not authorized or an argument is empty.
   * @see #authToPerform
   */
  public boolean authToSetAttr(String userName, String attrName)
  {
    // Check inputs
    if((userName == null) || (userName.length() == 0) || (attrName == null)
      || (attrName.length() == 0))
    {
      return false;
    }
    // get the action
    String cmd = null;
    if(this instanceof Project)
    {
      cmd = "prmod";
    }
    else if(this instanceof Task)
    {
      cmd = "tkmod";
    }
    else if(this instanceof Content)
    {
      cmd = "cimod";
    }
    else
    {
      return false;
    }
    // An object not created yet may be modified
    if(!isRealized())
    {
      return true;
    }
    // We are a realized object, ask the server
    DictAttr attrs = new DictAttr();
    // The attribute goes in with an empty value, so only its name is sent for the check.
    attrs.put(attrName, "");
    return authToPerform(cmd, userName, this.id, null, null, attrs);
  }

  /**
   * Indicates whether the object implements copy operations.
   *  @return true
   *            if this object does support copy operations.
   *          false
   *            otherwise
   *  @see #copy()
   */
  public boolean canCopy()
  {
    return true;
  }

  /**
   * Indicates whether the user can delete the object.
   *  @return the result of isOwnerOrCreator()
   *  @see #destroy()
   *  @see #authToDelete()
   */
  public boolean canDelete()
  {
    return isOwnerOrCreator();
  }

  /**
   * Indicates whether the object can go "stale".  Returns false by default.
   * @return true
   *           if the object can be considered stale.
   *         false
   *           otherwise.
   */
  public boolean canExpire()
  {
    return false;
  }

  /**
   * Indicates whether the user can mark this task as "finished".  Returns
   * false by default.
   */
  public boolean canFinish() throws BobException
  {
    return false;
  }

  /**
   * Indicates whether the user can launch this object.  Returns false by
   * default.
   */
  public boolean canLaunch()
  {
    return false;
  }

  /**
   * Indicates whether the object can be modified by the user.
   * @return the result of isOwnerOrCreator()
   */
  public boolean canModify()
  {
    return isOwnerOrCreator();
  }

  /**
   * Indicates whether the item is moveable.  By default, the object believes
   * what it is told by a call to canDelete.
   *  @see #canDelete()
   */
  public boolean canMove()
  {
    return canDelete();
  }

  /**
   * Indicates whether the user can reassign this task.  Returns false by
   * default.
   *  @see #canLaunch()
   *  @see #canStart()
   *  @see #canFinish()
   *  @see #canReset()
   */
  public boolean canReassign() throws BobException
  {
    return false;
  }

  /**
   * Indicates whether the user can reset this task.  Returns false by
   * default.
   *  @see #canLaunch()
   *  @see #canFinish()
   *  @see #canReassign()
   *  @see #canStart()
   */
  public boolean canReset() throws BobException
  {
    return false;
  }

  /**
   * Indicates whether the user can mark this task as "started".  Returns
   * false by default.
   * @see #canLaunch()
   * @see #canFinish()
   * @see #canReassign()
   * @see #canReset()
   */
  public boolean canStart() throws BobException
  {
    return false;
  }

  /*
   * Cancels the logical update sequence.  This method is the converse
   * to sendTransaction().  All attrs locally modified since the
   * startTransaction() will be restored to their previous values.  The
   * deferAttrs and rollbackAttrs are also thrown away.
   *
   *  @see #commit()
   *  @see #sendTransaction()
   *  @see #rollback()
   *  @see #startTransaction()
   */
  protected void cancelTransaction()
  {
    synchronized(synchroObj)
    {
      deferred = false;
      deferAttrs = new DictAttr();
      // Rollback values overwrite the cache, including nil placeholders for attributes that had no
      // cached value. The transaction is not restarted here; rollback() and sync() do that
      // themselves.
      attrs.put(rollbackAttrs);
      rollbackAttrs = new DictAttr();
    }
  }

  protected boolean changed()
  {
    // Only a transaction holding at least one deferred value counts as changed.
    return deferred && deferAttrs.size() > 0;
  }

  /**
   * Indicates whether this object carries a persistent lock held by the
   * current user outside of any session.
   *  @return true
   *              if such a lock is held.
   *          false
   *              otherwise.
   */
  private boolean checkOurPersistentLock()
  {
    boolean locked = false;
    if(getLockPersistent())
    {
      IntAttr sess = getLockSession();
      VDate lockTime = getLockDate();
      String who = getLockedBy();
      // The lock counts as ours only if it is persistent, has a lock time, has no session, and is
      // held by our user id.
      if(sess == null && lockTime != null && who != null
        && who.equals(cxn.getMyVuid()))
      {
        locked = true;
      }
    }
    return locked;
  }

  private void clearAttrs()
  {
    synchronized(synchroObj)
    {
      attrs = new DictAttr();
      deferAttrs = new DictAttr();
      rollbackAttrs = new DictAttr();
      detailsDict = null;
    }
  }

  /**
   * Commits the logical update sequence.  This method ends the current
   * transaction and, unless auto-commit is on, starts a new one.
   *  @see #sendTransaction()
   *  @see #cancelTransaction()
   *  @see #rollback()
   *  @see #startTransaction()
   */
  public void commit() throws BobException
  {
    if(stale)
    {
      throw new BobException(
        ErrorAttr.API_STALE_OBJECT,
        "Stale object: "+getID());
    }
    cxn.trace("start commit on "+getID());
    cxn.blockNotifications(true);
    try
    {
      // If this throws, the finally block still unblocks notifications, and the still-open
      // transaction keeps its changes.
      endTransaction();
      if(!autoCommit)
      {
        startTransaction();
      }
    }
    finally
    {
      cxn.blockNotifications(false);
      cxn.trace("end commit on "+getID());
    }
  }

  /**
   * Copies the object.  By default this returns the object itself.
   *   @return the copy.
   */
  public BobObject copy() throws BobException
  {
    return this;
  }

  /**
   * Copies the attribute to local memory.  This method is used for copying
   * state between local instances.
   *  @param key the name of the attribute to be copied.
   *  @param base the BobObject from which to copy the attribute
   */
  public void copyAttr(String key, BobObject base)
  {
    synchronized(synchroObj)
    {
      // Only this object's synchroObj is held while base.attrs is read. A value missing in base is
      // removed here.
      BobAttr val = base.attrs.get(key);
      if(val == null)
      {
        attrs.remove(key);
      }
      else
      {
        // The value is stored through deepCopy().
        attrs.put(key, val.deepCopy());
      }
    }
  }

  /* Creates the object in the BOB with the specified dictionary of attributes
   * and returns the attributes sent back by the server, including the OID.
   */
  protected DictAttr createObj(
    String className, DictAttr attrs)
    throws BobException
  {
    return cxn.createObj(className, attrs);
  }

  /**
   * Destroys the object.  Non-realized objects are simply marked deleted.
   *  @see #canDelete()
   *  @see #authToDelete()
   */
  public void destroy() throws BobException
  {
    if(!isRealized())
    {
      // An unrealized object never reaches the BOB. It is only flagged as deleted.
      setDeleted();
    }
    else
    {
      cxn.deleteObj(this);
    }
  }

  /**
   * Disposes the object.  Does nothing by default; sub-classes may release
   * their resources here.
   */
  public void dispose()
  {
  }

  private boolean doDeferred(String key, BobAttr val)
  {
    if(deferred)
    {
      // The rollback value must be taken before the deferred value goes into the cache. Only the
      // value from before the first change in the transaction is kept.
      doRollback(key, val);
      synchronized(synchroObj)
      {
        if(!rollbackAttrs.containsKey(key))
        {
          // If nothing was cached, nil is recorded, so cancelTransaction resets the attribute to
          // nil instead of leaving the new value in place.
          rollbackAttrs.add(key, NilAttr.nil);  // nothing was cached: rollback restores nil
        }
        deferAttrs.add(key, val);
      }
    }
    return deferred;
  }

  private void doNotify(String key, BobAttr val, boolean notify)
  {
    if(notify)
    {
      DictAttr changes = new DictAttr();
      changes.put(key, val);
      cxn.objectChanged(this, changes, cxn.getSessionId());
    }
    else
    {
      // With notify the change goes through cxn.objectChanged instead of the cache directly.
      synchronized(synchroObj)
      {
        // Without notify the value goes straight into the cache. No observer runs, and no rollback
        // value is taken.
        attrs.put(key, val);
      }
    }
  }

  private void doRollback(String key, BobAttr val)
  {
    if(deferred)
    {
      synchronized(synchroObj)
      {
        BobAttr curVal = attrs.get(key);
        if(curVal != null)
        {
          BobAttr oldVal = rollbackAttrs.get(key);
          if(oldVal == null)
          {
            rollbackAttrs.add(key, curVal);
          }
        }
      }
    }
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P> Intended for
   * <CODE>com.garderen.common.client</CODE> use only. Not for use by
   * developers.
   */
  protected void endTransaction() throws BobException
  {
    sendTransaction();
    // deferred is cleared only when the send succeeds. After a failure the transaction stays open
    // with its pending changes.
    deferred = false;
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P> Intended for
   * <CODE>com.garderen.common.client</CODE> use only. Not for use by
   * developers.
   */
  public boolean equals(Object other)
  {
    if(!(other instanceof BobObject))
    {
      return false;
    }
    BobObject o = (BobObject) other;
    if(this == o)
    {
      return true;
    }
    // Two different instances are equal whenever their cached attribute snapshots are equal,
    // regardless of id.
    return getAttrs().equals(o.getAttrs());
  }

  /**
   * Flushes the details specified.  Flushing a detail reduces the number of
   * listeners to that detail by one.  Details not previously loaded are
   * ignored.  If an attribute were previously added twice, it would be removed
   * from the on-demand loaded attribute set only if it were removed twice.
   * The summary attributes cannot be flushed.
   *  @param details the list of detail attributes to be flushed
   *  @see #loadDetails
   */
  public void flushDetails(StringList details) throws BobException
  {
    cxn.trace(id+".flushDetails: "+details);
    // With nothing ever loaded there is nothing to flush. Summary attributes are always skipped
    // below.
    if(detailsDict == null)
    {
      return;
    }
    StringList newDetailKeyList = new StringList();
    Enumeration keys = details.elements();
    while(keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      if(!summaryAttrs.contains(key))
      {
        synchronized(synchroObj)
        {
          IntAttr count = detailsDict.getInt(key);
          if(count != null)
          {
            // Counts work per load. A detail loaded twice has count 2, stays loaded after one
            // flush, and is dropped at the second.
            int newValue = count.getValue() - 1;
            if(newValue <= 0)
            {
              newDetailKeyList.add(key);
              detailsDict.remove(key);
              attrs.remove(key);
            }
            else
            {
              count.setValue(newValue);
            }
          }
        }
      }
    }
    if(!isValid())
    {
      return;
    }
    // The server subscription is resent only when some detail actually dropped to zero. The list
    // sent is every detail still loaded, which may be empty.
    if(newDetailKeyList.size() > 0)
    {
      StringList detailKeyList;
      synchronized(synchroObj)
      {
        detailKeyList = detailsDict.keyList();
      }
      try
      {
        cxn.setNotifications(id, detailKeyList);
      }
      catch(BobException ex)
      {
        if(ex.code == ErrorAttr.BOB_NOOBJ)
        {
          setDeleted();
        }
        throw ex;
      }
    }
  }

  /**
   * Locks the object, forcing the lock.
   */
  public void forceLock() throws BobException
  {
    lock(true);
  }

  /**
   * This method first performs a "forceLock()" and then unlocks it.
   */
  public void forceUnlock() throws BobException
  {
    // The forced lock comes first, so the unlock runs on a lock this session holds.
    forceLock();
    unlock();
  }

  /**
   * Gets the attribute by name, loading it if necessary.  This method is for
   * <CODE>com.garderen.common.client</CODE> internal use only.
   *   @param key the name of the attribute to be gotten.
   *   @return the attribute, or null if it is not set.
   */
  protected BobAttr getAttr(String key)
  {
    BobAttr value = null;
    synchronized(synchroObj)
    {
      // Lookup order: the cache first; then unknown keys; then nothing for an invalid object; then
      // a detail load or a single fetch.
      if(attrs.containsKey(key))
      {
        value = attrs.get(key);
      }
      else if(!detailAttrs.contains(key) && !summaryAttrs.contains(key)
        && !isLoadedDetail(key))
      {
        // An attribute that is neither summary nor detail is cached as nil without asking the BOB,
        // so later reads also return null.
        attrs.put(key, NilAttr.nil);
        cxn.trace("Assuming null for unknown attr: "+id+"."+key);
      }
      else if(!isValid())
      {
        // no need to load attributes
      }
      else
      {
        cxn.trace("Getting uncached attr: "+id+"."+key);
        try
        {
          // Loading a detail here subscribes to it and adds one to its count. It stays loaded
          // until someone flushes it.
          if(detailAttrs.contains(key) && !isLoadedDetail(key))
          {
            loadDetail(key);
            value = attrs.get(key);
          }
          else
          {
            value = cxn.getAttr(id, key);
            // A null answer is not cached, so the next read asks the BOB again.
            if(value != null)
            {
              attrs.put(key, value);
            }
          }
        }
        catch(BobException ex)
        {
          if(ex.code == ErrorAttr.BOB_NOOBJ)
          {
            setDeleted();
          }
          // Any failure, not only a missing object, makes the read return null.
          value = null;
        }
      }
    }
    // Nil in the cache always reads as null to callers.
    if(value instanceof NilAttr)
    {
      value = null;
    }
    return value;
  }

  /**
   * Gets a copy of the attributes.  This method is for
   * <CODE>com.garderen.common.client</CODE> internal use only.
   *  @return the attributes.
   */
  protected DictAttr getAttrs()
  {
    synchronized(synchroObj)
    {
      // A new dictionary is returned, so callers can iterate it without holding synchroObj.
      return new DictAttr(attrs);
    }
  }

  /**
   * Gets the attributes and subscribes to notifications.  This method is for
   * <CODE>com.garderen.common.client</CODE> internal use only.
   *  @return the attributes.
   */
  protected DictAttr getAttrsAndSubscribe(
    StringList getList, StringList setList) throws BobException
  {
    try
    {
      return cxn.getAttrsAndSubscribe(id, getList, setList);
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      throw ex;
    }
  }
  /**
   * Returns the class name that can be passed to the BOB.
   *
   *  @return the class name
   */
  protected abstract String getBobClass();

  /**
   * Gets the attribute and casts it to a boolean value.  This method is for
   * <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key the name of the attribute to be gotten.
   *  @return the boolean value of the attribute, or false if the attribute was
   *          not set.
   */
  protected boolean getBool(String key)
  {
    BobAttr a = getAttr(key);
    return (a == null) ? false : a.toBool();
  }

  private DictAttr getChanges(DictAttr dict)
  {
    synchronized(synchroObj)
    {
      DictAttr newChanges = new DictAttr();
      Enumeration keys = dict.keys();
      while(keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        BobAttr newVal = dict.get(key);
        BobAttr oldVal = attrs.get(key);
        if(oldVal == null && newVal == null)
        {
          continue;
        }
        if(oldVal != null && newVal != null && oldVal.equals(newVal))
        {
          continue;
        }
        newChanges.put(key, newVal);
      }
      return newChanges;
    }
  }

  /**
   * Gets the connection for this object.
   *  @return the connection
   */
  public BobConnection getConnection()
  {
    return cxn;
  }

  /**
   * Returns the user id of the creator of the object.
   *  @return the user id, or <em>null</em> if no such user id exists
   */
  public String getCreatedBy()
  {
    return getString(BobStrings.CREATED_BY);
  }

  /**
   * Returns the creation date of the object.
   *  @return the created date, or <em>null</em> if it does not exist for this
   *          object.
   */
  public VDate getCreationDate()
  {
    return getDate(BobStrings.CREATE_TIME);
  }

  /**
   * Gets the attribute and casts it to a date value.  This method is
   * for <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key the name of the attribute to be gotten.
   *  @return the date, or null if the attribute was not set.
   */
  protected VDate getDate(String key)
  {
    BobAttr a = getAttr(key);
    // Dates may be cached either as DateAttr or as a list. Any other type reads as null.
    if(a instanceof DateAttr)
    {
      return ((DateAttr) a).getDate();
    }
    else if(a instanceof ListAttr)
    {
      return new VDate((ListAttr) a);
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the list of attributes that are considered to be "detail"
   * attributes.  These are loaded on demand rather than with the summary.
   *
   *    @return the list of detail attributes
   */
  protected abstract StringList getDetailAttrList();

  /**
   * Gets the attribute and casts it to a dictionary value.  This method is
   * for <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key the name of the attribute to be gotten.
   *  @return the dictionary, or null if the attribute was not set.
   */
  protected DictAttr getDict(String key)
  {
    // The cast throws ClassCastException if the attribute holds another type. The same applies to
    // the other typed getters.
    return (DictAttr) getAttr(key);
  }

  /**
   * Gets the attribute and casts it to a expression value.  This method is
   * for <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key the name of the attribute to be gotten.
   *  @return the expression, or null if the attribute was not set.
   */
  protected ExpAttr getExp(String key)
  {
    return (ExpAttr) getAttr(key);
  }

  /**
   * Gets the attribute and casts it to a float value.  This method is
   * for <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key the name of the attribute to be gotten.
   *  @return the float, or null if the attribute was not set.
   */
  protected FloatAttr getFloat(String key)
  {
    return (FloatAttr) getAttr(key);
  }

  /**
   * Returns the history list of the object.
   *   @return the history list, or <em>null</em> if no history exists.
   */
  public ListAttr getHistory()
  {
     return getList(BobStrings.HISTORY);
  }

  /**
   * Gets the object id for the object in the BOB.
   *   @return the object id
   */
  public String getID()
  {
    return id;
  }

  /**
   * Gets the attribute and casts it to an integer value.  This method is for
   * <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key
   *              the name of the attribute to be gotten.
   *  @return the integer, or null if the attribute was not set.
   */
  protected IntAttr getInt(String key)
  {
    return (IntAttr) getAttr(key);
  }

  /**
   * Returns the user id of the last modifier of the object.
   *   @return the user id, or <em>null</em> if no such user id exists.
   */
  public String getLastModifiedBy()
  {
    return getString(BobStrings.MODIFIED_BY);
  }

  /**
   * Returns the last modification date of the object.
   *   @return the object's modified date, or <em>null</em> if it does not
   *   exist.
   */
  public VDate getLastModifiedDate()
  {
    return getDate(BobStrings.MOD_TIME);
  }

  /**
   * Gets the attribute and casts it to a list value.  This method is
   * for <CODE>com.garderen.common.client</CODE> internal use only.
   *  @param key the name of the attribute to be gotten.
   *  @return the list, or null if the attribute was not set.
   */
  protected ListAttr getList(String key)
  {
    return (ListAttr) getAttr(key);
  }

  /**
   * Returns the date when the lock was acquired.
   *  @return the lock date
   */
  public VDate getLockDate()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    return getDate(BobStrings.LOCK_TIME);
  }

  /**
   * Returns the depth of the lock.
   *
   *   @return the lock depth, or <em>null</em> if it is not set.
   */
  public IntAttr getLockDepth()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    return getInt(BobStrings.LOCK_DEPTH);
  }

  // private method used to consolidate code for locks
  private void getLockInfo()
  {
    try
    {
      synchronized(synchroObj)
      {
        if(!isValid())
        {
          // An unrealized or deleted object has no lock. Nil for every lock attribute lets
          // lockKnown be set without a server call.
          attrs.put(BobStrings.LOCKED_BY, NilAttr.nil);
          attrs.put(BobStrings.LOCK_DEPTH, NilAttr.nil);
          attrs.put(BobStrings.LOCK_TIME, NilAttr.nil);
          attrs.put(BobStrings.LOCK_SESSION, NilAttr.nil);
          attrs.put(BobStrings.LOCK_PERSISTENT, NilAttr.nil);
        }
        else
        {
          StringList attrKeys = new StringList();
          attrKeys.add(BobStrings.LOCKED_BY);
          attrKeys.add(BobStrings.LOCK_DEPTH);
          attrKeys.add(BobStrings.LOCK_TIME);
          attrKeys.add(BobStrings.LOCK_SESSION);
          attrKeys.add(BobStrings.LOCK_PERSISTENT);
          DictAttr tmpDict = cxn.getAttrs(id, attrKeys);
          attrs.add(tmpDict);
        }
        // If the fetch throws, this is skipped and lockKnown stays false, so the next lock getter
        // tries again.
        lockKnown = true;
      }
    }
    catch(BobException ex)
    {
      // Couldn't get the lock attributes; the lock state stays unknown
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
    }
  }

  /**
   * Returns whether the object holds a persistent lock.  Persistent locks do
   * not automatically expire when the connection is terminated.
   *
   *   @return true
   *            if the object is persistently locked and false otherwise.
   *  @see #setLockPersistent(boolean)
   */
  public boolean getLockPersistent()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    return getBool(BobStrings.LOCK_PERSISTENT);
  }

  /**
   * Returns the session ID of the session that acquired the lock.
   *  @return the lock session, or <em>null</em> if the attribute is unset.
   */
  public IntAttr getLockSession()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    return getInt(BobStrings.LOCK_SESSION);
  }

  /**
   * Returns the user id of who has locked the object.
   *  @return the user id of who locked the object, or <em>null</em> if no such
   *          user id exists
   */
  public String getLockedBy()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    return getString(BobStrings.LOCKED_BY);
  }

  /**
   * Gets the name of the instance.
   *  @return the name of the instance.  If the attribute was not
   *          specified, then a "" (empty) string is returned.
   */
  public String getName()
  {
    synchronized(synchroObj)
    {
      // The name is read from the cache only. It is never fetched from the BOB.
      String name = attrs.getString(BobStrings.NAME);
      return name == null ? "" : name;
    }
  }

  /**
   * Returns the number portion of the object ID, or null if the object is not
   * valid.
   *   @return the last (slash-delimited) portion of the ID.
   */
  public String getObjectNumber()
  {
    return isValid()? getObjectNumber(id) : null;
  }

  /**
   * Returns the number portion of an object ID.  This method is
   * static and takes the id to be processed as a parameter.
   *   @param oid the id from which the object number is to be extracted
   *   @return the number portion of oid
   */
  public static String getObjectNumber(String oid)
  {
    // The part after the last slash is returned, for example "a/b/42" gives "42". With no slash,
    // lastIndexOf is -1 and the whole string is returned.
    int n = oid.lastIndexOf('/');

    return oid.substring(n + 1, oid.length());
  }
  /**
   * Returns the object type.  This method is for
   * <CODE>com.garderen.common.client</CODE> internal use only.
   *  @return the object type token
   */
  public abstract String getObjectType();

  /**
   * Returns the object's home project.   At this level, the base object
   * does not have a project and a null value is returned.
   *  @return returns <em>null</em> in BobObject.
   */
  public Project getProject()
  {
    return null;
  }

  /**
   * Gets the attribute and casts it to a string value.
   * This method is for <CODE>com.garderen.common.client</CODE> internal use
   * only.
   *  @param key the name of the attribute to be gotten.
   *  @return the string, or <em>null</em> if the attribute was not set.
   */
  protected String getString(String key)
  {
    StringAttr sa = (StringAttr) getAttr(key);

    return (sa == null) ? null : sa.getValue();
  }

  /**
   * Returns the list of attributes that are considered to be "summary"
   * attributes.  These attributes are loaded with the initial instantiation of
   * the object and are kept synchronous between all instances.
   *
   *   @return the list of summary attributes
   */
  protected abstract StringList getSummaryAttrList();

  /**
   * Indicates whether this object is a copy of an existing object.
   *  @return true the object is a copy; false otherwise
   */
  public boolean isACopy()
  {
    return isCopy;
  }

  /**
   * Returns whether attribute updates are sent immediately instead of being
   * deferred for logical update sequences.
   *  @return true
   *            if changes to attributes are sent immediately and
   *          false
   *            if they are held until the transaction is committed.
   *  @see #setAutoCommit(boolean)
   */
  public boolean isAutoCommit()
  {
    return autoCommit;
  }

  /**
   * Returns whether the object has been deleted.
   *  @return true if the object has been deleted
   */
  public final boolean isDeleted()
  {
    return deleted;
  }

  private boolean isLoadedDetail(String detail)
  {
    synchronized(synchroObj)
    {
      return detailsDict != null && detailsDict.containsKey(detail);
    }
  }

  /**
   * Returns whether the object has a lock on it (which may be held by this
   * session or others).
   *
   *   @return true if the object is locked
   */
  public boolean isLocked()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    // Locked means only that LOCKED_BY is set, whoever holds the lock.
    return getLockedBy() != null;
  }

  /**
   * Returns whether the object is locked by a session other than this one.
   *  @return true if the object is locked and not locked here, otherwise
   *          false.
   *  @see #isLockedHere()
   */
  public boolean isLockedElsewhere()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    if(isLockedHere())
    {
      return false;
    }
    return isLocked();
  }

  /**
   * Returns whether the object is locked by this session.  The local session
   * holds the lock if the object's lock session equals the session id of
   * cxn.  Objects that are not yet realized count as locked here.
   *  @return true if the object is locked by this session, otherwise false.
   */
  public boolean isLockedHere()
  {
    if(!lockKnown)
    {
      getLockInfo();
    }
    IntAttr ia = getLockSession();
    // A missing lock session counts as 0. An unrealized object always counts as locked here.
    int val = ia == null ? 0 : ia.getValue();
    return !isRealized() || (isLocked() && val == cxn.getSessionId());
  }

  /**
   * Indicates whether the user is either an owner or creator of the object.
   * Returns true by default.
   * @return
   *          true
   *             if the user is the owner or creator of this object.
   *          false
   *             otherwise.
   */
  public boolean isOwnerOrCreator()
  {
    return true;
  }

  /**
   * Indicates whether the user is an owner of this object's project.
   *  @return
   *            true
   *               if getProject() returns null or the user is its owner
   *            false
   *               otherwise
   */
  public boolean isProjectOwner()
  {
    Project pr = getProject();

    // An object without a project counts as owned.
    return pr == null ? true : pr.isOwner();
  }

  /**
   * Returns whether this object has been realized in the BOB, that is
   * whether it has an id.
   *  @return true if the object exists in the BOB
   *  @see #isValid
   */
  public final boolean isRealized()
  {
    return id != null;
  }

  /**
   * Returns whether this object thinks it has gone stale.
   *  @return true if the object has gone stale.
   */
  public boolean isStale()
  {
    return stale;
  }

  /**
   * Returns whether this object is valid.  An object is valid if it has been
   * realized and has not been deleted.
   *  @return true if the object exists in the BOB
   *  @see #isRealized
   *  @see #isDeleted
   */
  public final boolean isValid()
  {
    return isRealized() && !isDeleted();
  }

  /**
   * A convenience method that loads the indicated detail attribute for this
   * object instance.
   *  @param attribute the attribute that is to be loaded.
   *  @see #loadDetails
   *  @see #flushDetails
   */
  public StringList loadDetail(String attribute) throws BobException
  {
    return loadDetails(new StringList(attribute));
  }

  /**
   * Loads a list of detail attributes for this in-memory object and
   * subscribes to their changes.
   *  @param details the list of detail attributes that are to be loaded.
   *  @return the list of details passed in.
   *  @see #flushDetails
   */
  public StringList loadDetails(StringList details) throws BobException
  {
    cxn.trace(id+".loadDetails: "+details);
    StringList newDetailKeyList = new StringList();
    Enumeration keys = details.elements();
    while(keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      if(!summaryAttrs.contains(key))
      {
        synchronized(synchroObj)
        {
          IntAttr count =
            detailsDict == null ? null : detailsDict.getInt(key);
          if(count == null)
          {
            count = new IntAttr(1);
            // Only newly counted keys are fetched from the BOB, but the subscription sent covers
            // every loaded detail.
            newDetailKeyList.add(key);

            if(detailsDict == null)
            {
              detailsDict = new DictAttr();
            }
            detailsDict.put(key, count);
          }
          else
          {
            count.setValue(count.getValue() + 1);
          }
        }
      }
    }
    // Counts are recorded even before the object is realized, so realize() keeps these details
    // cached.
    if(!isValid())
    {
      return details;
    }
    if(newDetailKeyList.size() > 0)
    {
      synchronized(synchroObj)
      {
        StringList detailKeyList = detailsDict.keyList();
        // The fetch and subscribe runs while synchroObj is held.
        DictAttr loaded = getAttrsAndSubscribe(
          newDetailKeyList,
          detailKeyList);
        attrs.put(loaded);
      }
    }
    return details;
  }

  private void loadSummary() throws BobException
  {
    synchronized(synchroObj)
    {
      if(isRealized() && summaryAttrs.size() > 0)
      {
        try
        {
          attrs.put(cxn.getAttrs(id, summaryAttrs));
        }
        catch(BobException ex)
        {
          if(ex.code == ErrorAttr.BOB_NOOBJ)
          {
            setDeleted();
          }
          throw ex;
        }
      }
    }
  }

  /**
   * Locks this object for the current connection {@link #cxn}.
   *  @see #forceLock
   *  @see #isLocked
   */
  public void lock() throws BobException
  {
    lock(false);
  }

  // private method used to consolidate code for locks
  private void lock(boolean pers) throws BobException
  {
    if(!isValid())
    {
      throw new BobException(
        ErrorAttr.API_ILLEGAL_SET,
        "Illegal lock on object "+getID()+" "+getName());
    }
    // lockKnown is cleared before the request goes out, so even a failed lock makes the next
    // getter refetch the lock state.
    lockKnown = false;
    int m = modCount();
    try
    {
      cxn.lockX(id, m, pers);
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      throw ex;
    }
  }

  /**
   * Returns the object type in lower case followed by the quoted name.
   *  @see #getObjectType
   *  @see #getName
   */
  public String lowerTypeAndName()
  {
    StringBuffer buf = new StringBuffer();

    // For example, type "Task" and name Plan give task "Plan".
    buf.append(getObjectType().toLowerCase());
    buf.append(' ');
    buf.append('"');
    buf.append(getName());
    buf.append('"');
    return buf.toString();
  }

  /**
   * Returns the maximum name length for the object.
   *  @return the maximum name length
   */
  public int maxNameLength()
  {
    return 245;
  }

  /**
   * Returns the mod count of the object, loading it if necessary.
   *  @see #modCount(boolean)
   */
  public int modCount()
  {
    return modCount(true);
  }

  /**
   * Returns the mod count of the object.
   *  @param
   *      attemptLoad
   *              whether missing modcount may be loaded from bob
   *  @return the mod count, or 0 if it is not known
   *  @see #modCount()
   */
  public int modCount(boolean attemptLoad)
  {
    synchronized(synchroObj)
    {
      // attrs is null only before the constructor has assigned it, so 0 is returned without any
      // lookup.
      if(attrs == null)
      {
        return 0;
      }
      IntAttr ia = attrs.getInt(BobStrings.MOD_COUNT);
      if(ia == null && attemptLoad)
      {
        try
        {

          // A failed load is only traced. The caller then sends 0 as the mod count.
          BobAttr val = cxn.getAttr(id, BobStrings.MOD_COUNT);
          if((val != null) && (val instanceof IntAttr))
          {
            ia = (IntAttr) val;
            attrs.put(BobStrings.MOD_COUNT, ia);
          }
        }
        catch(BobException ex)
        {
          cxn.trace("Cannot load modCount for "+getID());
        }
      }
      return ia == null ? 0 : ia.getValue();
    }
  }

  /**
   * Indicates whether notifications must be blocked while the object is
   * realized.  Returns false by default.
   *  @return true if the object must block notification; false otherwise.
   */
  protected boolean needNotificationBlocking()
  {
    return false;
  }

  /**
   * Returns an Enumeration of the notes on the object.
   *  @return Enumeration of DictAttr objects, each with the "who", "what"
   *          and "when" of the note.  An empty enumeration is returned if no
   *          notes exist on the object.
   */
  public Enumeration notes()
  {
    ListAttr list = getList(BobStrings.NOTES);
    return list == null ? new NullEnumeration() : list.elements();
  }

  /**
   * Notifies all registered observers of a change in the state of this
   * object.
   *  @param o
   *         the observable object.
   *  @param arg
   *         an argument passed to the observers.
   */
  public void notifyObservers(Watchable o, Object arg)
  {
    // Observers run one by one on the calling thread.
    Enumeration e = obsList.elements();
    while(e.hasMoreElements())
    {
      Watcher watcher = (Watcher) e.nextElement();
      cxn.trace("calling "+ id +" observer: "+ watcher);
      watcher.update(o, arg);
    }
  }

  /**
   * Prints the given string to the console.
   *   @param s the string to be printed.
   */
  protected static void print(String s)
  {
    Pr.outn(s);
  }

  /**
   * Takes the locally cached values of the object, instantiates it in the BOB
   * and sets the OID.
   */
  protected void realize() throws BobException
  {
    if(needNotificationBlocking())
    {
      // Notifications are blocked for the whole creation only when the subclass asks for it, and
      // unblocked in the finally block.
      cxn.blockNotifications(true);
    }
    try
    {
      DictAttr nattrs = new DictAttr();
      synchronized(synchroObj)
      {
        Enumeration keys = attrs.keys();
        while(keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          BobAttr val = attrs.get(key);
          // Nil placeholders are never sent to the BOB on creation.
          if(!(val instanceof NilAttr))
          {
            nattrs.put(key, val);
          }
        }
      }
      // Notes are taken out of the create request. They are appended one by one after the object
      // has an OID.
      ListAttr notes = nattrs.getList(BobStrings.NOTES);
      if(notes != null)
      {
        nattrs.remove(BobStrings.NOTES);
      }
      try
      {
        // realize the object and get the attributes back from the server
        nattrs = createObj (getBobClass(), nattrs);
      }
      catch(BobException ex)
      {
        if(notes != null)
        {
           nattrs.put(BobStrings.NOTES, notes);
        }
        throw ex;
      }
      // mark summary attributes the server did not return as null
      Enumeration enum2 = summaryAttrs.elements();
      while(enum2.hasMoreElements())
      {
        String key = (String) enum2.nextElement();
        // Summary attributes the server left out are cached as nil, so reading them does not
        // trigger a fetch.
        if(!nattrs.containsKey(key))
        {
          cxn.trace("Assuming null for summary attr: "+key);
          nattrs.add(key, NilAttr.nil);
        }
      }
      // first set the id to register for changes.
      String oid = nattrs.getString(BobStrings.OID);
      // The id must be set before the attributes are pruned. setId re-registers the instance under
      // the new OID and applies the server's attributes with our own session id, so the object
      // cannot go stale here.
      setId(oid, nattrs);
      // remove all attributes that are neither summary attributes nor
      // loaded details
      synchronized(synchroObj)
      {
        Enumeration keys = attrs.keys();
        while(keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          // Only summary attributes and loaded details stay cached once the object exists.
          // Anything else set before realization is fetched again from the BOB on its next read.
          if(!summaryAttrs.contains(key))
          {
            if(detailsDict == null || detailsDict.getInt(key) == null)
            {
              attrs.remove(key);
            }
          }
        }
      }
      // add the held notes now that the object exists
      if(notes != null)
      {
        Enumeration noteEnum = notes.elements();
        while(noteEnum.hasMoreElements())
        {
          DictAttr note = (DictAttr) noteEnum.nextElement();
          String text = note.getString(BobStrings.WHAT);
          // Only the note text is carried over. addNote now takes the realized path, so who and
          // when are stamped again at the moment of the append.
          addNote(text);
        }
      }
      isCopy = false;
    }
    finally
    {
      if(needNotificationBlocking())
      {
        cxn.blockNotifications(false);
      }
    }
  }

  /**
   * Removes the specified attribute from both the BOB and any local
   * references.  Does nothing locally if the attribute does not exist.
   *  @param key the attribute to be removed.
   */
  protected void removeAttr(String key) throws BobException
  {
    try
    {
      // Only valid objects are changed on the server. The cache is changed only after that call
      // succeeds.
      if(isValid())
      {
        cxn.removeAttr(id, key);
      }
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      throw ex;
    }
    synchronized(synchroObj)
    {
      if(attrs.containsKey(key))
      {
        attrs.remove(key);
        // Observers receive the key string as the argument here, not a change dictionary.
        notifyObservers(key);
      }
    }
  }

  /**
   * Removes the specified attribute from local references only.  Does
   * nothing if the attribute does not exist.
   *  @param key the attribute to be removed.
   */
  protected void removeAttrLocal(String key)
  {
    synchronized(synchroObj)
    {
      if(attrs.containsKey(key))
      {
        attrs.remove(key);
      }
    }
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P>
   * Intended for <CODE>com.garderen.common.client</CODE> use only. Not for use
   * by developers.
   */

  public void renameAttrs(Hashtable nameMap) throws BobException
  {
    synchronized(synchroObj)
    {
      boolean didChange = false;
      DictAttr newAttrs = new DictAttr();
      Enumeration keys = attrs.keys();
      while(keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        BobAttr val = attrs.get(key);
        // Keys missing from nameMap keep their names. The cache is swapped only if at least one
        // key was renamed.
        String newKey = (String) nameMap.get(key);
        if(newKey == null)
        {
          newKey = key;
        }
        else
        {
          didChange = true;
        }
        newAttrs.put(newKey, val); // just move it over
      }
      if(didChange)
      {
        attrs = newAttrs;
      }
      // Return while still inside the synchronized block once attrs is settled. There are no
      // details to rename.
      if(detailsDict == null || detailsDict.size() <= 0)
      {
        return;
      }
      DictAttr newDetails = new DictAttr();
      didChange = false;
      keys = detailsDict.keys();
      while(keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        BobAttr val = detailsDict.get(key);
        String newKey = (String) nameMap.get(key);
        if(newKey == null)
        {
          newKey = key;
        }
        else
        {
          didChange = true;
        }
        newDetails.put(newKey, val); // just move it over
      }
      // The renamed detail set is resent to the server only if a detail key changed and the object
      // is valid.
      if(didChange)
      {
        detailsDict = newDetails;
        if(isValid())
        {
          try
          {
            cxn.setNotifications(id, detailsDict.keyList());
          }
          catch(BobException ex)
          {
            if(ex.code == ErrorAttr.BOB_NOOBJ)
            {
              setDeleted();
            }
            throw ex;
          }
        }
      }
    }
  }

  /**
   * Rolls back all deferred attributes changes.  This only undoes
   * modifications to the cache and does not perform a roll back in the BOB.
   *  @see #commit()
   *  @see #cancelTransaction()
   *  @see #startTransaction()
   */
  public void rollback()
  {
    // With auto-commit there is no transaction, so rollback does nothing. Otherwise only the cache
    // is restored and a new transaction opens.
    if(!autoCommit)
    {
      cxn.trace("start rollback on "+getID());
      cxn.blockNotifications(true);
      try
      {
        cancelTransaction();
        startTransaction();
      }
      finally
      {
        cxn.blockNotifications(false);
        cxn.trace("end rollback on "+getID());
      }
    }
  }

  /*
   * Sends any deferred attribute changes to the BOB and clears the dictionary
   * of deferred attributes.  If the object is not yet realized, it is created
   * in the BOB.
   *
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P> Intended for
   * <CODE>com.garderen.common.client</CODE> use only. Not for use by
   * developers.
   *
   *  @see #endTransaction()
   *  @see #cancelTransaction()
   */
  protected void sendTransaction() throws BobException
  {
    boolean work2do;
    synchronized(synchroObj)
    {
      // An unrealized object always has work to do. Even with no deferred changes it must be
      // created in the BOB.
      work2do = deferAttrs.size() > 0 || !isRealized();
    }
    if(work2do)
    {
      try
      {
        if(!isRealized())
        {
          // realize() sends the whole cache, which already holds the deferred values. deferAttrs
          // is therefore not sent separately.
          realize();
        }
        else
        {
          synchronized(synchroObj)
          {
              // Pending changes are sent as a plain immediate set while synchroObj is held for the
              // whole network call.
              setAttrs(deferAttrs, false);
          }
        }
      }
      catch(BobException be)
      {
        if(be.code == ErrorAttr.BOB_NOOBJ)
        {
          setDeleted();
        }
        throw be;
      }
      synchronized(synchroObj)
      {
        // Pending and rollback state are cleared only after a successful send. On failure both are
        // kept, so a later commit can retry.
        deferAttrs = new DictAttr();
        rollbackAttrs = new DictAttr(); // clear once successful
      }
    }
  }

  /**
   * Sets the attribute to the specified integer value.
   *  @param key
   *           the attribute to be set.
   *  @param val
   *           the value to set.
   *  @throws BobException
   *          if this operation fails.
   */
  protected void setAttr(String key, int val) throws BobException
  {
    setAttr(key, new IntAttr(val));
  }

  /**
   * Sets the attribute to the specified value.  The change is deferred while
   * a transaction is open; otherwise it is sent to the BOB immediately.  The
   * locally cached values are updated through the connection.
   *  @param key the attribute to be set.
   *  @param val the value to set.
   *  @throws BobException if this operation fails.
   */
  protected void setAttr(String key, BobAttr val) throws BobException
  {
    // reject setting an attribute to the very object it already holds
    if(val != null && !(val instanceof NilAttr) && !(val instanceof ErrorAttr))
    {
      synchronized(synchroObj)
      {
        BobAttr oldVal = attrs.get(key);
        // Only the identical instance is rejected. An equal value in a different object passes
        // this check.
        if(val == oldVal)
        {
          throw new BobException(ErrorAttr.API_ILLEGAL_SET, "IllegalSetAttr");
        }
      }
    }
    if(stale)
    {
      throw new BobException(
        ErrorAttr.API_STALE_OBJECT,
        "Stale object: "+getID());
    }
    // An unloaded detail is loaded first, so its current value is cached before doDeferred records
    // it for rollback. This load also subscribes the detail and adds one to its count.
    if(detailAttrs.contains(key) && !isLoadedDetail(key))
    {
      loadDetail(key);
    }
    // If the object is not yet realized and no transaction is open, nothing is sent. The value
    // lives only in the cache until realize() sends the whole cache.
    if(!doDeferred(key, val) && isValid())
    {
      setAttrX(id, key, val);
    }
    // notify me
    DictAttr changes = new DictAttr();
    changes.put(key, val);
    // Every path reports the change through the connection with our own session id. That includes
    // deferred and unrealized objects, so the cache always shows the new value.
    cxn.objectChanged(this, changes, cxn.getSessionId());
  }

  /**
   * Sets the date attribute.  A null date sets the attribute to nil.
   *  @param key
   *              the attribute to be set.
   *  @param val
   *              the new value for the date
   */
  protected void setAttr(String key, VDate val) throws BobException
  {
    // A null date is stored as nil.
    BobAttr valAttr = val == null ? NilAttr.nil : val.toAttr();
    setAttr(key, valAttr);
  }

  /**
   * Sets the attribute to the specified string value.
   *  @param key
   *           the attribute to set.
   *  @param val
   *           the value to set.
   *  @throws BobException if this operation fails.
   */
  protected void setAttr(String key, String val) throws BobException
  {
    setAttr(key, new StringAttr(val));
  }

  /**
   * Sets the boolean attribute.
   *  @param key the attribute to be set.
   *  @param val the value, stored as "y" or "n"
   */
  protected void setAttr(String key, boolean val) throws BobException
  {
    // Booleans are stored as the strings "y" and "n".
    setAttr(key, new StringAttr(val ? "y" : "n"));
  }
  /* Sets the specified attribute to the specified value, bypassing any
   * deferred transaction and going directly to the BOB.  If notify is true,
   * the change is reported through the connection; otherwise only the local
   * cache is updated.
   *   @param key the name of the attribute to be set.
   *   @param val the value of the attribute to be set.
   *   @param notify whether to report the change through the connection.
   */
  protected void setAttrImmediate(String key, BobAttr val, boolean notify)
    throws BobException
  {
    setAttrImmediate(key, val, notify, false);
  }

  /* Sets the specified attribute to the specified value immediately.
   *   @param key the name of the attribute to be set.
   *   @param val the value of the attribute to be set.
   *   @param notify whether to report the change through the connection.
   *   @param acceptNegMC passed on to the connection as whether a negative
   *           mod count is to be ignored.
   */
  protected void setAttrImmediate(
    String key, BobAttr val, boolean notify, boolean acceptNegMC)
    throws BobException
  {
    // sanity check
    if(stale)
    {
      throw new BobException(
        ErrorAttr.API_STALE_OBJECT,
        "Stale object: "+getID());
    }
    // The value goes straight to the server even inside an open transaction, and no rollback value
    // is recorded.
    if(isValid())
    {
      setAttrX(id, key, val, acceptNegMC);
    }
    // notify observers
    doNotify(key, val, notify);
  }

  /*
   * Sets the attribute's specified string value immediately.
   *
   * @param key the name of the attribute to be set.
   * @param val  the string value of the attribute to be set.
   */
  protected void setAttrImmediate(String key, String val, boolean notify)
    throws BobException
  {
    setAttrImmediate(key, val, notify, false);
  }

  protected void setAttrImmediate(
    String key, String val, boolean notify, boolean acceptNegMC)
    throws BobException
  {
    setAttrImmediate(key, new StringAttr(val), notify, acceptNegMC);
  }

  /* Sets the specified attribute to the given value locally only, without
   * sending it to the BOB.
   *    @param key the name of the attribute.
   *    @param val the value of the attribute.
   *    @param notify whether to report the change through the connection.
   */
  protected void setAttrLocal(String key, BobAttr val, boolean notify)
    throws BobException
  {
    if(stale)
    {
      throw new BobException(
        ErrorAttr.API_STALE_OBJECT,
        "Stale object: "+getID());
    }
    // A rollback value is recorded only while a transaction is open. The value never reaches the
    // BOB.
    doRollback(key, val);
    doNotify(key, val, notify);
  }

  /*
   * Sets the string attribute locally only.
   *
   *    @param key the name of the attribute.
   *    @param val the string value of the attribute.
   *  @see #setAttrLocal(String, BobAttr, boolean)
   */
  protected void setAttrLocal(String key, String val, boolean notify)
    throws BobException
  {
    setAttrLocal(key, new StringAttr(val), notify);
  }

  /* Sends the attribute value to the BOB for the given object id.
   *    @param key the name of the attribute.
   *    @param val the value of the attribute.
   */
  protected void setAttrX(String id, String key, BobAttr val)
    throws BobException
  {
    setAttrX(id, key, val, false);
  }

  protected void setAttrX(String id, String key, BobAttr val, boolean acceptNegMC)
    throws BobException
  {
    try
    {
      cxn.setAttrX(id, key, val, modCount(), acceptNegMC);
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      // A mod count mismatch makes a transactional object stale. Every setter then throws
      // API_STALE_OBJECT until sync().
      if(ex.code == ErrorAttr.API_LOCKX_BAD_MODCOUNT
        && allowsTransactions())
      {
        cxn.trace(getID()+" has gone stale...");
        stale = true;
      }
      throw ex;
    }
  }

  /**
   * Sets the attributes in the passed dictionary on this object.  The
   * changes are deferred while a transaction is open.
   *  @param attrs DictAttr containing a list of BobAttrs to apply to this object
   *  @throws BobException if this operation fails.
   */
  protected void setAttrs(DictAttr attrs) throws BobException
  {
    if(attrs != null)
    {
      synchronized(synchroObj)
      {
        Enumeration keys = attrs.keys();
        while(keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          BobAttr val = attrs.get(key);
          // reject setting an attribute to the very object it already holds
          if(val == null || val instanceof NilAttr || val instanceof ErrorAttr)
          {
            continue;
          }
          BobAttr oldVal = this.attrs.get(key);
          if(val == oldVal)
          {
            throw new BobException(ErrorAttr.API_ILLEGAL_SET,
              "IllegalSetAttr");
          }
        }
      }
    }
    // The current transaction state decides whether these changes are deferred or sent now.
    setAttrs(attrs, deferred);
  }

  private void setAttrs(DictAttr dict, boolean defer) throws BobException
  {
    if(dict == null)
    {
      return;
    }
    if(stale)
    {
      throw new BobException(
        ErrorAttr.API_STALE_OBJECT,
        "Stale object: "+getID());
    }
    StringList unloadedOldKeys = new StringList();
    StringList oldKeyList = dict.keyList();
    int n = oldKeyList.size();
    for(int i = 0; i < n; i++)
    {
      String key = oldKeyList.stringAt(i);
      // Detail keys not yet loaded are loaded and subscribed before the rollback values are taken.
      if(detailAttrs.contains(key) && !isLoadedDetail(key))
      {
        unloadedOldKeys.add(key);
      }
    }
    if(unloadedOldKeys.size() > 0)
    {
      loadDetails(unloadedOldKeys);
    }
    if(defer)
    {
      synchronized(synchroObj)
      {
        Enumeration keys = dict.keys();
        while(keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          // Unlike doDeferred, a key with no cached value gets no rollback entry here.
          // cancelTransaction therefore leaves its new value in the cache.
          BobAttr curVal = attrs.get(key);
          if(curVal != null)
          {
            BobAttr oldVal = rollbackAttrs.get(key);
            if(oldVal == null)
            {
              rollbackAttrs.add(key, curVal);
            }
          }
        }
        // Deferred values are merged per key, so a later set of the same key in one transaction
        // replaces the earlier one.
        deferAttrs.add(dict);
      }
    }
    else if(isValid())
    {
      setAttrsX(id, dict);
    }
    // notify me
    cxn.objectChanged(this, dict, cxn.getSessionId());
  }

  /**
   * Sends the attributes in the passed dictionary to the BOB for the given
   * object id.  Observers are not notified.
   *  @param attrs DictAttr containing a list of BobAttrs to apply to this object
   *  @throws BobException if this operation fails.
   */
  protected void setAttrsX(String id, DictAttr attrs)
    throws BobException
  {
    try
    {
      cxn.setAttrsX(id, attrs, modCount());
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      // The same stale rule applies as for single-attribute sends: a bad mod count on a
      // transactional object marks it stale.
      if(ex.code == ErrorAttr.API_LOCKX_BAD_MODCOUNT
        && allowsTransactions())
      {
        cxn.trace(getID()+" has gone stale...");
        stale = true;
      }
      throw ex;
    }
  }

  /**
   * Sets the auto-commit mode.  If turned on while in a logical update
   * sequence, <CODE>endTransaction()</CODE> is implicitly executed.  If
   * turned off, then a new logical update sequence is started.  Objects that
   * do not allow transactions cannot turn auto-commit off.
   *  @param b the new auto-commit value.
   *  @see #isAutoCommit()
   *  @see #startTransaction()
   *  @see #sendTransaction()
   */
  public void setAutoCommit(boolean b) throws BobException
  {
    // Since !b != !autoCommit holds exactly when b != autoCommit, the body runs only on a real
    // change.
    if(!b != !autoCommit)
    {
      // An object without transactions silently keeps auto-commit on.
      if(!allowsTransactions() && !b)
      {
        return;
      }
      if(b) // turn on autocommit
      {
        cxn.trace("start implicit commit in setAutoCommit on "+getID());
        cxn.blockNotifications(true);
        try
        {
          endTransaction();
        }
        finally
        {
          cxn.blockNotifications(false);
          cxn.trace("end implicit commit in setAutoCommit on "+getID());
        }
      }
      else
      {
        startTransaction();
      }
      // The mode changes only after endTransaction succeeds. If the send throws, auto-commit stays
      // off and the transaction stays open.
      autoCommit = b;
    }
  }

  /**
   * Sets the object's deleted status to <CODE>true</CODE>.  This method is for
   * <CODE>com.garderen.common.client</CODE> use only.
   */
  public void setDeleted()
  {
    deleted = true;
    if(id != null)
    {
      // Only realized objects are reported to the connection. Unrealized ones are just flagged.
      cxn.rememberDeletedObject(id);
    }
  }

  /**
   * Sets the object's ID and re-registers the instance with the connection.
   * This method is for <CODE>com.garderen.common.client</CODE> use only.
   *  @param s the new id for the object
   *  @param dict the attributes to apply after the id change
   *  @see #isRealized
   */
  public void setId(String s, DictAttr dict)
  {
    cxn.trace(getName()+" id changed to "+s);
    // The instance must be unregistered under its old id before the id changes, then registered
    // again under the new one.
    cxn.unregisterInstance(this);
    id = s;
    cxn.registerInstance(this);
    // Applied with our own session id: lock attributes in dict are skipped, and pending deferred
    // changes cannot make the object stale.
    attrsChanged(dict, cxn.getSessionId());
  }

  /*
   * <P><H4><FONT COLOR="RED">Internal Use Only</FONT></H4><P>
   * Intended for <CODE>com.garderen.common.client</CODE> use only. Not for use
   * by developers.
   */
  protected void setIsACopy(boolean b)
  {
    isCopy = b;
  }

  /**
   * Persistently locks or unlocks the object.  Persistent locks do not
   * automatically expire when the connection is terminated.
   *  @param lock true to lock, false to unlock
   */
  public void setLockPersistent(boolean lock) throws BobException
  {
    if(!isValid())
    {
      throw new BobException(
        ErrorAttr.API_ILLEGAL_SET,
        "Illegal persistent "
          + (lock ? "lock" : "unlock")
          + " on object "
          + getID()
          + " "
          + getName());
    }
    lockKnown = false;
    int m = modCount();
    try
    {
      if(lock)
      {
        cxn.persistentLockX(id, m);
      }
      else
      {
        cxn.persistentUnlockX(id, m);
      }
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      throw ex;
    }
  }

  /**
   * Sets the name of the BobObject to the specified string, if it differs
   * from the current name.
   *  @see #getName
   */
  public void setName(String s) throws BobException
  {
    if(!StringUtil.equals(getName(), s))
    {
      setAttr(BobStrings.NAME, s);
    }
  }

  /*
   * Sets the home project for this object.  Does nothing by default.
   *  @param proj the new home for the object
   */
  public void setProject(Project proj) throws BobException
  {
  }

  /*
   * Starts a logical update sequence; attribute changes are deferred until
   * the transaction ends.
   *
   *  @see #commit()
   *  @see #rollback()
   *  @see #cancelTransaction()
   */
  protected void startTransaction()
  {
    // Only the flag is set here. Pending values from earlier are not cleared.
    deferred = true;
  }

  /**
   * Refreshes the loaded details for the object and subscribes to their
   * changes.  Any changes that may have been missed are reported.
   */
  public void subscribe() throws BobException
  {
    try
    {
      StringList keyList;
      synchronized(synchroObj)
      {
        if(!isValid())
        {
          return;
        }
        if(detailsDict == null || detailsDict.size() == 0)
        {
          return;
        }
        keyList = detailsDict.keyList();
      }
      DictAttr dict = getAttrsAndSubscribe(keyList, keyList);
      DictAttr changes = getChanges(dict);
      if(changes.size() != 0)
      {
        // The session id is lowered by one so the refreshed values count as coming from another
        // session. Lock attributes are then cached instead of skipped, and an object with pending
        // deferred changes goes stale. With session 7, for example, the event carries 6.
        cxn.objectChanged(this, changes, cxn.getSessionId() - 1);
      }
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      throw ex;
    }
  }

  /*
   * Summary attributes have completed loading.  Initialize summary attributes
   * that do not exist to nil.
   */
  protected void summaryComplete()
  {
    synchronized(synchroObj)
    {
      Enumeration enumKeyedObjs = summaryAttrs.elements();
      while(enumKeyedObjs.hasMoreElements())
      {
        String key = (String) enumKeyedObjs.nextElement();
        // Summary keys that were not delivered become nil, so reading them does not trigger a
        // fetch.
        if(!attrs.containsKey(key))
        {
          attrs.put(key, NilAttr.nil);
        }
      }
    }
  }

  /**
   * Synchronizes the object with the BOB.  Pending changes are discarded and
   * the summary attributes are reloaded.
   */
  public void sync() throws BobException
  {
    if(!isRealized())
    {
      return;
    }
    cxn.trace("start sync on "+getID());
    cxn.blockNotifications(true);
    try
    {
      if(!autoCommit)
      {
        // Order matters. Local edits are restored, then the whole cache and all detail counts are
        // dropped, then the summary is reloaded.
        cancelTransaction();
      }
      clearAttrs();
      loadSummary();
      // Stale is cleared only after the reload succeeds. If loadSummary throws, the object stays
      // stale and no transaction is restarted.
      stale = false;
      if(!autoCommit)
      {
        startTransaction();
      }
    }
    finally
    {
      cxn.blockNotifications(false);
      cxn.trace("end sync on "+getID());
    }
  }

  /**
   * Returns the string representation of the object's OID, name and hash
   * code.
   *   @return a string representation of the object.
   */

  public String toString()
  {
    return id+" ("+getName()+") <"+hashCode()+">";
  }

  /**
   * Returns the string representation of the object's OID, name, hash code,
   * and all attributes.
   *  @return a string representation of the object.
   */
  public String toStringWithAttrs()
  {
    return id+" ("+getName()+") <"+hashCode()+">\n"+attrs;
  }

  /**
   * Unlocks the object.
   */
  public void unlock() throws BobException
  {
    if(!isValid())
    {
      throw new BobException(
        ErrorAttr.API_ILLEGAL_SET,
        "Illegal unlock on object "+getID()+" "+getName());
    }
    lockKnown = false;
    try
    {
      cxn.unlockX(id, -1);
    }
    catch(BobException ex)
    {
      if(ex.code == ErrorAttr.BOB_NOOBJ)
      {
        setDeleted();
      }
      throw ex;
    }
  }
}
