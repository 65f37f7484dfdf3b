package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Named;

import java.util.HashMap;

/*****************************************************************************
**
**  Describes a universally retrievable object
**
=============================================================================*/
public abstract
class URObject implements Named, IBobObject
{
public static final boolean debug = false;
public static final String BOB_CLASS   = "ur";
protected BobConnection cxn;                   // back-pointer

private boolean realized;                      // i.e., appears in objspace
/**
 * Once set, every putValue throws API_STALE_OBJECT until setStale(false) clears it.
 * setReload(true) sets it while rollback values exist.
 */
private boolean stale;
private boolean reload;                        // need server ref to re-grab
private boolean autoCommit;

/**
 * Both maps are created on first put and set back to null by clearValues or clearOldValues, so
 * every reader has to handle a null map. All access to them goes through synchroObj.
 */
private HashMap currentValues;                 // uncommitted values
private HashMap rollbackValues;                // committed values

// these store the original values of properties that have been modified,
// either since the last commit (if reload == false) or since the last load
// of the whole object (if reload == true).
private Object synchroObj = new Object();

/*----------------------------------------------------------------------------
** Constructor
------------------------------------------------------------------------------*/
public
URObject(BobConnection cxn, String name)
{
    this.cxn      = cxn;
    this.realized = false;
    this.stale    = false;
    // A new object starts with reload set, so its attribute cache counts as not yet loaded from
    // the server.
    this.reload   = true;
    this.autoCommit = false;

    try
    {
        // With stale just cleared and save false, this class's putValue neither hits the stale
        // check nor commits. A null name is stored as "", so a fresh object's getName is never
        // null.
        this.putValue(BobStrings.NAME, (name == null) ? "" : name, false);
    }
    catch (BobException e)
    {
    }
}

/*----------------------------------------------------------------------------
** Can this object call commit() automatically?
------------------------------------------------------------------------------*/
protected boolean
allowAutoCommit()
{
    // Hook for subclasses to veto the commit that putValue triggers in auto-commit mode.
    // setAutoCommit(true) still commits regardless.
    return true;
}

/*----------------------------------------------------------------------------
** Clear old (rollback) values.
------------------------------------------------------------------------------*/
protected void clearOldValues()
{
    synchronized (synchroObj)
    {
        rollbackValues = null;
    }
}

/*----------------------------------------------------------------------------
** Clear new values.
------------------------------------------------------------------------------*/
protected void clearValues()
{
    synchronized (synchroObj)
    {
        currentValues = null;
    }
}

/*----------------------------------------------------------------------------
** commit() - write any changes through to Vignette Server
**
** Throws: BobException
------------------------------------------------------------------------------*/
abstract
public void commit() throws BobException;

/*----------------------------------------------------------------------------
** destroy() - delete the object from the server
**
** Throws: BobException
------------------------------------------------------------------------------*/
abstract
public void destroy() throws BobException;

/*----------------------------------------------------------------------------
** destroy()
**
** Returns: true if object was actually destroyed
** Throws: BobException
------------------------------------------------------------------------------*/
protected boolean
destroy(String opcode) throws BobException
{
    // An object not yet in object space is not sent to the server, and the caller gets false.
    if (!this.isRealized())
        return false;

    // Request shape is [opcode, name].
    ListAttr request = new ListAttr();
    request.add(opcode);
    request.add(this.getName());

    request = this.cxn.sendRequest(request);

    // sendRequest already throws when element 1 is an error, so the operation's own result is read
    // from element 2.
    BobAttr resp = request.elementAt(2);
    if (resp instanceof ErrorAttr)
    {
        ErrorAttr ea = (ErrorAttr)resp;
        throw new BobException("destroy "+this.getName()+": ", ea);
    }

    // We destroyed it
    //
    this.clearOldValues();
    // Rollback values were just dropped, so hasChanges is now false. Current values stay, so
    // getName still answers after the object is gone.
    this.setRealized(false);
    this.setReload(false);

    return true;
}

/*----------------------------------------------------------------------------
** getConnection()
**
** Returns: The connection through which this URObject can communicate
------------------------------------------------------------------------------*/
public BobConnection
getConnection()
{
    return this.cxn;
}

/*----------------------------------------------------------------------------
** getID()
------------------------------------------------------------------------------*/
public String getID()
{
    return "";
}

/*----------------------------------------------------------------------------
** getName()
------------------------------------------------------------------------------*/
public String
getName()
{
    // Returns null once clearValues has dropped the map.
    return (String)this.getValue(BobStrings.NAME);
}

/*----------------------------------------------------------------------------
** getOldValue() - Get the rollback value for the named property
------------------------------------------------------------------------------*/
protected Object
getOldValue(String propName)
{
    synchronized (synchroObj)
    {
        if (rollbackValues != null)
            return rollbackValues.get(propName);

        return null;
    }
}

/*----------------------------------------------------------------------------
** getReload()
**
** Returns: While attribute values represent server state, reload indicates
**          whether the next access to that attribute should cause a fetch
**          to reload it.  setReload(true) indicates that the attribute
**          cache is now stale.
------------------------------------------------------------------------------*/
public boolean
getReload()
{
    return this.reload;
}

/*----------------------------------------------------------------------------
** getValue() - Get the current value for the named property
------------------------------------------------------------------------------*/
protected Object
getValue(String propName)
{
    synchronized (synchroObj)
    {
        if (currentValues != null)
            return currentValues.get(propName);

        return null;
    }
}

/*----------------------------------------------------------------------------
** hasChanges()
**
** Returns: true if there are any uncommitted changes
------------------------------------------------------------------------------*/
protected boolean
hasChanges()
{
    synchronized (synchroObj)
    {
        // Changes are tracked through rollback values, not current values. A property counts as
        // changed once putOldValue has recorded its original.
        return this.rollbackValues != null &&
               this.rollbackValues.size() > 0;
    }
}

/*----------------------------------------------------------------------------
** hasOldValue()
**
** Returns: true if URObject has a rollback value for a given property
------------------------------------------------------------------------------*/
protected boolean
hasOldValue(String propName)
{
    synchronized (synchroObj)
    {
        if (rollbackValues != null)
            return rollbackValues.containsKey(propName);

        return false;
    }
}

/*----------------------------------------------------------------------------
** hasValue()
**
** Returns: true if URObject has a value for a given property
------------------------------------------------------------------------------*/
protected boolean
hasValue(String propName)
{
    synchronized (synchroObj)
    {
        if (currentValues != null)
            return currentValues.containsKey(propName);

        return false;
    }
}

/*----------------------------------------------------------------------------
** isAutoCommit() - Will changes be immediately committed?
------------------------------------------------------------------------------*/
public boolean
isAutoCommit()
{
    return this.autoCommit;
}

/*----------------------------------------------------------------------------
** isDeleted()
**
** Returns: true if the object has been deleted
------------------------------------------------------------------------------*/
public boolean
isDeleted()
{
    return false;
}

/*----------------------------------------------------------------------------
** isRealized()
**
** Returns: true if the object exists in object-space
------------------------------------------------------------------------------*/
protected boolean
isRealized()
{
    return this.realized;
}

/*----------------------------------------------------------------------------
** isStale()
**
** Returns: true if object has uncommitted changes and has been notified
**          that the current value(s) on the server differ(s) from the current
**          "known" values.
------------------------------------------------------------------------------*/
public boolean
isStale()
{
    return this.stale;
}

/*----------------------------------------------------------------------------
** putOldValue() - Set the rollback value for the named property
------------------------------------------------------------------------------*/
protected void
putOldValue(String propName, Object value)
{
    synchronized (synchroObj)
    {
        if (this.rollbackValues == null)
            this.rollbackValues = new HashMap();

        // Only the first original is kept: setting a property from "a" to "b" then "c" leaves "a"
        // as its rollback value. hasOldValue takes synchroObj again, which works because Java
        // monitors are reentrant.
        if (!this.hasOldValue(propName))
            this.rollbackValues.put(propName, value);
    }
}
protected void
putOldValue(String propName, boolean newVal)
{
    this.putOldValue(propName, new Boolean(newVal));
}

/*----------------------------------------------------------------------------
** putValue() - Set the current value for the named property
------------------------------------------------------------------------------*/
protected void
putValue(String propName, Object value) throws BobException
{
    this.putValue(propName, value, true);
}
protected void
putValue(String propName, Object value, boolean save)
throws BobException
{
    // The stale check runs before the lock and before any write, so a stale object's current
    // values are left untouched.
    if (this.stale)
    {
        throw new BobException(ErrorAttr.API_STALE_OBJECT, "StaleObject");
    }

    synchronized (synchroObj)
    {
        if (this.currentValues == null)
            this.currentValues = new HashMap();

        this.currentValues.put(propName, value);
    }

    // With save false the value is stored without committing, even in auto-commit mode. commit
    // runs after synchroObj is released.
    if (save && this.autoCommit && this.allowAutoCommit())
        this.commit();
}
protected void
putValue(String propName, boolean newVal) throws BobException
{
    this.putValue(propName, new Boolean(newVal), true);
}
/**
 * The third argument is passed on as save; it does not touch the autoCommit field.
 */
protected void 
putValue(String propName, boolean newVal, boolean autoCommit) 
throws BobException
{
    this.putValue(propName, new Boolean(newVal), autoCommit);
}

/*----------------------------------------------------------------------------
** rollback() - undo changes since commit()
------------------------------------------------------------------------------*/
abstract
public void rollback();

/*----------------------------------------------------------------------------
** setAutoCommit() - turn automatic commits on/off
------------------------------------------------------------------------------*/
public void
setAutoCommit(boolean newVal) throws BobException
{
    // Switching on commits pending changes first, and if that commit throws, autoCommit stays off.
    // Switching off commits nothing.
    if (newVal != this.autoCommit)
    {
        if (newVal)
            this.commit();

        this.autoCommit = newVal;
    }
}

/*----------------------------------------------------------------------------
** setInfo()
**
** Fill in server-specific values
------------------------------------------------------------------------------*/
protected void
setInfo(DictAttr info)
{
    // Null info means the object is not in object space and its cache must be reloaded; non-null
    // means it is realized and loaded. setReload runs first, and setReload(true) marks the object
    // stale if uncommitted changes exist.
    this.setReload(info == null);
    this.setRealized(info != null);
}

/*----------------------------------------------------------------------------
** setName()
**
** Throws: BobException
------------------------------------------------------------------------------*/
public void
setName(String newName) throws BobException
{
    // The name can only change before the object is realized. A null name is stored as "", and in
    // auto-commit mode the change is committed at once.
    if (this.isRealized())
    {
        throw new BobException(ErrorAttr.API_ILLEGAL_SET,
            "Cannot set name on this object.");
    }

    this.putValue(BobStrings.NAME, (newName == null) ? "" : newName);
}

/*----------------------------------------------------------------------------
** setRealized() - Sets whether object is persistent
------------------------------------------------------------------------------*/
protected void
setRealized(boolean newVal)
{
    this.realized = newVal;
}

/*----------------------------------------------------------------------------
** setReload()
------------------------------------------------------------------------------*/
public void
setReload(boolean newVal)
{
    // Asking for a reload while uncommitted changes exist makes the object stale, which blocks
    // further putValue calls.
    if (newVal)
    {
        if (this.hasChanges())
            this.setStale(true);
    }

    this.reload = newVal;
}

/*----------------------------------------------------------------------------
** setStale()
------------------------------------------------------------------------------*/
public void
setStale(boolean newVal)
{
    this.stale = newVal;
}

/*----------------------------------------------------------------------------
** sync() - write through changes & read in new values from server
**
** Throws: BobException
------------------------------------------------------------------------------*/
abstract
public void sync() throws BobException;

/*----------------------------------------------------------------------------
** sync()
**
** Returns: Whether object was actually synced
** Throws: BobException
------------------------------------------------------------------------------*/
protected boolean
sync(String opcode, int unknownObjCode) throws BobException
{
    if (!this.isRealized())
        return false;

    ListAttr request = new ListAttr();
    request.add(opcode);
    request.add(this.getName());

    request = this.cxn.sendRequest(request);
    BobAttr resp = request.elementAt(2);

    if (resp instanceof ErrorAttr)
    {
        ErrorAttr ea = (ErrorAttr)resp;
        // The caller's not-found code is reported as BOB_NOOBJ, so a deleted object can be told
        // apart from other failures.
        if (ea.code == unknownObjCode)
            throw new BobException(ErrorAttr.BOB_NOOBJ, "Deleted URObject");

        throw new BobException(opcode, ea);
    }

    // Only a DictAttr result refreshes state through setInfo, which clears reload and sets
    // realized. Any other non-error result still returns true with state unchanged.
    if (resp instanceof DictAttr)
        this.setInfo((DictAttr)resp);

    return true;
}

/*----------------------------------------------------------------------------
** toString()
------------------------------------------------------------------------------*/
public String
toString()
{
    return this.getName();
}

}  //end class URObject
