package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IOUtil;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.VFile;
import com.garderen.common.client.util.Version;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * VhsClient is the bob client class used to send operations to the
 * CMS VHS process.
 */
public final class VhsClient extends VgnClient {
  // Diagnostic use only.
  private static final boolean debug = false;

  /**
   * Prefix of the length header that precedes downloaded data. It is compared case-insensitively
   * in both download paths.
   */
  protected final String DATA_KEY = "data=<";
  /**
   * Number of header characters read before the length digits: 6 for "data=<".
   */
  protected final int KEY_LEN = DATA_KEY.length();

  /**
     * VhsClient constructor.
     *
     * @param cxn connection that carries client messages.
     * @param host host name of vhs process.
     * @param port the port number to which to connect.
     * @param type defines the connection type.
     *
     * @throws BobException the requested connection could not be made.
     */
  public VhsClient(BobConnection cxn, String host, int port, ConnectionType type)
    throws BobException
  {
    super(cxn, host, port, type);
  }

  /**
     * Create a blank object with the specified type.
     *
     * @param   type    The type of object to create.
     * @return  A dictionary wuth attributes for the object.
     */
  public DictAttr createObj(String type) throws BobException {
        return createObj(type, null);
    }

  /**
     * Create an object with the specified type and initial attributes
     * (default setAttr operations will be completed).
     *
     * @param   type    The type of object to create.
     * @param   dict    Initial attributes
     *
     * @return  A dictionary wuth attributes for the object.
     */
  public DictAttr createObj(String type, DictAttr dict) throws BobException {
        ListAttr list = new ListAttr( );
        list.add(BobStrings.AUTHN_CREDS  );  list.add(cxn.getCreds( ));
        list.add(BobStrings.BOBREQUEST   );
        list.add(BobStrings.CREATE_OBJ   );
        list.add(type         );
        // A null dict sends no attribute element at all, rather than an empty dictionary.
        if ( dict != null )
            list.add(dict     );

        list = sendRequest(list);
        BobAttr reply = getBobReply(list);

        cxn.trace("Bob reply is: " + reply);

        if (reply instanceof ErrorAttr) {
            throw new BobException("CreateObj " + type + ", "
                                   + dict + ": ", (ErrorAttr)reply);
        }
        list = (ListAttr)reply;
        // The payload list holds the new oid at element 1 and its attribute dictionary at element
        // 2. The oid is copied into that dictionary under OID so callers get one object.
        String oid = list.stringAt(1);
        dict = list.dictAt(2);
        dict.put(BobStrings.OID,oid);
        return dict;
    }

  public DictAttr createObjVersion(String oid, DictAttr dictA) throws BobException {
        BobAttr reply;
        //create statement
        ListAttr list = new ListAttr( );
        list.add(BobStrings.AUTHN_CREDS  );  list.add(cxn.getCreds( ));
        list.add(BobStrings.BOBREQUEST   );
        list.add(BobStrings.CREATE_OBJ_VERSION   );
        list.add(oid         );
        if ( dictA != null )
            list.add(dictA    );
        list = sendRequest(list);
        reply = getBobReply(list);

        cxn.trace("Bob reply is: " + reply);

        if (reply instanceof ErrorAttr) {
            throw new BobException("CreateObjVersion " + dictA + ": ", (ErrorAttr)reply );
        }
        list = (ListAttr) reply;
        // The version dictionary is at element 1 of the payload. OID is set to the requested oid
        // so the result always carries it.
        DictAttr dict = list.dictAt(1);
        dict.put(BobStrings.OID, oid);
        return dict;
    }

  /**
     * Delete an object by OID.
     *
     * @param   oid The OID to delete.
     */
  public void deleteObj(String oid) throws BobException {
        ListAttr list = new ListAttr( );
        list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
        list.add(BobStrings.BOBREQUEST);
        list.add(BobStrings.DELETE_OBJ);
        list.add(oid);
        list = sendRequest(list);
        BobAttr attr = getBobReply(list);

        cxn.trace("Bob reply is: "+ attr);

        // Each unwrapping step runs only if the reply has that shape: list element 1, then the
        // entry keyed by this oid. Only an ErrorAttr left at the end raises an exception. Any
        // other shape counts as success.
        if ( attr instanceof ListAttr )
            attr = ((ListAttr)attr).elementAt(1);
        if ( attr instanceof DictAttr )
            attr = ((DictAttr)attr).get(oid);
        if ( attr instanceof ErrorAttr )
            throw new BobException("DeleteObj " + oid + ": ",
                                   (ErrorAttr)attr);
    }

  public DictAttr deleteObjVersion(String oid, DictAttr dictA) throws BobException {
        //create statement
        ListAttr list = new ListAttr( );
        list.add(BobStrings.AUTHN_CREDS  );  list.add(cxn.getCreds( ));
        list.add(BobStrings.BOBREQUEST   );
        list.add(BobStrings.DELETE_OBJ_VERSION   );
        list.add(oid         );
        if ( dictA != null )
            list.add(dictA    );
        list = sendRequest(list);
        BobAttr reply = getBobReply(list);

        cxn.trace("Bob reply is: " + reply);

        if (reply instanceof ErrorAttr) {
            throw new BobException("DeleteObjVersion " + dictA + ": ", (ErrorAttr)reply );
        }
        list = (ListAttr) reply;
        // Same reply layout as createObjVersion: version dictionary at element 1, OID set from the
        // argument.
        DictAttr dict = list.dictAt(1);
        dict.put(BobStrings.OID, oid);
        return dict;
    }

  /**
     * Disconnect from the VHS process.
     */
  public void disposeMyConnection() {
        dispose();
    }

  protected void doLengthSanityChecking(int len) throws BobException {
      // The parsed length is traced in header form, for example "data=<1024>", whatever its value.
      cxn.trace(DATA_KEY + len + ">");
      // A webserver answering on this port sends a reply starting with "HTTP".
      if (len == 1213486160) { // 'H','T','T','P'
        // The connection is disposed before throwing so it is not reused after a foreign server
        // answered.
        dispose();
        throw ioException("There appears to be a webserver running at " + host + ':' + port);
      }
    }

  /**
     * Downloads a response from the VHS process. The caller has already
     * submitted a download operation to VHS.
     */
  public void download(VFile file) throws BobException {
        download(file, false);
    }

  /**
     * Downloads a response from the VHS process. The caller has already
     * submitted a download operation to VHS.
     *
     * @param file file to get the bytes.
     * @param binaryCopy true if the file is to be downloaded as an
     * exact byte copy, or false if the file is text and line
     * terminators are to be translated according to the user's configurtaion
     * (by default false).
     */
  public void download(VFile file, boolean binaryCopy) throws BobException {
  // If file exists but cannot be written, throw a BobException.
    if (file.exists() && !file.canWrite()) {
      throw new BobException(ErrorAttr.VHS_IO,
                             "File "+file+" is not writeable");
    }

    try {
      if (binaryCopy)
        downloadBytes(file);
      else
        downloadCharacters(file);
    } catch (IOException x) {
      // Only IOException is wrapped as VHS_IO. A BobException from the length check propagates
      // unchanged.
      throw new BobException(ErrorAttr.VHS_IO, x);
    } finally {
      dispose();
    }
  }

  protected void downloadBytes(VFile file) throws IOException, BobException {
      int len = 0;
      InputStream in = getInputStream();
      char c;
      byte[] keyChars = new byte[KEY_LEN];
      in.read(keyChars,0,KEY_LEN);
      String keyStr = new String(keyChars);
      // The header must match DATA_KEY ignoring case, so "DATA=<" also matches. Only the bytes
      // returned by this single read are compared, and the unread part of the buffer stays zero. A
      // mismatch leaves len at 0, and 0 is what is passed on.
      if (keyStr.equalsIgnoreCase(DATA_KEY)) {
        c = (char) in.read();
        while(Character.isDigit(c)) {
          len = (len * 10) + (Character.digit(c,10));
          c = (char) in.read();
        }
      } else {
        len = 0;
      }

      // This check runs before the FileOutputStream is created, so a rejected reply never creates
      // or truncates the target file.
      doLengthSanityChecking(len);

      BufferedOutputStream out =
        new BufferedOutputStream(new FileOutputStream(file));
      try {
        IOUtil.copyBytes(in, out, len);
        out.flush();
      } finally {
        out.close();
      }
    }

  protected void downloadCharacters(VFile file) throws IOException, BobException {
      int len = 0;
      InputStreamReader in = new InputStreamReader(getInputStream());
      char c;
      char[] keyChars = new char[KEY_LEN];
      in.read(keyChars,0,KEY_LEN);
      String keyStr = new String(keyChars);
      // Same header parse as downloadBytes, but through an InputStreamReader using the platform
      // default charset, so len is handed on as a character count.
      if (keyStr.equalsIgnoreCase(DATA_KEY)) {
        c = (char) in.read();
        while(Character.isDigit(c)) {
          len = (len * 10) + (Character.digit(c,10));
          c = (char) in.read();
        }
      } else {
        len = 0;
      }
      
      doLengthSanityChecking(len);

      BufferedWriter out =
        new BufferedWriter(new FileWriter(file));
      try {
        IOUtil.copyChars (in, out, len);
        out.flush();
      } finally {
        out.close();
      }
    }

  /**
     * Expire an object by OID.
     *
     * @param   oid The OID to expire.
     * @param   recurse If true expire the dependent objects
     *      selected for expiration recursively.
     */
  public void expire (String oid, boolean recurse) throws BobException {
        ListAttr list = new ListAttr( );
        list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
        // The request is positional. The nil slot must precede the optional RECURSIVE flag, which
        // must precede the oid.
        list.add(BobStrings.EXPIRE);        list.add(NilAttr.nil);
        if (recurse) list.add(BobStrings.RECURSIVE);
        list.add(oid);
        list = sendRequest(list);
        // EXPIRE does not go through getBobReply. The status is read directly from element 2 of
        // the raw reply.
        BobAttr status = list.elementAt(2);
        if (status instanceof ErrorAttr) {
            ErrorAttr err = (ErrorAttr)status;
            // BOB_MULTI carries a dictionary of per-OID errors. The error reported is the entry
            // for this oid.
            if ( err.code == ErrorAttr.BOB_MULTI )
                err = err.dict.getError(oid);
            throw new BobException(BobStrings.EXPIRE + " " + oid + ": ", err);
        }
        return;
    }

  // Gets the reply from the command.
  private static BobAttr getBobReply(ListAttr list) {
        // The reply is expected as a marker at element 0 with the payload at element 2. If element
        // 0 is a string other than REPLY, the whole list is taken as the payload. If element 0 is
        // not a string at all, element 2 is still used.
        BobAttr reply = list.elementAt(0);
        if ( reply instanceof StringAttr
             && !((StringAttr) reply).getValue().equals(BobStrings.REPLY) ) {
            reply = list;
        } else {
            reply = list.elementAt(2);
        }
        // An error may also be nested as the second element of the reply.
        if ( !(reply instanceof ErrorAttr) ) {
        	list = (ListAttr) reply;
        	BobAttr attr = list.elementAt(1);
        	if ( attr instanceof ErrorAttr ) {
        		reply = attr;
        	}
        }
        return reply;
    }

  /**
     * Downloads the file of a previously requested object as an exact
     * byte copy.
     *
     * @see #getObjFile(String,int,VFile,boolean)
     */
  public void getFileVersion(VFile file) throws BobException {
      download(file,true);
    }

  /**
     * Retrieve an object file by OID.
     *
     * @param oid the OID of the object whose file to retrieve.
     * @param version the version to fetch, or 0 for default.
     * @param file file to get the bytes.
     */
  public void getObjFile(String oid, int version, VFile file)
        throws BobException
    {
        getObjFile(oid, version, file, true);
    }

  /**
     * Retrieve an object file by OID.
     *
     * @param oid the OID of the object whose file to retrieve.
     * @param version the version to fetch, or 0 for default.
     * @param file file to get the bytes.
     * @param binaryCopy true if the file is to be downloaded as an
     * exact byte copy, or false if the file is text and line
     * terminators are to be translated according to the user's
     * configuration (by default true).
     */
  public void getObjFile(String oid, int version, VFile file, boolean binaryCopy)
      throws BobException
  {
    ListAttr list = new ListAttr( );
    list.add     (BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
    list.add     (BobStrings.BOBREQUEST );
    list.add     (BobStrings.GET_OBJ_FILE);
    list.add     (oid);
    // The version is sent only when positive. 0 or a negative value omits it, so the server
    // default applies.
    if (version > 0)
      list.add (version);

    // The connection is kept open because download() reads the file from the same connection and
    // disposes it itself.
    list = sendRequest(list, true); // keeps the connection open for the download
    BobAttr status = list.elementAt(2);
    if (status instanceof ErrorAttr) {
      throw new BobException(BobStrings.GET_OBJ_FILE + " " + oid + ": ",
                             (ErrorAttr)status);
    }

    download(file,binaryCopy);
  }

  /**
     * Retrieve an Asset object file by OID
     *
     * @param oid the OID of the object whose file to retrieve.
     * @param file file to get the bytes.
     */
  public void getObjFile(String oid, VFile file)
        throws BobException
  {
    getObjFile(oid, 0, file, true);
  }

  /**
     * Retrieve an Asset object file by OID
     *
     * @param oid the OID of the object whose file to retrieve.
     * @param file file to get the bytes.
     * @param binaryCopy true if the file is to be downloaded as an
     * exact byte copy, or false if the file is text and line
     * terminators are to be translated according to the user's
     * configuration.
     */
  public void getObjFile(String oid, VFile file, boolean binaryCopy)
        throws BobException
  {
      getObjFile(oid, 0, file, binaryCopy);
  }


  public void getObjFile2(String oid, DictAttr dictA, VFile file) throws BobException {
      //Create statement
      ListAttr list = new ListAttr( );
      list.add     (BobStrings.AUTHN_CREDS);       list.add(cxn.getCreds( ));
      list.add     (BobStrings.BOBREQUEST );
      list.add     (BobStrings.GET_OBJ_VERSION);
      list.add     (oid);
      if (dictA != null)
          list.add (dictA);
      
      // The connection stays open for download(file, true), which always copies bytes exactly.
      list = sendRequest(list, true); // keeps the connection open for the download
      BobAttr reply = getBobReply(list);
      
      cxn.trace("Bob reply is: " + reply);
      
      if (reply instanceof ErrorAttr) {
          throw new BobException("GetObjVersion " + dictA + ": ", (ErrorAttr)reply );
      }
      
      download(file,true);
    }
  
  /**
     * Get the object version specified by the object version structure. The
     * client's connection is closed by a completed request.
     *
     * @param oid ID of the object data
     * @param dictA The object version structure representing which version of
     *        the object is to be downloaded.
     * @return The object version structure of downloaded object's version.
     */
  public DictAttr getObjVersion(String oid, DictAttr dictA) throws BobException {
      return getObjVersion(oid, dictA, false);
    }
  
  /**
     * Get the object version specified by the object version structure.
     *
     * @param oid ID of the object data
     * @param dictA The object version structure representing which version of
     *        the object is to be downloaded.
     * @param keepOpen Indicates that the client's connection should
     * not be closed by a completed request. Allows something to be
     * downloaded on that same connection.
     * @return The object version structure of downloaded object's version.
     */
  public DictAttr getObjVersion
    (String oid, DictAttr dictA, boolean keepOpen) throws BobException {

      //Create statement
      ListAttr list = new ListAttr( );
      list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
      list.add(BobStrings.BOBREQUEST );
      list.add(BobStrings.GET_OBJ_VERSION);
      list.add(oid);
      if (dictA != null)
        list.add(dictA);

      // With keepOpen true the caller must dispose the connection itself, for example by
      // downloading on it.
      list = sendRequest(list, keepOpen);
      
      BobAttr reply = getBobReply(list);

      cxn.trace("Bob reply is: " + reply);

      if (reply instanceof ErrorAttr) {
          throw new BobException("GetObjVersion " + dictA + ": ", (ErrorAttr)reply );
      }
      list = (ListAttr) reply;
      DictAttr dict = list.dictAt(1);
      dict.put(BobStrings.OID, oid);
      return dict;
    }
  
  /**
   * Get the lines of a template within the given line range.
   *
   * @param  templateOID
   *         The OID of a file type asset object whose file is a template.
   * @param  startLine
   *         The index of the first line to return.
   * @param  endLine
   *         The index of the last line to return.
   * @return
   *         The lines indicated by the parameters.
   */
  public DictAttr getTemplateLines
    (String templateOID, int startLine, int endLine) throws BobException {

    if (templateOID == null)
      throw new BobException(ErrorAttr.BOB_BADOID, "templateOID == null");

    if (startLine < 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "startLine < 0");

    if (endLine < 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "endLine < 0");

    // The range is inclusive at both ends, so startLine == endLine asks for one line.
    if (startLine > endLine)
      throw new BobException
        (ErrorAttr.BOB_BADVALUE, "startLine > endLine");

    // Create statement.
    ListAttr list = new ListAttr();
    list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds());
        // This operation is named directly after the credentials, with no BOBREQUEST marker, and
        // the reply is read from element 2 of the raw list.
        list.add("GetTemplateLines");

        DictAttr dict = new DictAttr();
        dict.put("template-oid",templateOID);
        dict.put("start-line",startLine);
        dict.put("end-line",endLine);

    list.add(dict);

        list = sendRequest(list);
        BobAttr reply = list.elementAt(2);

    if (reply instanceof ErrorAttr) {
      throw new BobException
        ("VhsClient.getTemplateLines, bad reply: ", (ErrorAttr)reply );
    }

        // A non-error reply must be a DictAttr; any other type throws ClassCastException here.
        dict = (DictAttr) reply;
        return dict;
    }

  /**
     * Creates an I/O error BobException with the given message.
     */
  protected BobException ioException(String msg) {
        // All VHS I/O errors share this prefix so they read the same to the user.
        return new BobException(ErrorAttr.VHS_IO,
                                "Cannot communicate with CMS VHS process:\n" + msg);
    }

  /**
     * Wraps a Throwable in an I/O error BobException.
     */
  protected BobException ioException(Throwable x) {
        return new BobException(ErrorAttr.VHS_IO,
                                "Cannot communicate with CMS VHS process:\n", x);
    }

  /**
     * Launch the specified CVC(s).
     *
     * @param   oid The OID of the object(s) to launch.
     * @param   recurse If true launch the dependent objects
     *      selected for launch recursively.
     */
  public void launch (String oid, boolean recurse) throws BobException {
        ListAttr list = new ListAttr( );
        list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
        list.add(BobStrings.LAUNCH);
        // The client version pair goes before the nil slot. The order of the trailing elements
        // matches expire() apart from this pair.
        list.add(BobStrings.CLIENT_VERSION_IDENT); list.add(Version.version);
        list.add(NilAttr.nil);
        if (recurse) list.add(BobStrings.RECURSIVE);
        list.add(oid);
        list = sendRequest(list);
        BobAttr status = list.elementAt(2);
        if (status instanceof ErrorAttr) {
            ErrorAttr err = (ErrorAttr)status;
            // As in expire(), a multi-object error is narrowed to the entry for this oid.
            if ( err.code == ErrorAttr.BOB_MULTI )
                err = err.dict.getError(oid);
            throw new BobException(BobStrings.LAUNCH + " " + oid + ": ", err);
        }
        return;
    }

  /**
     * Restore an object version by OID.
     *
     * @param oid ID of the object data
     * @param dictA The object version structure representing which version of 
     * the object is to be restored
     * @return a DictAttr reprensenting the information about the newly restored 
     * object version
     */
  public DictAttr restoreObjVersion(String oid, DictAttr dictA)
      throws BobException {
        //create statement
    ListAttr list = new ListAttr();
    list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
    list.add(BobStrings.BOBREQUEST);
    list.add(BobStrings.RESTORE_OBJ_VERSION);
    // The client version identifier pair must come before the oid and the optional version
    // dictionary.
    list.add(BobStrings.CLIENT_VERSION_IDENT);
    list.add(Version.version );
    list.add(oid);
        if (dictA != null)
            list.add(dictA);

        list = sendRequest(list);
    BobAttr reply = getBobReply(list);

        cxn.trace("Bob reply is: " + reply);

        if (reply instanceof ErrorAttr) {
            throw new BobException
        ("RestoreObjVersion " + dictA + ": ", (ErrorAttr)reply );
        }
        list = (ListAttr) reply;
        // The restored version's dictionary is at element 1. OID is set to the oid that was passed
        // in.
        DictAttr dict = list.dictAt(1);
        dict.put(BobStrings.OID, oid);
        return dict;
    }
    
  /**
     * Search a project for template file objects that contain the
     * search string.
     *
     * @param  searchString
     *         The text to find.
     * @param  matchCase
     *         If true, match the case of the search string exactly;
     *         if false, match the case insensitively.
     * @param  initialProjOID
     *         The OID of a project object within which to begin the search.
     * @param  searchSubProj
     *         If true, search the subprojects of the initial project;
     *         if false, search only the initial project.
     * @return
     *         DictAttr with the sections indicated by the search.
     */
    public DictAttr searchTemplate
      (String searchString, boolean matchCase, 
       String initialProjOID, boolean searchSubProj) throws BobException
    {
      ListAttr list = new ListAttr();
      list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
      list.add("FindTemplates");

      DictAttr dict = new DictAttr();
      dict.put("operation", 
        matchCase
          ? "contains_case_sensitive"
          : "contains");
      dict.put("project-oid",initialProjOID);
      // The server takes this flag as the integer 1 or 0, not as a boolean.
      dict.put("search-subprojects",searchSubProj ? 1 : 0);
      // Here "data" holds a single string. The Vector overloads send a list under the same key.
      dict.put("data",searchString);
    
      list.add(dict);
      list = sendRequest(list);
      BobAttr reply = list.elementAt(2);
      if (reply instanceof ErrorAttr) {
        throw new BobException
          ("searchTemplate for '" + searchString + "' : ",(ErrorAttr)reply);
      }
      dict = (DictAttr) reply;
      return dict;
    }

  /**
   * Search a text file asset for lines that contain any one of a set of search
   * strings with optional lines above and below.
   *
   * @param searchStrings
   *        A collection of strings.
   * @param matchCase
   *        If true, match the case of the strings; if false, match the case
   *        insensitively.
   * @param templateOID
   *        The OID of a file type asset object whose file is a template.
   * @param linesBefore
   *        The number of lines to return before lines that match any search string.
   * @param linesAfter
   *        The number of lines to return after lines that match any search string.
   * @return
   *        The lines in the file that match that argument specifications.
   */
  public DictAttr searchTemplate
    (Vector searchStrings, boolean matchCase, 
     String templateOID, int linesBefore, int linesAfter)
    throws BobException    
  {
    if (searchStrings == null)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "searchStrings == null");

    // An empty collection is rejected on the client, so no request with an empty "data" list is
    // sent.
    if (searchStrings.size() == 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "searchStrings.size() == 0");

    if (templateOID == null)
      throw new BobException(ErrorAttr.BOB_BADOID, "templateOID == null");

    if (linesBefore < 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "linesBefore < 0");

    if (linesAfter < 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "linesAfter < 0");

    // Create statement.
    ListAttr list = new ListAttr();
    list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
    list.add("SearchTemplate");

    ListAttr searchStringList = new ListAttr();
    Enumeration searchElements = searchStrings.elements();
    while (searchElements.hasMoreElements()) {
      // Every element must be a String or a ClassCastException is thrown. The list keeps the
      // Vector's order.
      String thisSearchString = (String) searchElements.nextElement();
      searchStringList.add(thisSearchString);
    }

    DictAttr dict = new DictAttr();
    dict.put("operation",
      matchCase
        ? "contains_case_sensitive"
        : "contains");
    dict.put("template-oid", templateOID);
    dict.put("data", searchStringList);
    dict.put("lines-before", linesBefore);
    dict.put("lines-after", linesAfter);
    
    list.add(dict);
    list = sendRequest(list);
    BobAttr reply = list.elementAt(2);
    if (reply instanceof ErrorAttr) {
      throw new BobException
        ("VhsClient.searchTemplate, bad reply: ", (ErrorAttr)reply);
    }
    dict = (DictAttr) reply;
    return dict;
  }
  
  /**
   * Search a project for template file objects that contain any of the
   * search strings.
   *
   * @param searchStrings
   *        A collection of Strings.
   * @param matchCase   
   *        If true, match the case of the search string exactly;
   *        if false, match the case insensitively.
   * @param initialProjOID
   *        The OID of a project object within which to begin the search.
   * @param searchSubProj
   *        If true, search the subprojects of the intial project;
   *        if false, search only the intial project.
   * @param templateType
   *        The template type to file types to search for:
   *         TCL_TEMPLATE_TYPE,
   *         ASP_TEMPLATE_TYPE,
   *         JSP_TEMPLATE_TYPE, or
   *         ANY_TEMPLATE_TYPE.
   * @param linesBefore
   *        The number of lines to return before lines that match any search string.
   * @param linesAfter
   *        The number of lines to return after lines that match any search string.
   * @return
   *         Sequence of highligh info with the sections indicated by the search.
   */
  public DictAttr searchTemplatesInProject
    (Vector searchStrings, 
     boolean matchCase, String initialProjOID,
     boolean searchSubProj, String templateType,
     int linesBefore, int linesAfter)
    throws BobException
  {
    if (searchStrings == null)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "searchStrings == null");

    if (searchStrings.size() == 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "searchStrings.size() == 0");

    if (initialProjOID == null)
      throw new BobException(ErrorAttr.BOB_BADOID, "initialProjOID == null");

    if (templateType == null)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "templateType == null");

    // The comparison uses exact, case-sensitive equals against the four constants. Anything else
    // is rejected before a request is sent.
    if (!templateType.equals(BobStrings.TCL_TEMPLATE_TYPE)  && 
        !templateType.equals(BobStrings.ASP_TEMPLATE_TYPE)  &&
        !templateType.equals(BobStrings.JSP_TEMPLATE_TYPE)  &&
        !templateType.equals(BobStrings.ANY_TEMPLATE_TYPE))
      throw new BobException(ErrorAttr.BOB_BADVALUE, "templateType unknown value");

    if (linesBefore < 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "linesBefore < 0");

    if (linesAfter < 0)
      throw new BobException(ErrorAttr.BOB_BADVALUE, "linesAfter < 0");

    // Create statement.
    ListAttr list = new ListAttr();
    list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
    list.add("FindTemplates");

    ListAttr searchStringList = new ListAttr();
    Enumeration searchElements = searchStrings.elements();
    while (searchElements.hasMoreElements()) {
      // As in searchTemplate, every element must be a String, and the order is preserved.
      String thisSearchString = (String) searchElements.nextElement();
      searchStringList.add(thisSearchString);
    }

    DictAttr dict = new DictAttr();
    dict.put("operation",
      matchCase
        ? "contains_case_sensitive"
        : "contains");
    dict.put("project-oid",initialProjOID);
    dict.put("search-subprojects",searchSubProj ? 1 : 0);
    dict.put("data",searchStringList);
    dict.put("templateType",templateType);
    dict.put("lines-before", linesBefore);
    dict.put("lines-after", linesAfter);
    
    list.add(dict);
    list = sendRequest(list);
    BobAttr reply = list.elementAt(2);
    if (reply instanceof ErrorAttr) {
      throw new BobException
        ("VhsClient.searchTemplatesInProject, bad reply: ", (ErrorAttr)reply);
    }
    dict = (DictAttr) reply;
    return dict;
  }

  public ListAttr sendRequest(ListAttr argList) throws BobException {
    // The connection is disposed after every request sent through this overload.
    return sendRequest(argList, false);
  }

  /**
     * Send a simple request to the server. This is a synchronous call.
     *
     * @param   argList   Request to send.
     * @param   keepOpen  If false, the connection is disposed after the request.
     * @return  The reply from the server.
     */
  public ListAttr sendRequest(ListAttr argList, boolean keepOpen)
      throws BobException
  {
      ListAttr reply;
      try {
          // The finally block disposes the connection even when the send throws, unless keepOpen
          // is true. In that case whoever follows on the connection must call dispose().
          reply = super.sendRequest(argList);
      }
      finally {
          if (!keepOpen) {
              this.dispose();
          }
      }

    return reply;
    }

  /**
     * Send a simple server operation. The request is prefixed with
     * AUTHN_CREDS and the connection's credentials, then sent to the
     * connected server. If an error occurs sending the request or
     * receiving the reply, a BobException will be thrown.
     *
     * @param argList - the ListAttr containing the data for the operation.
     *
     * @return ListAttr - the ListAttr response from the remote host.
     */
  public ListAttr sendRequestWithAuth(ListAttr argList) throws BobException {
        ListAttr l = new ListAttr();
        l.add(BobStrings.AUTHN_CREDS); l.add(cxn.getCreds());
        // Credentials are always prepended here, so argList must not contain them already. A null
        // or empty argList sends only the credentials.
        if ( argList != null && argList.size() > 0) {
            Enumeration e = argList.elements();
            while ( e.hasMoreElements() ) {
                BobAttr b = (BobAttr)e.nextElement();
                l.add(b);
            }
        }

        // The connection is disposed after this request.
        return sendRequest(l, false);
    }

  protected final String serverType() { return "VHS"; }

  /**
     * Set the attr for the object whose oid is given with the attr value.
     *
     * @param   oid     The oid of the object to set.
     * @param   attr    The attribute to set.
     * @param   val     The value of the attribute.
     */
  public void setAttr(String oid, String attr, BobAttr val) throws BobException {
    ListAttr list = new ListAttr();
    list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
    list.add(BobStrings.BOBREQUEST);
    list.add(BobStrings.SET_ATTR);
    list.add(oid);
    list.add(attr);
    list.add(val);

    list = sendRequest(list);
    BobAttr reply = getBobReply(list);

        cxn.trace("Bob reply is: " + reply);
        if (reply instanceof ErrorAttr) {
            throw new BobException ("SetAttr " + oid + ", "
                                    + attr + ", " + val + ": ", (ErrorAttr)reply);
        }
    }

  /**
     * Set the attr for the object whose oid is given with the string value.
     *
     * @param   oid     The oid of the object to set.
     * @param   attr    The attribute to set.
     * @param   val     The string value of the attribute.
     */
  public void setAttr(String oid, String attr, String val) throws BobException {
        // The string is wrapped in a StringAttr and sent through the BobAttr overload.
        setAttr(oid, attr, new StringAttr(val));
    }

  /**
     * Set the attrs for the object whose oid is given with the dictionary of
     * attrs and values.
     *
     * @param oid ID of the object to have the attribute set
     *
     * @param dict Dictionary of attributes to set in the object
     *    where the keys will be Attributes and the values will
     *    be any BobAttr.
     * @exception BobException if the attribute is not set correctly
     */
  public void setAttrs(String oid, DictAttr dict) throws BobException {
    //Create statement
    ListAttr list = new ListAttr(  );
    list.add(BobStrings.AUTHN_CREDS);  list.add(cxn.getCreds( ));
    list.add(BobStrings.BOBREQUEST);
    list.add(BobStrings.SET_ATTR);
    list.add(oid);

    // Pairs are flattened as name, value in the dictionary's enumeration order, using the same
    // SET_ATTR operation as setAttr. Keys must be Strings. An empty dict sends the oid with no
    // pairs.
    for (Enumeration e = dict.keys();
         e.hasMoreElements();
         ) {
      String name = (String)e.nextElement();
      BobAttr val = dict.get(name);

      // IMPLEMENTATION NOTE:
      // add to the ListAttr, the Dictionary name and value pairs

      // attr is "name" of key     
      list.add(name);
      // val is associated value to the key
      list.add(val);
    }
        list = sendRequest(list);
        BobAttr attr = getBobReply(list);

        cxn.trace("Bob reply is: " + attr);
        if (attr instanceof ErrorAttr) {
            throw new BobException ("SetAttrs " + oid + ", " + dict + ", "
                                    + ": ", (ErrorAttr)attr);
        }
    }

  private void setupSubmit(String oid, boolean resubmit) throws BobException {
      ListAttr al = new ListAttr();

      al.add(BobStrings.AUTHN_CREDS); al.add(cxn.getCreds( ));
      al.add(BobStrings.SUBMIT);

      DictAttr dict = new DictAttr();
      // RESUBMIT is always sent. The OID is included only when resubmitting; a first submit
      // carries no OID.
      dict.put(BobStrings.RESUBMIT,resubmit);

      if (resubmit)
          dict.put(BobStrings.OID,oid);

      dict.put(BobStrings.VERSION,Version.version);
      al.add(dict);

      // The connection stays open so the file or bytes sent next in submit() travel on it.
      // submit() disposes it in its finally block.
      al = sendRequest(al,true);   // keeps the input stream open.
      BobAttr status = al.elementAt(2);
      if (status instanceof ErrorAttr) {
          ErrorAttr err = (ErrorAttr) status;
          throw new BobException("Submit error: ",err);
      }
  }

  /**
     * Submits a File to the VHS process.
     */
  public void submit(VFile file, String oid) throws BobException {
      submit(file,oid,false);
    }

  public void submit(VFile file, String oid, boolean resubmit) throws BobException {
      try {
          // Setup must succeed before anything is sent. A setup error throws BobException, which
          // the finally block still follows with dispose().
          setupSubmit(oid, resubmit);
          impl.sendFile(oid,file);
      } catch (IOException x) {
          throw new BobException(ErrorAttr.VHS_IO, x);
      } finally {
          dispose();
      }
    }

    public void submit(byte[] bytes, String oid, boolean resubmit) throws BobException {
        try {
            setupSubmit(oid, resubmit);
            // Same sequence as the file variant: setup on an open connection, send, then always
            // dispose.
            impl.sendBytes(oid, bytes);
        } catch (IOException x) {
            throw new BobException(ErrorAttr.VHS_IO, x);
        } finally {
            dispose();
        }
    }

  /**
     * Sends a segment synchronization request.
     *
     * @return ListAttr with segment information
     */
  public ListAttr syncSegments() throws BobException {
    ListAttr list = new ListAttr ();
    list.add(BobStrings.AUTHN_CREDS);
    list.add(cxn.getCreds ());
    list.add(BobStrings.SYNC_SEGMENTS);

    list = sendRequest(list);
    // The status is read from element 2 directly, without getBobReply.
    BobAttr status = list.elementAt(2);
    if (status instanceof ErrorAttr) {
      throw new BobException
        (BobStrings.SYNC_SEGMENTS + ": ", (ErrorAttr)status);
    }

    // The whole raw reply is returned, header elements included, not just the payload at element
    // 2.
    return list;
  }

  protected BobException timeoutException() {
        // Used for an unanswered VHS request, under its own VHS_TIMEOUT code distinct from VHS_IO.
        return new BobException(ErrorAttr.VHS_TIMEOUT, "CMS VHS process not responding");
    }
}
