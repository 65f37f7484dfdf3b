package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.StringList;

/**
 * Internal file access object.
 * <br>Record metadata for database-backed content.
 */

public final class InternalFile
extends Content
{
  private static final boolean debug = false;

  /**
   * These are separate from ExternalFile's lists but follow the same rules: lazy build, shared by
   * all InternalFile objects, reset by onDisconnect().
   */
  private static StringList	summaryAttrList = null;
  private static StringList	detailAttrList = null;

  /**
   * Constructor.
   * <br>Calls constructor InternalFile(cxn, null, null).
   *
   * @param cxn connection to server object
   */
  public InternalFile(BobConnection cxn)
  {
    this(cxn, null, null);
  }

  /**
   * Constructor with object ID.
   * <br>Calls constructor InternalFile(cxn, id, null).
   *
   * @param cxn connection to server object
   * @param id object ID
   */
  public InternalFile(BobConnection cxn, String id)
  {
    this(cxn, id, null);
  }

  /**
   * Constructor with object ID and object attributes.
   * <br>Sets object type to BobStrings.RECORD.
   * <br>Calls Content(cxn, id, dict).
   *
   * @param cxn connection to server object
   * @param id object ID
   * @param dict object attributes
   */
  public InternalFile(BobConnection cxn, String id, DictAttr dict)
  {
    super(cxn, id, dict);
    try
    {
      // The type is forced to RECORD after the Content constructor runs. A BobException here is
      // dropped, so construction never fails on it.
      setAttrLocal(BobStrings.TYPE, BobStrings.RECORD, false);
    }
    catch (BobException be) { }
  }

  /**
   * Add summary (basic) attribute to extend the summary
   * attribute list.  This can be used to by content
   * objects to pre-fetch extra attributes while reading
   * catalogs.  Should be called only once per session,
   * before any data has been loaded.  Attribute names
   * are not checked as valid, unless they are added to
   * the current list.
   *
   * @param attr attribute name to add as a summary attribute
   *
   * @see #getSummaryAttrList
   * @see com.garderen.common.client.bob.BobObject#setAttr BobObject.setAttr
   */
  public static void addSummaryAttr(String attr)
  {
    StringList list = summaryAttrs();
    // The change applies to every InternalFile until onDisconnect() clears the list. Duplicate
    // names are ignored.
    if ( !list.contains(attr) ) list.add(attr);
  }

  /**
   * Determine if this type of Bob object can be copied.
   *
   * @return false
   */
  public boolean canCopy()
  {
    return(false);
  }

  /**
   * Copy an object with data pulled from the server.
   * <br>Unsupported for Internal File objects; always throws NoSuchMethodError.
   *
   * @return copied Bob object
   */
  public BobObject copy()
  throws BobException
  {
    // This throws an Error, not a BobException, so BobException handlers will not catch it. Check
    // canCopy() first.
    throw new NoSuchMethodError();
  }

  /**
   * Get a list of the detailed (complete) attributes associated with an internal file object.
   *
   * @return the detailed attribute list
   * @see #setAttr BobObject.setAttr
   */
  public static StringList detailAttrs()
  {
    // Unlike ExternalFile, this adds the database, table and primary-key attributes. ROW_ID sits
    // in the summary set, not here.
    if (null == detailAttrList)
    {
      detailAttrList = new StringList();
      detailAttrList.add(BobStrings.ALWAYS_PRIVATE);
      detailAttrList.add(BobStrings.CONTENT_CATALOG);
      detailAttrList.add(BobStrings.CURRENT_VERSION);
      detailAttrList.add(BobStrings.DATABASE_NAME);
      detailAttrList.add(BobStrings.DATABASE_SERVER);
      detailAttrList.add(BobStrings.HISTORY);
      detailAttrList.add(BobStrings.MODIFIED_BY);
      detailAttrList.add(BobStrings.MOD_TIME);
      detailAttrList.add(BobStrings.NAME_OF_TABLE);
      detailAttrList.add(BobStrings.NOTES);
      detailAttrList.add(BobStrings.PRIMARY_KEY_NAME);
      detailAttrList.add(BobStrings.PROJECT_NAME);
      detailAttrList.add(BobStrings.TASK);
      detailAttrList.add(BobStrings.VER_DATA_MOD_TIME);
      detailAttrList.add(BobStrings.VER_DATA_MOD_USER);
      detailAttrList.add(BobStrings.VERSION_HISTORY);
      detailAttrList.add(BobStrings.WORKFLOW);
    }
    return(detailAttrList);
  }

  /**
   * Get the database name from the record instance on the server connection.
   *
   * @return database name
   *
   * @see #setDatabaseName
   */
  public String getDatabaseName()
  {
    String sDbName = getString(BobStrings.DATABASE_NAME);
    // Null is mapped to "", so callers need no null check. An unset value and an empty value look
    // the same to them. The other getters below follow the same rule.
    return(sDbName == null ? "" : sDbName);
  }

  /**
   * Get the database server for the record instance on the content server.
   *
   * @return ASCII ID of the server
   *
   * @see #setDatabaseServer
   */
  public String getDatabaseServer()
  {
    String sServer = getString(BobStrings.DATABASE_SERVER);
    return(sServer == null ? "" : sServer);
  }

  /**
   * Get the attribute list containing the "detailed" attribute name.
   * Detailed can be considered as the rest of the attributes the server
   * must provide. This is the implementor's backdoor way of letting the
   * client choose how far down the attribute set should go.
   *
   * @return the detailed attribute list
   */
  protected StringList getDetailAttrList()
  {
    return(detailAttrs());
  }

  /**
   * Returns the ASCII identifier for this Bob object type.
   *
   * @return Record string.
   */
  public String getObjectType()
  {
    return(BobStrings.RECORD);
  }

  /**
   * Get the primary key column name for the table containing the record.
   *
   * @return column name or ""
   *
   * @see #setPrimaryKey(String)
   */
  public String getPrimaryKey()
  {
    String sPrimaryKeyName = getString(BobStrings.PRIMARY_KEY_NAME);
    return(sPrimaryKeyName == null ? "" : sPrimaryKeyName);
  }

  /**
   * Get the internal record identifier
   * @return ID of the record in the internal record or ""
   *
   * @see #setRecordId(String)
   */
  public String getRecordId()
  {
    String sRowId = getString(BobStrings.ROW_ID);
    return(sRowId == null ? "" : sRowId);
  }

  /**
   * Get the attribute list containing the "summary" attribute name.
   * Summary set can be considered as the minimum number of attributes
   * the server must provide to discribe the object. This is the implementor's
   * way of letting the client choose how far down the attribute set should go.
   *
   * @return the summary attribute list
   *
   * @see #addSummaryAttr
   * @see com.garderen.common.client.bob.BobObject#setAttr BobObject.setAttr
   */
  protected StringList getSummaryAttrList()
  {
    return(summaryAttrs());
  }

  /**
   * Get the internal record's table name for retrieval
   * from the datbase corresponding to this object.
   *
   * @return name of the table containing the data for this record type
   *
   * @see #setTable(String)
   */
  public String getTable()
  {
    String sTable = getString(BobStrings.NAME_OF_TABLE);
    return(sTable == null ? "" : sTable);
  }

  /**
   * Get the logical size limitation for the internal file name.
   *
   * @return max size for the logical name
   */
  public int maxNameLength()
  {
    // This shares ExternalFile's name limit, so changing that constant changes both file kinds.
    return(ExternalFile.MAX_NAME_LENGTH);
  }

  /**
   * Called on disconnect to clear static references.
   */
  public static void onDisconnect()
  {
    // Attributes added through addSummaryAttr are dropped. The next call rebuilds the defaults.
    summaryAttrList = null;
    detailAttrList = null;
  }

  /**
   * Set the database name with connection to the server database.
   * Cannot be set once the object exists on the server.
   *
   * @param sDbName database name
   *
   * @see #getDatabaseName
   */
  public void setDatabaseName(String sDbName)
  throws BobException
  {
    // The database, server, table, primary key and record ID can be set only before the object
    // exists on the server. After that each setter throws API_ILLEGAL_SET, so set them all before
    // creation.
    if (isRealized())
    {
      throw new BobException(ErrorAttr.API_ILLEGAL_SET,
        "Cannot set database on existing record object.");
    }
    setAttr(BobStrings.DATABASE_NAME, sDbName);
  }

  /**
   * Set the database server of the server database.
   * Cannot be set once the object exists on the server.
   *
   * @param sServer ID of the content server
   *
   * @see #getDatabaseServer
   */
  public void setDatabaseServer(String sServer)
  throws BobException
  {
    if (isRealized())
    {
      throw new BobException(ErrorAttr.API_ILLEGAL_SET,
        "Cannot set database server on existing record object.");
    }
    setAttr(BobStrings.DATABASE_SERVER, sServer);
  }

  /**
   * Set the primary key name of the table in the database on the server connection.
   * Cannot be set once the object exists on the server.
   *
   * @param sPrimaryKey primary key column name
   *
   * @see #getPrimaryKey
   */
  public void setPrimaryKey(String sPrimaryKey)
  throws BobException
  {
    if (isRealized())
    {
      throw new BobException(ErrorAttr.API_ILLEGAL_SET,
        "Cannot set primary key on existing record object.");
    }
    setAttr(BobStrings.PRIMARY_KEY_NAME, sPrimaryKey);
  }


  /**
   * Set the Bob ID to relate the file to the contents in a table row.
   * Cannot be set once the object exists on the server.
   *
   * @param sRowId text Bob ID
   *
   * @see #getRecordId
   */
  public void setRecordId(String sRowId)
  throws BobException
  {
    if (isRealized())
    {
      throw new BobException(ErrorAttr.API_ILLEGAL_SET,
        "Cannot set record ID on existing record object.");
    }
    setAttr(BobStrings.ROW_ID, sRowId);
  }

  /**
   * Set the table name in the database on the server connection.
   * Cannot be set once the object exists on the server.
   *
   * @param sTable table name
   *
   * @see #getTable
   */
  public void setTable(String sTable)
  throws BobException
  {
    if (isRealized())
    {
      throw new BobException(ErrorAttr.API_ILLEGAL_SET,
        "Cannot set database table on existing record object.");
    }
    setAttr(BobStrings.NAME_OF_TABLE, sTable);
  }

  /**
   * Get a list of the summary (basic) attributes associated with an internal file object.
   *
   * @return the summary attribute list
   * @see #setAttr BobObject.setAttr
   */
  public static StringList summaryAttrs()
  {
    // In place of ExternalFile's PATHS, this default set carries ROW_ID, so the record ID is
    // fetched with catalog reads.
    if (null == summaryAttrList)
    {
      summaryAttrList = new StringList();
      summaryAttrList.add(BobStrings.CREATED_BY);
      summaryAttrList.add(BobStrings.CREATE_TIME);
      summaryAttrList.add(BobStrings.CURRENT_TASK);
      summaryAttrList.add(BobStrings.LOCKED_BY);
      summaryAttrList.add(BobStrings.LOCK_DEPTH);
      summaryAttrList.add(BobStrings.LOCK_TIME);
      summaryAttrList.add(BobStrings.LOCK_SESSION);
      summaryAttrList.add(BobStrings.LOCK_PERSISTENT);
      summaryAttrList.add(BobStrings.NAME);
      summaryAttrList.add(BobStrings.OID);
      summaryAttrList.add(BobStrings.PROJECT);
      summaryAttrList.add(BobStrings.ROW_ID);
      summaryAttrList.add(BobStrings.STATE);
      summaryAttrList.add(BobStrings.SUBTYPE);
      summaryAttrList.add(BobStrings.TYPE);
    }
    return(summaryAttrList);
  }
}
