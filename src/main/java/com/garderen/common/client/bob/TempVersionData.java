package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

/**
 *	In-memory version data object holder.
 *
 *	Provides convenience accessors over the attributes of a version.
 */
public final class TempVersionData {

    /**
     * Public and mutable. Every accessor below reads this field directly, so changes made through
     * it show up in them.
     */
    public DictAttr attrs;
    
    public TempVersionData() {
    	attrs = new DictAttr();
	}
    
    public TempVersionData(DictAttr dict) {
    	attrs = new DictAttr(dict);
	}
    
    public boolean equals( Object o ) {
        if ( !(o instanceof TempVersionData) ) {
            return false;
        } else {
            TempVersionData that = (TempVersionData)o;
            if ( this == that )
                return true;

            return this.attrs.equals(that.attrs);
        }
    }

    public int hashCode() {
        return attrs.size(); // equal attributes are of one size
    }
    
    /**
     *	Returns the table name for this version.
     */
    public String getTable() {
        return attrs.getString(BobStrings.TABLENAME);
    }
    
    /**
     *	Flag indicating whether or not this version is a cache version
     */
    public boolean isCache() {
        StringAttr cacheAttr = new StringAttr( attrs.getString(BobStrings.CACHE) );
    	return cacheAttr.toBool();
    }

    public String getComments() {
        return attrs.getString(BobStrings.COMMENTS);
    }
    
    /** Returns the deleted attribute of this version as a string */
    public String getDeleted() {
        // String form of DELETED; isDeleted reads the same key as a boolean.
        return attrs.getString(BobStrings.DELETED);
    }
    
    /** See if version is deleted */
    public boolean isDeleted() {
        return attrs.getBool(BobStrings.DELETED);
    }
    
    /** Extension for this version */
    public String getExt() {
        return attrs.getString(BobStrings.EXTENSION);
    }
    
    /** Version number */
    public int getNumber() {
        // VNUMBER must be present in attrs for this to return a number.
        return getvNumberInt().getValue();
    }
    
    /** Owner for this version */
    public String getOwner() {
        return attrs.getString(BobStrings.OWNER);
    }
    
    /** Returns a StringList containing pathnames for this version */
    public StringList getPathList() {
        // Returns null when PATHS is absent, whereas getPaths gives an empty string. The tag
        // accessors below behave the same way.
        ListAttr list = attrs.getList(BobStrings.PATHS);
        if ( list == null )
            return null;

        return list.toStringList();
    }
    
    /** Returns a comma separated list of paths for this version */
    public String getPaths() {
        ListAttr list = attrs.getList(BobStrings.PATHS);
        String LabelString = "";

        if ( list != null )
            LabelString = list.toString(",");

        return LabelString;
    }
    
    /** Returns a StringList containing tags for this version */
    public StringList getTagList() {
        ListAttr list = attrs.getList(BobStrings.TAGS);
        if ( list == null )
            return null;

        return list.toStringList();
    }
    
    /** Returns a comma separated list of tags for this version */
    public String getTags() {
        ListAttr list = attrs.getList(BobStrings.TAGS);
        String LabelString = "";

        if ( list != null )
            LabelString = list.toString(",");

        return LabelString;
    }
    
    public ListAttr getVariations() {
        ListAttr list = attrs.getList(BobStrings.VARIATIONS);
        // Never null. An empty list returned for a missing attribute is not stored in attrs, so
        // adding to it changes nothing.
        return list == null? new ListAttr() : list;
    }
    
    /** Date of this version */
    public VDate getvDate() {
        return attrs.getDate(BobStrings.VDATE);
    }
    
    /** String value of version number */
    public String getvNumber() {
        return getvNumberInt().toString();
    }
    
    /** Integer value of version number */
    public IntAttr getvNumberInt() {
        return attrs.getInt(BobStrings.VNUMBER);
    }
}
