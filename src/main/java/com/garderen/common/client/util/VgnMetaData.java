/*
 * Holds one template's metadata record: id, type, cache and variations flags, extension, table
 * name, object id and list of paths. String setters cut values to fixed maximum lengths, and
 * equality and hashing use only the id, so two records for the same template are equal whatever
 * their other fields. splitPaths turns the path list into a String array, which the reader uses to
 * index templates by path.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;

public class VgnMetaData {

  /**
   * Maximum lengths applied by the string setters through strncpy; a 30-character extension keeps
   * its first 20.
   */
  public static final int MT_EXTENSION_SZ = 20;
  public static final int MT_TABLENAME_SZ = 64;
  public static final int MT_OID_SZ       = 16;
  public static final int MT_PATH_SZ      = 256;  
  private int    mTemplateId;		      // PK
  private int    mTemplateType;
  private boolean mCache;
  private boolean mVariations;
  private String mExtension;
  private String mTableName;
  private String mOid;
  private ListAttr mPath;				//  template paths


  public VgnMetaData() {
	mTemplateId   = 0;
	mTemplateType = 0;
	mCache        = false;
	mVariations   = false;
	mExtension    = null;
	mTableName    = null;
	mOid          = null;
	mPath         = null;
  }

  public VgnMetaData(int templateId) {
    this();
    mTemplateId = templateId;
    }

  /**
   *   Copy constructor.
   */
  VgnMetaData(VgnMetaData md) {
    // Copies field by field; mPath receives the same ListAttr reference that the source's getter
    // returns.
    mTemplateId   = md.getMTemplateId  ();
    mTemplateType = md.getMTemplateType();
    mCache        = md.getMCache       ();
    mVariations   = md.getMVariations  ();
    mExtension    = md.getMExtension   ();
    mTableName    = md.getMTableName   ();
    mOid          = md.getMOid         ();

	mPath         = md.getMPath        ();
    }

  /**  Two VgnMetaData objects are the "equals", if they have the same id.
  */
  public boolean equals(Object md) {
    return ( md instanceof VgnMetaData && mTemplateId == ((VgnMetaData)md).getMTemplateId() );
    }

  /**
   * Consistent with equals, since both use only mTemplateId.
   */
  public int hashCode() { return mTemplateId; }


  public boolean getMCache      ()		{ return mCache; }

  public String  getMExtension  ()		{ return mExtension; }
  public String  getMOid        ()		{ return mOid; }
  public ListAttr getMPath       ()		{ return mPath; }
  public String  getMTableName  ()		{ return mTableName; }

  public int     getMTemplateId ()		{ return mTemplateId; }
  public int     getMTemplateType()		{ return mTemplateType; }
  public boolean getMVariations ()		{ return mVariations; }


  public void setMCache      (boolean c  )	{ mCache = c; }

  public void setMExtension  (String str)	{ mExtension = strncpy(str, MT_EXTENSION_SZ); }
  public void setMOid        (String str)	{ mOid = strncpy(str, MT_OID_SZ); }
  /**
   * Unlike the other setters, it returns this for chaining and applies no length limit.
   */
  public VgnMetaData                      setMPath       (ListAttr str) {
     mPath = str ;
     return this;
     }
  public void setMTableName  (String str)	{ mTableName = strncpy(str, MT_TABLENAME_SZ); }

  public void setMTemplateId (int id)		{ mTemplateId = id; }
  public void setMTemplateType(int t )		{ mTemplateType = t; }
  public void setMVariations (boolean v)	{ mVariations = v; }

  /**
  Extract the paths contained within the mPath field.*/
  public String[] splitPaths() {
    // Returns null when there is no list. It takes exactly size() elements from the enumeration,
    // each cast to StringAttr.
    ListAttr paths = getMPath();
    if (paths==null) return null;
	Enumeration enumeration = paths.elements();
	String[] pathArray = new String[paths.size()];
	for (int i=0; i<paths.size(); i++) {
	  StringAttr strAttr = (StringAttr) enumeration.nextElement();
	  pathArray[i] = strAttr.getValue();
	}
	
    return pathArray;
    }

  /**
   * Null passes through, strings within the limit are returned as they are, and longer ones are
   * cut, e.g. "abcdef" with limit 4 gives "abcd".
   */
  private String strncpy(String s, int maxLength) {
    if (s==null) return null;
    if (s.length()<=maxLength) return s;
    return s.substring(0, maxLength);
    }


    /**
     * The path list is not included in the text.
     */
    public String toString() { return (
      "VgnMetaData [" +
		  "mTemplateId=" + mTemplateId + "  " +
		  " mTemplateType=" + mTemplateType + "  " +
		  " mCache=" + mCache + "  " +
		  " mVariations=" + mVariations + "  " +
		  " mExtension=" + mExtension + "  " +
		  "mTableName=" + mTableName + "  " +
		  "mOid=" + mOid + "  " +
		  "]"
		);
    }

}
