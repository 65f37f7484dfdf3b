package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VFile;

/**
 * External file access object.
 * <br>Set/Get Path metadata; support attached contents.
 */

public final class ExternalFile
extends Content
{
  private static final boolean debug = false;

  /**
   * Upper bound reported by maxPathLength(); InternalFile reuses MAX_NAME_LENGTH below, so
   * changing it changes both file kinds.
   */
  public static final int MAX_PATH_LENGTH = 241;
  public static final int MAX_NAME_LENGTH = 163;

  /**
   * Built lazily and held statically, so one list is shared by every ExternalFile in the JVM.
   * onDisconnect() sets both back to null, and the next call rebuilds them with defaults only.
   */
  private static StringList	summaryAttrList = null;
  private static StringList	detailAttrList = null;

  /**
   * Constructor.
   * <br>Calls constructor ExternalFile(cxn, null, null).
   *
   * @param cxn connection to server object
   */
  public ExternalFile(BobConnection cxn)
  {
    this(cxn, null, null);
  }

  /**
   * Constructor with object ID.
   * <br>Calls constructor ExternalFile(cxn, id, null).
   *
   * @param cxn connection to server object
   * @param id object ID
   */
  public ExternalFile(BobConnection cxn, String id)
  {
    this(cxn, id, null);
  }

  /**
   * Constructor with object ID and object attributes.
   * <br>Sets object type to BobStrings.FILE.
   * <br>Calls Content.Content(cxn, id, dict).
   *
   * @param cxn connection to server object
   * @param id object ID
   * @param dict object attributes
   */
  public ExternalFile(BobConnection cxn, String id, DictAttr dict)
  {
    super(cxn, id, dict);
    // The type is forced to FILE after the Content constructor runs. A BobException here is
    // dropped, so construction never fails on it.
    try
    {
      setAttrLocal(BobStrings.TYPE, BobStrings.FILE, false);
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
    // This changes the shared list, so the attribute applies to every ExternalFile until
    // onDisconnect() clears it. After that it must be added again. Adding a name that is already
    // present does nothing.
    StringList list = summaryAttrs();
    if ( !list.contains(attr) ) list.add(attr);
  }

  /**
   * Determine if this type of Bob object can be copied.
   *
   * @return false
   */
  public boolean canCopy()
  {
    return (false);
  }

  /**
   * Copy an object with data pulled from the server.
   * <br>Unsupported for external file objects; always throws NoSuchMethodError.
   *
   * @return copied Bob object
   */
  public BobObject copy() throws BobException
  {
    // NoSuchMethodError is an Error, not a BobException, so callers catching BobException will not
    // catch it. Check canCopy() first.
    throw new NoSuchMethodError();
  }

  /**
   * Structurally create a Bob Object on the server by the object ID and dictionary attributes.
   * <BR>Expects name to be set.
   * <BR>Expects path to be set.
   *
   * @param type type of object
   * @param dict initial set of attributes to set on the object
   * @return returned dictionary with all attributes assigned on the newly created object
   */
  protected DictAttr createObj(String type, DictAttr dict)
  throws BobException
  {
    // A name of only whitespace counts as empty, e.g. "  " is rejected. Both checks run before
    // anything is passed to Content.createObj.
    String sName = dict.getString(BobStrings.NAME);
    if (null == sName || 0 == sName.trim().length() )
    {
      throw ( new BobException(ErrorAttr.API_ILLEGAL_SET, "Name cannot be empty."));
    }
    ListAttr path = dict.getList(BobStrings.PATHS);
    if (null == path || 0 == path.size())
    {
      throw ( new BobException(ErrorAttr.API_ILLEGAL_SET, "Path cannot be empty."));
    }
    else
    {
      // Only the first path entry is checked. Later entries are passed on as they are.
      String sPath = path.stringAt(0);
      if (null == sPath || 0 == sPath.trim().length())
      {
        throw ( new BobException(ErrorAttr.API_ILLEGAL_SET, "Path cannot be empty."));
      }
    }
    return (super.createObj(type, dict));
  }

  /**
   * Get a list of the detailed (complete) attributes associated with an external file object.
   *
   * @return the detailed attribute list
   * @see #setAttr BobObject.setAttr
   */
  public static StringList detailAttrs()
  {
    // The same list instance is returned on every call until onDisconnect(), so a caller that
    // edits it changes it for all ExternalFile objects.
    if (null == detailAttrList)
    {
      detailAttrList = new StringList();
      detailAttrList.add(BobStrings.ALWAYS_PRIVATE);
      detailAttrList.add(BobStrings.CONTENT_CATALOG);
      detailAttrList.add(BobStrings.CURRENT_VERSION);
      detailAttrList.add(BobStrings.HISTORY);
      detailAttrList.add(BobStrings.MODIFIED_BY);
      detailAttrList.add(BobStrings.MOD_TIME);
      detailAttrList.add(BobStrings.NOTES);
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
   * Get the file stored on the server to disk with its current content version.
   * <br>Usage:  objFile.extractContents("local_file").
   *
   * @param sLocalPath local file name
   *
   * @see #extractContents(int, String) for extracting contents of another version
   */
  public void extractContents(String sLocalPath)
  throws BobException
  {
    cxn.getVhsClient().getObjFile(getID(), new VFile(sLocalPath));
  }

  /**
   * Get the file stored on the server to disk with a version number.
   * <br>Usage:  objFile.extractContents(versionNum, "local_file").
   * <br>A version number below 1 extracts the current version.
   *
   * @param iVersion version number
   * @param sLocalPath local file name
   *
   * @see #extractContents(String, String) for extracting contents by version tag
   */
  public void extractContents(int iVersion, String sLocalPath)
  throws BobException
  {
    // Zero and negative numbers mean the current version, e.g. extractContents(0, "f") behaves
    // like extractContents("f").
    if(iVersion < 1)
    {
      extractContents(sLocalPath);
      return;
    }
    DictAttr dict = new DictAttr();
    dict.put(BobStrings.VNUMBER, iVersion);
    cxn.getVhsClient().getObjFile2(getID(), dict, new VFile(sLocalPath));
  }

  /**
   * Get the file stored on the server to disk with a version tag.
   * <br>Usage:  objFile.extractContents("tag_name", "local_file").
   *
   * @param sVersion version tag
   * @param sLocalPath local file name
   *
   * @see #extractContents(int, String) for extracting contents by version number
   */
  public void extractContents(String sVersion, String sLocalPath)
  throws BobException
  {
    // The tag is sent as given. Nothing here checks it for null or empty.
    DictAttr dict = new DictAttr();
    dict.put(BobStrings.TAG, sVersion);
    cxn.getVhsClient().getObjFile2(getID(), dict, new VFile(sLocalPath));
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
   * @return File string.
   */
  public String getObjectType()
  {
    return(BobStrings.FILE);
  }

  /**
   * Get the parsed suffix of the content path attribute.
   *
   * @return the derived suffix of the file
   */
  public String getSuffix()
  {
    // A null path gives "". Otherwise the text after the last period is used, or "tmp" when there
    // is none. Examples: "a/report.txt" gives "txt". ".profile" gives "tmp", because a period at
    // index 0 is not counted. "notes." gives "tmp". The search covers the whole path, so
    // "dir.v2/readme" gives "v2/readme".
    String sSuffix = "";
    String sPath = getPath();
    if (sPath != null)
    {
      int iPeriod = sPath.lastIndexOf('.');
      if (iPeriod > 0)
      {
        sSuffix = sPath.substring(iPeriod + 1);
      }
      if (sSuffix == null || sSuffix.length() == 0)
      {
        sSuffix = "tmp";
      }
    }
    return (sSuffix);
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
   * Get the logical size limitation for the external file name.
   *
   * @return max size for the logical name
   */
  public int maxNameLength()
  {
    return(MAX_NAME_LENGTH);
  }

  /**
   * Get the logical size limitation for the external file path.
   *
   * @return the max size for the path
   */
  public int maxPathLength()
  {
    return(MAX_PATH_LENGTH);
  }

  /**
   * Called on disconnect to clear static references.
   */
  public static void onDisconnect()
  {
    // Any attributes added through addSummaryAttr are lost here. The next summaryAttrs() call
    // rebuilds only the default set.
    summaryAttrList = null;
    detailAttrList = null;
  }

  /**
   * Mutator wrapper for setAttr method.
   * <br>Setting the paths attribute locks the object around the update.
   *
   * @param sObjectId object id of the object
   * @param sName attribute name
   * @param attr attribute
   */
  protected void setAttrX(String sObjectId, String sName, BobAttr attr)
  throws BobException
  {
    // Only PATHS updates are wrapped in the lock. All other attributes go through the Content
    // handling. If lockX throws, the write and the unlock are both skipped.
    if (sName.equals(BobStrings.PATHS))
    {
      cxn.lockX(sObjectId, modCount(), false);
      try
      {
        cxn.getVhsClient().setAttr(sObjectId, sName, attr);
      }
      finally
      {
        // The unlock runs even when setAttr fails. Any unlock error is caught, so the write's own
        // exception is not replaced. Only BOB_NOOBJ marks the object deleted; other unlock errors
        // are ignored.
        try
        {
          cxn.unlockX(sObjectId, -1);
        }
        catch (BobException be)
        {
          if (be.code == ErrorAttr.BOB_NOOBJ)
            setDeleted();
        }
      }
    }
    else
    {
      super.setAttrX(sObjectId, sName, attr);
    }
  }

  /**
   * Mutator wrapper for setAttrs.
   * <br>Setting the paths attribute locks the object around the update.
   *
   * @param sObjectId object id of the object
   * @param dict dictionary of attributes
   */
  protected void setAttrsX(String sObjectId, DictAttr dict)
  throws BobException
  {
    // When PATHS is present, the whole dictionary is sent in one locked call, and super.setAttrsX
    // is skipped for every key in it. Lock and unlock follow the same rules as setAttrX.
    if (dict.containsKey(BobStrings.PATHS))
    {
      cxn.lockX(sObjectId, modCount(), false);
      try
      {
        cxn.getVhsClient().setAttrs(sObjectId, dict);
      }
      finally
      {
        try
        {
          cxn.unlockX(sObjectId, -1);
        }
        catch (BobException be)
        {
          if (be.code == ErrorAttr.BOB_NOOBJ)
            setDeleted();
        }
      }
    }
    else
    {
      super.setAttrsX(sObjectId, dict);
    }
  }

  /**
   * Set the contents of a file from a memory array.
   *
   * @param ab the byte array to use in loading
   *
   * @see #setContentsFromPath(String) setContentsFromPath(String) for loading a file from disk
   */
  public void setContentsFromBytes(byte ab[])
  throws BobException
  {
    // isRealized() is passed as the resubmit flag: true for an object already on the server, false
    // for a new one.
    cxn.getVhsClient().submit(ab, getID(), isRealized());
  }

  /**
   * Set the contents of a file version from memory, explicitly specifying resubmit.
   *
   * @param ab the byte array to use in loading
   * @param resubmit resubmit flag passed to the server
   *
   * @see #setContentsFromPath(String) setContentsFromPath(String) for loading a file from disk
   */
  public void setContentsFromBytes(byte ab[], boolean resubmit)
  throws BobException
  {
    cxn.getVhsClient().submit(ab, getID(), resubmit);
  }

  /**
   * Set the contents of a file from a local path name.
   *
   * @param sPath the local path name
   *
   * @see #setContentsFromBytes(byte[]) setContentsFromBytes(byte[]) for loading a file from memory
   */
  public void setContentsFromPath(String sPath)
  throws BobException
  {
    cxn.getVhsClient().submit(new VFile(sPath), getID(), isRealized());
  }

  /**
   * Set the contents of a file from a local path name, explicitly specifying resubmit.
   *
   * @param sPath the local path name
   * @param resubmit resubmit flag passed to the server
   *
   * @see #setContentsFromBytes(byte[], boolean) setContentsFromBytes(byte[], boolean) for loading a file from memory
   */
  public void setContentsFromPath(String sPath, boolean resubmit)
  throws BobException
  {
    cxn.getVhsClient().submit(new VFile(sPath), getID(), resubmit);
  }

  /**
   * Set the "path" attribute for the file.
   *
   * @param sPath the path value to set
   */
  public void setPath(String sPath)
  throws BobException
  {
    // The path is stored as a two-entry list with an empty second entry. createObj checks only the
    // first entry.
    setAttr(BobStrings.PATHS, new ListAttr(sPath, ""));
  }

  /**
   * Get a list of the summary (basic) attributes associated with an external file object.
   *
   * @return the summary attribute list
   * @see #setAttr BobObject.setAttr
   */
  public static StringList summaryAttrs()
  {
    // Same sharing and reset rules as detailAttrs(). PATHS is part of the default summary set.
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
      summaryAttrList.add(BobStrings.PATHS);
      summaryAttrList.add(BobStrings.PROJECT);
      summaryAttrList.add(BobStrings.STATE);
      summaryAttrList.add(BobStrings.SUBTYPE);
      summaryAttrList.add(BobStrings.TYPE);
    }
    return(summaryAttrList);
  }
}
