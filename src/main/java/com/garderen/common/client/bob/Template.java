package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.PathUtil;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.StringUtil;

import java.util.Enumeration;

/**
 * This class is the abstraction of a Template object. It implements useful
 * accessor methods for Content without too much specialized knowledge of how
 * the classes are implemented.
 */
public final class Template
    extends Content {

	private static final boolean debug = false;

    //	Template length constants
    public static final int MAX_NAME_LENGTH = 64;
    public static final int MAX_VARIATION_NAME_LENGTH = 40;

    // static lists of attributes
    private static StringList summaryAttrList = null;
    /**
     * Both lists are built on first use and shared by every Template. onDisconnect clears them.
     */
    private static StringList detailAttrList = null;

    //	Strings used for generic name for "untitled" VTLs.
    public static String UNTITLED_NAME = "vgnUntitled-";

    /**
     *	Integer value for Tcl template.
     */
    public final static int TCL_TYPE_INT = 1;

    /**
     *	Integer value for ASP template.
     */
    public final static int ASP_TYPE_INT = 2;

    /**
     *	Integer value for JSP template.
     */
    public final static int JSP_TYPE_INT = 3;

    /**
     *	Path to a special Content Model, which we call the "record previewer".
     */
    private final static String REC_PREVIEWER_PATH = "/vgn/record/previewer";


    /**
     * Constructor for the class.
     *
     * @param cxn a BobConnection to a repository
     */
    public Template( BobConnection cxn ) {
        this(cxn, null, null);
    }

    public Template( BobConnection cxn, String id) {
        this(cxn, id, null);
    }

    public Template( BobConnection cxn, String id, DictAttr dict) {
		super(cxn, id, dict);
        try {
		    // Every template is tagged with TYPE = TEMPLATE on construction. A failure here is
		    // ignored and the object is still built.
		    setAttrLocal(BobStrings.TYPE, BobStrings.TEMPLATE, false);
        } catch (BobException e) {
        }
	}

    /**
    * Adds a string indicating a possible attribute of this object that
    * should be read into a summary dictionary in memory.
    *
    * @param attr attribute to add to summary.
    */
    public static void addSummaryAttr( String attr ) {
        // Adds to the shared static list, so later summary loads for every template fetch this
        // attribute. A name already present is not added twice, and onDisconnect discards
        // additions.
        StringList list = summaryAttrs();
        if ( !list.contains(attr) ) list.add(attr);
    }

    /**
     * Return true if the template and its subbomlets are cached by the VTE.
	 *
	 * @return Cache attribute of this template.
     */
    public boolean cachePages() {
        // A missing CACHE attribute counts as caching enabled.
        BobAttr attr = getAttr(BobStrings.CACHE);
        //Missing means true
        return (attr == null? true : attr.toBool());
    }

    /**
	 * Copy this object.
	 *
	 * @return The copied object.
	 *
     */
    public BobObject copy() throws BobException {
        // The copy gets only the listed attributes. ID, paths, project and workflow are not
        // copied.
        Template t = new Template(cxn);
        t.setIsACopy(true);
        StringList list = new StringList();
        list.add(BobStrings.ALWAYS_PRIVATE);
        list.add(BobStrings.BODY);
        list.add(BobStrings.CACHE);
        list.add(BobStrings.CONTENT_CATALOG);
        list.add(BobStrings.EXTENSION);
        list.add(BobStrings.NAME);
        list.add(BobStrings.TEMPLATE_TYPE);
        list.add(BobStrings.SUBTYPE);
        list.add(BobStrings.TABLENAME);
        list.add(BobStrings.TYPE);
        list.add(BobStrings.VARIATIONS);
        list.add(BobStrings.VISUAL);
        list.add(BobStrings.VTE_VERSION);
        // Details are loaded so that copyAttr finds values, then flushed again once copying is
        // done.
        loadDetails(list);
        Enumeration enumeration = list.elements();
        while ( enumeration.hasMoreElements() ) {
            String attr = (String)enumeration.nextElement();
            t.copyAttr(attr, this);
        }
        flushDetails(list);
        return t;
    }

	/**
	 * Copy the workflow of the placed in project to this template when asked.
	 *
	 * @throws BobException
	 */
	public void copyWorkflowFromProject() throws BobException {
		// An unsaved template has no ID and gets no workflow.
		if ( getID() == null )
			return;
		Project project = getProject();
		if ( project == null )
			return;

		// The project's template workflow is preferred and its default workflow is the fallback.
		// With neither, the current workflow is kept.
		ListAttr flow = project.getTemplateWorkflow();
		if ( flow == null )
			flow = project.getDefaultWorkflow();

		if ( flow == null )
			return;

		// A new ListAttr is set rather than the project's own list object.
		setWorkflow(new ListAttr(flow));
	}

    /**
    * Creates an object of the given type with the given attributes.
    *
    * @param objType Type of object being created.
    * @param attrs Information about initial state of the newly created object.
    * @return DictAttr Attributes describing the new object.
    */
    protected DictAttr createObj( String objType, DictAttr attrs ) throws BobException {
        return cxn.getVhsClient().createObj(objType, attrs);
    }

    /**
    *	Returns the set of attributes that are used to load template details.
	* @return StringList containing the list of details.
	*/
    public static StringList detailAttrs() {
		// Built once. Callers share the returned list and can change it, and it lasts until
		// onDisconnect.
		if (detailAttrList == null) {
   		    detailAttrList = new StringList();
   			detailAttrList.add(BobStrings.ALWAYS_PRIVATE);
   		    detailAttrList.add(BobStrings.BODY);
   		    detailAttrList.add(BobStrings.CACHE);
   		    detailAttrList.add(BobStrings.CONTENT_CATALOG);
   		    detailAttrList.add(BobStrings.CONTROL_ZIP_FILE_MOD_TIME);
   		    detailAttrList.add(BobStrings.CURRENT_VERSION);
   		    detailAttrList.add(BobStrings.EXTENSION);
   		    detailAttrList.add(BobStrings.HISTORY);
   		    detailAttrList.add(BobStrings.MODIFIED_BY);
   		    detailAttrList.add(BobStrings.MOD_TIME);
		    detailAttrList.add(BobStrings.NOTES);
   		    detailAttrList.add(BobStrings.PROJECT_NAME);
   		    detailAttrList.add(BobStrings.TABLENAME);
   		    detailAttrList.add(BobStrings.TASK);
   		    detailAttrList.add(BobStrings.VARIATIONS);
   		    detailAttrList.add(BobStrings.VER_DATA_MOD_TIME);
   		    detailAttrList.add(BobStrings.VER_DATA_MOD_USER);
   		    detailAttrList.add(BobStrings.VERSION_HISTORY);
   		    detailAttrList.add(BobStrings.WORKFLOW);
			//hidden/visual bomlet
			detailAttrList.add(BobStrings.VISUAL);
   		    detailAttrList.add(BobStrings.VTE_VERSION);		} //if
		return detailAttrList;
    }

    /**
    *   Templates keep no cached values to dispose of.
    */
    public void dispose() {
    }

    public String getBody() {
        return getString(BobStrings.BODY);
    }

    /**
     * Reads the body stored for the given version number. Any server error gives null instead of
     * an exception.
     */
    public String getBody(int versionNumber) {

		DictAttr dict = new DictAttr();
		String body = null;

		dict.put(BobStrings.VNUMBER, versionNumber);

		try {
			VhsClient vhsClient = cxn.getVhsClient();
			DictAttr reply = vhsClient.getObjVersion(getID(), dict);
			body = reply.getString(BobStrings.BODY);
		} catch (BobException e) {}

		return body;
    }

    /**
     * Same as above, but the version is chosen by its tag name.
     */
    public String getBody(String versionName) {
		DictAttr dict = new DictAttr();
		String body = null;

		dict.put(BobStrings.TAG, versionName); //version name
		try {
			VhsClient vhsClient = cxn.getVhsClient();
			DictAttr reply = vhsClient.getObjVersion(getID(), dict);
			body = reply.getString(BobStrings.BODY);
		} catch (BobException e) {}

		return body;
    }

	/**
	 * Returns the default path of the template if one is not provided.
	 * Libraries always return an empty string.
	 *
	 * @return The default path to use.
	 */
	public String getDefaultPath() throws BobException {

		// Libraries get an empty path, which is the only path setPathList accepts for a TCL
		// library.
		if ( isLibrary() )
			return "";

        String path = "";
		Project proj = getProject();
        if ( proj != null )
            path = StringUtil.replace(proj.getPath(), ">", "/");

        String baseProjStr = "Base Project";
		if ( path.startsWith(baseProjStr) )
			path = path.substring(baseProjStr.length());

		path += ("/" + getName());
		path = PathUtil.makeURISafe(path);
		String pathTemp = path + "(%{Count})";
		// Suffixes start at 2 because count is incremented before use, giving "/Web/home(2)",
		// "/Web/home(3)" and so on until a free path is found. Each candidate passes through
		// makeURISafe again.
		int count = 1;
		while (cxn.pathExists(path)) {
			path = StringUtil.replace(pathTemp, "%{Count}", String.valueOf(++count));
			path = PathUtil.makeURISafe(path);
		}
		return path;
	}

    /**
    *   Return the details list that is used to load details
    *   of this class.  Should be implemented to get the "right"
    *   list for the class used.
    */
    protected StringList getDetailAttrList() {
        return detailAttrs();
    }

	/**
    * Return the file extension for a bomlet to be written to the VTE.
    *
    * @return Extension to use for Bomlet in VTE.
    */
    public String getExtension() {
        // Defaults to html when no EXTENSION is set.
        String ext = getString(BobStrings.EXTENSION);
        if ( ext == null )
            ext = "html";

        return ext;
    }

    public int getIntTemplateType() {
        // A missing TEMPLATE_TYPE is treated as TCL, here and in getTemplateType.
        IntAttr typeInt = getInt(BobStrings.TEMPLATE_TYPE);
        if ( typeInt == null )
            return TCL_TYPE_INT;

        return typeInt.getValue();
    }

    /**
     * Returns the <code>ObjectType</code> for this object type. This method
     * should be overriden for each instantiable subblcass, and used as a
     * means to quickly type check an object without doing any casting.
     */
    public String getObjectType() {
        return BobStrings.TEMPLATE;
    }

    /**
    *   Return the summary list that is used to load summaries
    *   of this class.  Should be implemented to get the "right"
    *   list for the class used.
    */
    protected StringList getSummaryAttrList() {
        return summaryAttrs();
    }

    /**
    * Return the template table name.
    *
    * @return Template table name.
    */
    public String getTableName() {
        // Never null: a missing TABLENAME gives an empty string.
        String tableName = getString(BobStrings.TABLENAME);
        return (tableName == null? "" : tableName);
    }

    /**
    * Returns the template id for a given content.
    *
    * @return The template id for a given content.
    */
    public String getTemplateId() {
        return getString(BobStrings.TEMPLATE_ID);
    }

    /**
    * Returns the template type as a string.
    *
    * @return The template type as a string.
    */
    public String getTemplateType() {
        IntAttr typeInt = getInt(BobStrings.TEMPLATE_TYPE);
        if ( typeInt == null )
            return cxn.getTemplateType(TCL_TYPE_INT);

        return cxn.getTemplateType(typeInt.getValue());
    }

    /**
     * Get the list of variations from a template.
     * @return The variations associated with the template, or an empty list
     * if there are none.
     */
    public ListAttr getVariations() {
        ListAttr list = getList(BobStrings.VARIATIONS);
        return list == null? new ListAttr() : list;
    }

	/**
    * If the template type is 2 then return true.
    *
    * @return Returns true if the template type is ASP
    * @see #getIntTemplateType
    */
    public boolean isASP() {
        return getIntTemplateType() == ASP_TYPE_INT;
    }

    /**
	 * See if the 'subtype' is a component
	 *
	 * @return True if there is a subtype and it is a component template
	 */
	public boolean isComponent() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.COMPONENT));
    }

    /**
	 * See if the 'subtype' is an entry
	 *
	 * @return True if there is a subtype and it is an entry template
	 */
	public boolean isEntry() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.ENTRY));
    }

    /**
     * See if the 'subtype' is an index
     *
     * @return True if there is a subtype and it is an index
     */
    public boolean isIndex() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.INDEX));
    }

	public boolean isInternal() {
		// A missing ALWAYS_PRIVATE attribute counts as internal.
		BobAttr attr = getAttr(BobStrings.ALWAYS_PRIVATE);
		return (attr == null? true : attr.toBool());
	}

   /**
    * See if the 'subtype' is a item
    *
    * @return True if there is a subtype and it is an item
    */
    public boolean isItem() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.ITEM));
    }

    /**
	 * If the template type is 3, then return true.
	 *
	 * @return Returns true if the template type is JSP
	 * @see #getIntTemplateType
	 */
	public boolean isJSP() {
        return getIntTemplateType() == JSP_TYPE_INT;
    }

	/**
    * See if the 'subtype' is a library
    *
    * @return True if there is a subtype and it is a library
    */
    public boolean isLibrary() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.LIBRARY));
    }

	/**
    * See if the 'subtype' is other
    *
    * @return True if there is a subtype and it is other
    */
    public boolean isOther() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.OTHER));
    }

    public boolean isRecordPreviewer() {
    	// Exact string match on REC_PREVIEWER_PATH. A null path gives false.
    	String aPath = getPath();
    	return REC_PREVIEWER_PATH.equals(aPath);
    }

    /**
	 * If the template type is 1 then return true.
	 *
     * @return Returns true if the template type is TCL
     * @see #getIntTemplateType
     */
    public boolean isTCL() {
        return getIntTemplateType() == TCL_TYPE_INT;
    }

    /**
    * See if the 'subtype' is a transaction
    *
    * @return True if there is a subtype and it is a transaction
    */
    public boolean isTransaction() {
        String subtype = getString(BobStrings.SUBTYPE);
        return (subtype != null && subtype.equals(BobStrings.TRANSACTION));
    }

    /**
     * Determines if the template has the visual bit enabled.
     *
     * @return <code>true</code> if this template has the visual bit enabled.
     */
    public boolean isVisual() {
    	return getBool(BobStrings.VISUAL);
    }

    /**
     * Returns the maximum length name that this type of Content
     * is allowed to have.
     *
     * @return int containing maximum name length.
     */
    public int maxNameLength() {
        return MAX_NAME_LENGTH;
    }

	protected boolean needNotificationBlocking() {
		return true;
	}

    /**
     *  Clears the cached attribute lists on disconnect.
     */
	public static void onDisconnect() {
	    // The lists are rebuilt on next use, which also drops names added through addSummaryAttr.
	    summaryAttrList = null;
	    detailAttrList = null;
	}

    /**
    * Sets an attribute to the given value, locking the object in a 
    * blocking manner.
    *
    * @param id OID of object we are setting.
    * @param key Name of attribute we are setting.
    * @param val New value of the attribute.
    */
    protected void setAttrX( String id, String key, BobAttr val ) throws BobException {
        // The set runs under an exclusive lock, and the lock is released in finally even when the
        // set fails.
        cxn.lockX(id, modCount(), false);
        try {
            cxn.getVhsClient().setAttr(id, key, val);
        } finally {
            try {
                // Unlock failures are never rethrown. A missing object marks this template
                // deleted, and any other unlock error is dropped.
                cxn.unlockX(id, -1);
            } catch (BobException be) {
                if (be.code == ErrorAttr.BOB_NOOBJ) {
                    setDeleted();
                }
            }
        }
    }

    protected void setAttrsX( String id, DictAttr dict ) throws BobException {
        // Same locking and unlock handling as setAttrX, for several attributes in one call.
        cxn.lockX(id, modCount(), false);
        try {
            cxn.getVhsClient().setAttrs(id, dict);
        } finally {
            try {
                cxn.unlockX(id, -1);
            } catch (BobException be) {
                if (be.code == ErrorAttr.BOB_NOOBJ) {
                    setDeleted();
                }
            }
        }
    }

    public void setBody( String body ) throws BobException {
        setAttr(BobStrings.BODY, body);
    }

    /**
    * Set whether or not the template body is cached by the VTE.
    *
    * @param val Whether or not the template body is cached.
    */
    public void setCachePages( boolean val ) throws BobException {
        setAttr(BobStrings.CACHE, val);
    }

    /**
	 * Sets the template path to its default path.
	 *
	 * @throws BobException if the default path is invalid.
	 * @see #getDefaultPath
	 */
	public void setDefaultPath() throws BobException {
		setPath(getDefaultPath());
	}

    /**
	 * Set the bomlet extension.
	 *
	 * @param extension Extension to use for bomlet written to the VTE.
	 */
	public void setExtension( String extension ) throws BobException {
	    setAttr(BobStrings.EXTENSION,extension);
	}

    /**
	 * Sets the template path.
	 *
	 * @param aPath path to set the current template to.
	 * @throws BobException if the path is null or an invalid path.
	 */
	public void setPath(String aPath) throws BobException {
		// Null is rejected, but an empty string is accepted and stored as a single empty path.
		if ( aPath == null )
            throw new BobException(ErrorAttr.API_ILLEGAL_SET, "Invalid path for this template.");

		StringList paths = new StringList(aPath);
		setPathList(paths);
	}

    /**
    * Sets the template paths.  Non-empty paths are checked for invalid
    * characters, made absolute and stripped of a trailing slash.
    *
	 * @param paths the paths to set.
	 */
	public void setPathList( StringList paths ) throws BobException {
        StringList newPathList = new StringList();

        String path;
        int pathListSize = paths.size();
        for (int i = 0; i < pathListSize; i++) {
            path = paths.stringAt(i);
			if ( path == null )
                throw new BobException(ErrorAttr.API_ILLEGAL_SET, "Invalid path for this template.");

			// Empty paths skip every check and are stored unchanged.
			if ( path.length() > 0 ) {
				if ( !path.startsWith("/") )
					path = "/" + path;

                // A TCL library starts out rejected, so it can only hold empty paths.
                boolean naughty = this.isLibrary() && this.isTCL();
                if ( !naughty ) {
					// See if path contains invalid (for a URL) characters.
					for ( int j = 0; j < path.length(); j++ ) {
						char c = path.charAt(j);
						// Any of these characters, including space and percent, rejects the path.
						if ( ";?:@&=+$,% ".indexOf(c) > -1 ) {
							naughty = true;
							break;
						}
					}
				}

                if ( !naughty ) {
					// Checked before the trailing slash is removed, so "/" itself is rejected
					// rather than becoming empty. Example: "docs/" becomes "/docs/" and is stored
					// as "/docs", while "a/../b" and "x/.." are rejected.
					if ( path.equals("/") ) // "/" is reserved
                        naughty = true;
					else if ( path.endsWith("/..") )
                        naughty = true;
					else if ( path.indexOf("/../") > -1 )
                        naughty = true;
				}

                if ( naughty )
                    throw new BobException(ErrorAttr.API_ILLEGAL_SET, "Invalid path for this template.");

				if ( path.endsWith("/"))
					path = path.substring(0, path.length()-1);
			}

			// Input order is kept. One rejected path aborts the whole call, so nothing is stored.
			newPathList.add(path);
		}

		super.setPathList(newPathList);
	}

	public void setSubtype(String subtype) throws BobException {
		super.setSubtype(subtype);
		// Runs after super.setSubtype, so setPathList sees the library subtype. A TCL template
		// made a library has its paths replaced by one empty path.
		if ( (subtype != null) && (isTCL() == true) && subtype.equals(BobStrings.LIBRARY) ) {
			setPath("");
		}
	}

    public void setTableName( String tableName ) throws BobException {
	    setAttr(BobStrings.TABLENAME, tableName);
	}

    public void setTemplateType( String typeStr ) throws BobException {
        int type = cxn.getTemplateType(typeStr);
		// ASP and JSP types are refused for libraries; TCL is allowed.
		if (((type == ASP_TYPE_INT) || (type == JSP_TYPE_INT)) && this.isLibrary() ) {
            throw new BobException(ErrorAttr.API_ILLEGAL_SET, "setTemplateType");
        }
        setAttr(BobStrings.TEMPLATE_TYPE, type);
    }

    /**
     * Sets the list of variations for the template.
     *
     * @param list A list pairing variation names with their descriptions.
     *
     * @see #getVariations
     */
    public void setVariations( ListAttr list ) throws BobException {
        // The caller's list is deep-copied so later edits to it do not reach the template. Null is
        // passed on to setAttr as is.
        setAttr(BobStrings.VARIATIONS, list != null ? list.deepCopy() : null);
    }

	/**
	 * Sets the visual bit on this template.
	 *
	 * @param val whether the visual bit is enabled.
	 */
	public void setVisual( boolean val) throws BobException{
		setAttr(BobStrings.VISUAL, val);
	}

	/**
	*	Returns a static list of attributes to read for summary purposes.  Not nearly as much as in detailAttrs.
	*/
    public static StringList summaryAttrs() {
		// Includes STATE, CREATE_TIME and PROJECT, the keys TempListFilter checks against a
		// template's attributes.
		if (summaryAttrList == null) {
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
            summaryAttrList.add(BobStrings.TEMPLATE_ID);
			summaryAttrList.add(BobStrings.STATE);
            summaryAttrList.add(BobStrings.SUBTYPE);
            summaryAttrList.add(BobStrings.TYPE);
            summaryAttrList.add(BobStrings.TEMPLATE_TYPE);
        }
        return summaryAttrList;
	}
}
