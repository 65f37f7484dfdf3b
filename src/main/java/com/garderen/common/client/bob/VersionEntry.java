/*
 * Wraps one version-history entry, a DictAttr keyed by the same BobStrings names that VersionData
 * reads, behind typed getters. These return booleans for the deleted and filter flags, an IntAttr
 * for the version number and a VDate for the version date. Tags and paths come back either as
 * lists or as comma-joined strings. The entry also holds a Dialog reference that callers set and
 * read; it is kept apart from the attribute map and plays no part in equality.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.awt.Dialog;

/*****************************************************************************
**
** Dictionary of version history attributes (which themselves are simply
** lists, hashes, and scalars)
**
**
=============================================================================*/
public final
class VersionEntry
{
private static final boolean debug = false;
/**
 * Package-private and outside attrs, so equals ignores it; null until setWin is called.
 */
Dialog versWin = null;
/**
 * Public, so callers may change entries directly; every getter reads this map afresh on each call.
 */
public DictAttr attrs;

/*----------------------------------------------------------------------------
** Constructor
------------------------------------------------------------------------------*/
public
VersionEntry()
{
    // Starts with an empty map, so every getter finds its key absent.
    attrs = new DictAttr();
}

/*----------------------------------------------------------------------------
** Constructor
**
** Takes a DictAttr.
------------------------------------------------------------------------------*/
public
VersionEntry(DictAttr attrs)
{
    // Stores a new DictAttr built from the argument rather than the argument reference itself.
    this.attrs = new DictAttr(attrs);
}

/*----------------------------------------------------------------------------
** equals() - for VersionEntry comparison
------------------------------------------------------------------------------*/
public boolean
equals(Object verEntOrTag)
{
    // Despite the parameter name, only another VersionEntry can be equal; passing a String tag
    // gives false.
    if (!(verEntOrTag instanceof VersionEntry))
        return false;

    VersionEntry vEntry = (VersionEntry)verEntOrTag;

    // quick identity compare
    if (this == vEntry)
        return true;

    // Two entries are equal when their attribute maps are equal, whatever Dialog each one holds.
    return attrs.equals(vEntry.attrs);
}

/*----------------------------------------------------------------------------
** getComments()
------------------------------------------------------------------------------*/
public String
getComments()
{
    return attrs.getString(BobStrings.COMMENTS);
}

/*----------------------------------------------------------------------------
** getDeleted()
------------------------------------------------------------------------------*/
public String
getDeleted()
{
    // Reads the same DELETED key as isDeleted, but as a String.
    return attrs.getString(BobStrings.DELETED);
}

/*----------------------------------------------------------------------------
** getFilter()
------------------------------------------------------------------------------*/
public String
getFilter()
{
    // Reads the FILTER key as a String; isFilterable reads the same key as a boolean.
    return attrs.getString(BobStrings.FILTER);
}

/*----------------------------------------------------------------------------
** getNumber()
------------------------------------------------------------------------------*/
public int
getNumber()
{
    // Unwraps the IntAttr from getvNumberInt; getvNumber gives the same number through the
    // IntAttr's toString.
    return this.getvNumberInt().getValue();
}

/*----------------------------------------------------------------------------
** getOwner()
------------------------------------------------------------------------------*/
public String
getOwner()
{
    return attrs.getString(BobStrings.OWNER);
}

/*----------------------------------------------------------------------------
** getPathList() - get this entry's path list as a StringList
**
** Returns: null if there is no path list (perfectly valid)
------------------------------------------------------------------------------*/
public StringList
getPathList()
{
    // Absent paths give null here, while getPaths gives "" for the same case.
    ListAttr pathListAttr = attrs.getList(BobStrings.PATHS);
    if (pathListAttr == null)
        return null;

    return pathListAttr.toStringList();
}

/*----------------------------------------------------------------------------
** getPaths() - get this entry's path list as a string with comma separators
**
** Returns: "" if there is no path list (perfectly valid)
------------------------------------------------------------------------------*/
public String
getPaths()
{
    ListAttr pathListAttr = attrs.getList(BobStrings.PATHS);
    String LabelString="";
    if (pathListAttr != null)
    {
        // The path list is joined with "," as the separator.
        LabelString = pathListAttr.toString(",");
    }
    return LabelString;
}

/*----------------------------------------------------------------------------
** getTagList() - get this entry's tag list
**
** Returns: null if there is no tag list (perfectly valid)
------------------------------------------------------------------------------*/
public StringList
getTagList()
{
    ListAttr tagList = attrs.getList(BobStrings.TAGS);

    // Absent tags give null here, while getTags gives "" for the same case.
    return (tagList==null) ? null : tagList.toStringList();
}

/*----------------------------------------------------------------------------
** getTags() - get this entry's tag list as a String
**
** Returns: "" if there is no tag list (perfectly valid)
------------------------------------------------------------------------------*/
public String
getTags()
{
    ListAttr tagList = attrs.getList(BobStrings.TAGS);

    // The tag list is joined with "," as the separator.
    return (tagList==null) ? "" : tagList.toString(",");
}

/*----------------------------------------------------------------------------
** getWin() 
------------------------------------------------------------------------------*/
public Dialog 
getWin()
{
    return versWin;
}

/*----------------------------------------------------------------------------
** getvDate()
------------------------------------------------------------------------------*/
public VDate
getvDate()
{
    return attrs.getDate(BobStrings.VDATE);
}

/*----------------------------------------------------------------------------
** getvNumber()
------------------------------------------------------------------------------*/
public String
getvNumber()
{
    return this.getvNumberInt().toString();
}

/*----------------------------------------------------------------------------
** getvNumberInt()
------------------------------------------------------------------------------*/
public IntAttr
getvNumberInt()
{
    return attrs.getInt(BobStrings.VNUMBER);
}

/*----------------------------------------------------------------------------
** hasTags() 
------------------------------------------------------------------------------*/
public boolean
hasTags()
{
    // Checks only that a TAGS list is present, not how many tags it holds.
    return (attrs.getList(BobStrings.TAGS) != null);
}

/*----------------------------------------------------------------------------
** isDeleted()
------------------------------------------------------------------------------*/
public boolean
isDeleted()
{
    // Reads DELETED as a boolean; VersionData's lookups test the same key on raw entries.
    return attrs.getBool(BobStrings.DELETED);
}

/*----------------------------------------------------------------------------
** isFilterable()
------------------------------------------------------------------------------*/
public boolean
isFilterable()
{
    // Reads FILTER as a boolean, while getFilter returns the same key as a String.
    return attrs.getBool(BobStrings.FILTER);
}

/*----------------------------------------------------------------------------
** setWin() 
------------------------------------------------------------------------------*/
public void 
setWin(Dialog vWin)
{
    versWin = vWin;
}

}  //end class VersionEntry
