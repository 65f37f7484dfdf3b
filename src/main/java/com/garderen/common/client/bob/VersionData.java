/*
 * Caches an object's version state (current version number, version history list, and the working
 * copy's modification time and user), answers questions about it, and sends version commands to
 * the server. The cache is filled once, in a constructor. It comes either from attributes a
 * Content object already holds or from one getAttrs request for four attributes. No method here
 * refreshes it, so after createVersion, nameCurrentVersion, removeVersionName or restoreVersion
 * the cached number and history stay as they were until a new VersionData is built. Lookups scan
 * the history's DictAttr entries, matching by tag or by version number.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

/*****************************************************************************
**
**  Provides Bob support for version AKA/names.
**
=============================================================================*/
public final
class VersionData
{
private static final boolean debug = false;

/**
 * Set only by the Content constructor; stays null when built from a connection and an object ID.
 */
private Content cont;
private BobConnection cxn;
private String oid;
/**
 * Holds -1 when there is no object ID or the server returns no current version; hasCurrentVersion
 * also treats 0 as having no current version.
 */
private int verNum;   // version num (aka latest version name)
/**
 * List of DictAttr entries, one per version, read below through their VNUMBER, DELETED, TAGS and
 * VDATE keys; may be null.
 */
private ListAttr verHist;
/**
 * Working-copy modification time, compared against version dates in workingCopyIsDirty; may be
 * null.
 */
private VDate modTime;
private String modUser;

/*----------------------------------------------------------------------------
** Constructor
**
** Takes a previously-retrieved Content object
------------------------------------------------------------------------------*/
public
VersionData(Content c) throws BobException
{
    cont = c;
    cxn = c.cxn;
    oid = c.getID();

    DictAttr attrs = cont.getAttrs();
    // The Content's values are reused only when its attributes already carry the current version;
    // otherwise one server round trip fills all four fields.
    if (attrs.containsKey(BobStrings.CURRENT_VERSION))
    {
        verNum = cont.getCurrentVersion();
        verHist = cont.getVersionHistory();
        modTime = cont.getDate(BobStrings.VER_DATA_MOD_TIME);
        modUser = cont.getString(BobStrings.VER_DATA_MOD_USER);
    }
    else
    {
        // Request dynamic attributes from server, i.e., current version.
        getAttrs();
    }
}

/*----------------------------------------------------------------------------
** Constructor
**
** Takes a connection and an object ID.
------------------------------------------------------------------------------*/
public
VersionData(BobConnection c, String contID) throws BobException
{
    cxn = c; oid = contID;
    // No Content is available on this path, so cont stays null and every field comes from the
    // server.
    getAttrs();
}

/*----------------------------------------------------------------------------
** createVersion()
------------------------------------------------------------------------------*/
public void
createVersion(String tag, String comments) throws BobException
{
    DictAttr attrs = new DictAttr();
    if (tag != null)
        attrs.put (BobStrings.TAG, tag);
    if (comments != null)
        attrs.put (BobStrings.COMMENTS, comments);

    // Goes through the VHS client; the cached verNum and verHist are not updated by this call.
    cxn.getVhsClient().createObjVersion(oid, attrs);
}

/*----------------------------------------------------------------------------
** findVersionEntry()
------------------------------------------------------------------------------*/
private DictAttr
findVersionEntry(String name)
{
    boolean deleted;
    ListAttr tagList;

    // A null history means no tag can be found.
    if (verHist == null)
        return null;

    for (Enumeration e=verHist.elements(); e.hasMoreElements(); /* => */)
    {
        DictAttr verEntry = (DictAttr)e.nextElement();

        // Deleted entries are skipped, so a tag still listed on a deleted version does not match.
        deleted = verEntry.getBool(BobStrings.DELETED);
        if (!deleted)
        {
            tagList = verEntry.getList(BobStrings.TAGS);
            if (tagList!=null && tagList.contains(name))
            {
                // The first matching entry in history order wins if the same tag appears on more
                // than one entry.
                return verEntry;
            }
        }
    }

    return null;
}

/*----------------------------------------------------------------------------
** findVersionName()
**
** Returns: -1 if the named version is nonexistent.
------------------------------------------------------------------------------*/
public int
findVersionName(String name)
{
    int ver = -1;

    DictAttr attrs = findVersionEntry(name);
    if (attrs != null)
    {
        // Reads the matched entry's VNUMBER; for example, a tag found on the entry whose VNUMBER
        // is 3 gives 3.
        ver = (attrs.getInt(BobStrings.VNUMBER)).getValue();
    }

    return ver;
}

/*----------------------------------------------------------------------------
** getAttrs() - fetch all the version-related attributes from the VHS
**
** Throws: BobException
------------------------------------------------------------------------------*/
private void
getAttrs() throws BobException
{
    // With no object ID there is nothing to ask for; verNum becomes -1 and the other fields keep
    // their current values.
    if (oid == null)
    {
        this.verNum = -1;
        return;
    }

    StringList tagList = new StringList();
    tagList.add(BobStrings.CURRENT_VERSION);
    tagList.add(BobStrings.VERSION_HISTORY);
    tagList.add(BobStrings.VER_DATA_MOD_TIME);
    tagList.add(BobStrings.VER_DATA_MOD_USER);

    // All four attributes come back in one request.
    DictAttr attrs = cxn.getAttrs(oid, tagList);

    IntAttr currentVersionInt = attrs.getInt(BobStrings.CURRENT_VERSION);
    // A missing current version maps to -1, the same value used for a missing ID.
    verNum = currentVersionInt == null ? -1 : currentVersionInt.getValue();
    verHist = attrs.getList(BobStrings.VERSION_HISTORY);
    modTime = attrs.getDate(BobStrings.VER_DATA_MOD_TIME);
    modUser = attrs.getString(BobStrings.VER_DATA_MOD_USER);
}

/*----------------------------------------------------------------------------
** getEntry() - Get a version history entry by number
**
** Returns: null if no such entry found
------------------------------------------------------------------------------*/
public VersionEntry
getEntry(int which)
{
    // Negative numbers never match, and a null history gives null.
    if (which < 0 || verHist == null)
        return null;

    Enumeration enu = verHist.elements();
    while (enu.hasMoreElements())
    {
        DictAttr verEntry = (DictAttr) enu.nextElement();

        // Unlike tag lookup, deleted entries are not skipped here; a new VersionEntry is built for
        // the first entry whose VNUMBER equals which.
        int vnum = (verEntry.getInt(BobStrings.VNUMBER)).getValue();
        if (vnum == which)
            return new VersionEntry(verEntry);
    }

    return null;
}

/*----------------------------------------------------------------------------
** getHistory()
------------------------------------------------------------------------------*/
public ListAttr
getHistory()
{
    return this.verHist;
}

/*----------------------------------------------------------------------------
** getModTime()
------------------------------------------------------------------------------*/
public VDate
getModTime()
{
    return this.modTime;
}

/*----------------------------------------------------------------------------
** getModUser()
------------------------------------------------------------------------------*/
public String
getModUser()
{
    return this.modUser;
}

/*----------------------------------------------------------------------------
** getNumber()
------------------------------------------------------------------------------*/
public int
getNumber()
{
    return this.verNum;
}

/*----------------------------------------------------------------------------
** hasCurrentVersion()
**
** Returns: true When there is a current version that has not been deleted
------------------------------------------------------------------------------*/
public boolean
hasCurrentVersion()
{
    // Both 0 and -1 mean there is no current version. A current number whose entry is absent from
    // the history, or marked deleted, also gives false.
    if (this.verNum <= 0)
        return false;

    VersionEntry entry = this.getEntry(this.verNum);
    if ((entry != null) && (!entry.isDeleted()))
        return true;

    return false;
}

/*----------------------------------------------------------------------------
** hasVersionName()
------------------------------------------------------------------------------*/
public boolean
hasVersionName(String name)
{
    DictAttr attrs = findVersionEntry(name);
    return attrs != null;
}

/*----------------------------------------------------------------------------
** isNumber()
------------------------------------------------------------------------------*/
private static boolean
isNumber(String str)
{
    // Only the first character is tested, so str must be non-empty, and any string starting with a
    // digit is treated as a number.
    char firstChar = str.charAt(0);
    return Character.isDigit(firstChar);
}

/*----------------------------------------------------------------------------
** nameCurrentVersion()
------------------------------------------------------------------------------*/
public void
nameCurrentVersion(String name) throws BobException
{
    DictAttr args = new DictAttr();
    // This APPLY operation and REMOVE in removeVersionName are the only difference between the two
    // label requests.
    args.put(BobStrings.LABEL_OPN, BobStrings.APPLY);
    args.put(BobStrings.TAG, name);
    cxn.labelObjVersion(oid, args);
}

/*----------------------------------------------------------------------------
** needsRestore()
**
** Returns: true if the given version is not the current one or the
**          working copy is dirty
------------------------------------------------------------------------------*/
public boolean
needsRestore(String which) throws BobException
{
    // A leading digit means a version number, anything else a tag name; an unknown tag yields -1.
    int verNo = -1;
    if (isNumber(which))
        verNo = Integer.parseInt(which);
    else
        verNo = this.findVersionName(which);

    // With verNum 4, the argument "4", or a tag on version 4, needs no restore unless the working
    // copy is dirty; a tag on version 2 or an unknown tag (-1) does.
    return verNo != this.verNum || this.workingCopyIsDirty();
}

/*----------------------------------------------------------------------------
** removeVersionName()
------------------------------------------------------------------------------*/
public void
removeVersionName(String name) throws BobException
{
    DictAttr args = new DictAttr();
    args.put(BobStrings.LABEL_OPN, BobStrings.REMOVE);
    args.put(BobStrings.TAG, name);
    cxn.labelObjVersion(oid, args);
}

/*----------------------------------------------------------------------------
** restoreVersion()
------------------------------------------------------------------------------*/
public void
restoreVersion(String which, String comment) throws BobException
{
    DictAttr attrs = new DictAttr();
    if (comment != null)
        attrs.put (BobStrings.COMMENTS, comment);

    if (isNumber(which))
    {
        // A leading digit sends the version by number; otherwise the string goes out as a tag.
        attrs.put(BobStrings.VNUMBER, new IntAttr(which));
    }
    else
    {
        attrs.put(BobStrings.TAG, which);
    }

    cxn.getVhsClient().restoreObjVersion(oid, attrs);
}

/*----------------------------------------------------------------------------
** workingCopyIsDirty()
**
** Returns: true if content has been modified since new version of
**          working copy was created
------------------------------------------------------------------------------*/
public boolean
workingCopyIsDirty()
{
    // No history means no saved version, so the working copy counts as dirty.
    if (verHist == null || verHist.size() == 0)
        return true;

    // Without a modification time there is nothing to compare, so the copy counts as clean.
    if (this.modTime == null)
        return false;

    VDate verNumDate = null;   // date of version <number>

    for (Enumeration e = verHist.elements(); e.hasMoreElements(); /* => */)
    {
        DictAttr verEntry = (DictAttr)e.nextElement();

        boolean deleted = verEntry.getBool(BobStrings.DELETED);

        if (!deleted)
        {
            IntAttr verInt = verEntry.getInt(BobStrings.VNUMBER);
            int num = verInt.getValue();

            // version zero, when present, decides
            if (num == 0)
            {
                // Version 0 ends the scan at once, even if the current version's date was already
                // found earlier; the result is dirty only if modTime is after version 0's date.
                VDate verZeroDate = verEntry.getDate(BobStrings.VDATE);
                return (this.modTime.after(verZeroDate));
            }

            // The current version's date is used only when no non-deleted version 0 is seen.
            if (num == this.verNum)
                verNumDate = verEntry.getDate(BobStrings.VDATE);
        }
    }

    // If the current version's entry is missing or deleted, the copy counts as clean.
    return verNumDate == null ? false : this.modTime.after(verNumDate);
}

}  //end class VersionData
