package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.NullEnumeration;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;

import java.util.Enumeration;
import java.util.Vector;

public final class Project extends BobObject {

    private static final boolean debug = false;

    private static final boolean debug2 = false;

    public static final int MAX_NAME_LENGTH = 64;

    public static final String OID = "/pr/class";

    public static final String BOB_CLASS = BobStrings.PR;

    public static final String OID_PREFIX = BobStrings.PR_PREFIX;

    public static final char PATH_SEPARATOR = '>';

    private static StringList summaryAttrList = null;

    private static StringList detailAttrList = null;

    // masks for counting descendants
    public static final int COUNTTEMPLATES = 1;

    public static final int COUNTRECORDS = 2;

    public static final int COUNTFILES = 4;

    public static final int COUNTTASKS = 8;

    public static final int COUNTPROJECTS = 16;

    protected Vector prjList;

    private boolean prjListKnown = false;

    private Project parent;

    private Project orgParent;

    private boolean orgParentSet;

    private boolean _isOwner;

    private boolean _isUser;

    private Object synchroObj = new Object();



    public Project(BobConnection cxn) {
        this(cxn, null, null);
    }



    public Project(BobConnection cxn, String id) {
        this(cxn, id, null);
    }



    /**
     * For non-root projects the parent is resolved only if the connection already has it, so
     * parent may stay null until getParent looks it up. initAccess runs last because it reads
     * PRODUCERS and AUTHZ from the supplied attributes.
     */
    public Project(BobConnection cxn, String id, DictAttr dict) {
        super(cxn, id, dict);

        // retrieve the parent project
        if (!isRoot()) {
            String pid = getString(BobStrings.PARENT_PROJECT);
            parent = cxn.findProject(pid);
        }
        try {
            // TYPE is set only locally and always reads PROJECT; a failure here is ignored.
            setAttrLocal(BobStrings.TYPE, BobStrings.PROJECT, false);
        } catch (BobException e) {
        }
        initAccess();
    }



    /**
     * Once the child list has been built, it is updated in place and duplicates are ignored.
     * Before that, the cached SUBPROJECTS and SUBPROJECTS_COUNT attributes no longer match and are
     * dropped.
     */
    public void addProject(Project p) {
        synchronized (synchroObj) {
            if (prjListKnown) {
                if (prjList == null)
                    prjList = new Vector();
                if (!prjList.contains(p))
                    prjList.addElement(p);
            } else {
                removeAttrLocal(BobStrings.SUBPROJECTS);
                removeAttrLocal(BobStrings.SUBPROJECTS_COUNT);
            } // else
        } // block
    }



    /**
     * Adds to the shared static list for all projects. Duplicates are ignored.
     */
    public static void addSummaryAttr(String attr) {
        StringList list = summaryAttrs();
        if (!list.contains(attr))
            list.add(attr);
    }



    /**
     * A change to PARENT_PROJECT moves this project from the old parent's child list to the new
     * one's. The pre-transaction parent is recorded only once, for cancelTransaction. The new
     * parent is null when it is not already known to the connection.
     */
    protected boolean attrChanged(String key, BobAttr val, int session) {
        synchronized (synchroObj) {
            if (key.equals(BobStrings.PARENT_PROJECT)) {
                if (parent != null)
                    parent.removeProject(this);

                if (!orgParentSet) {
                    orgParent = parent;
                    orgParentSet = true;
                }

                parent = cxn.findProject(((StringAttr) val).getValue());
                if (parent != null)
                    parent.addProject(this);
            }
        }// block

        // Owner and user flags are derived from these two attributes, so they are recomputed
        // whenever either changes.
        if (key.equals(BobStrings.PRODUCERS) || key.equals(BobStrings.AUTHZ))
            initAccess();

        return super.attrChanged(key, val, session);
    }



    /**
     * Projects, subprojects and tasks need owner rights. Any other non-empty type, even an
     * unrecognised one, needs only user rights.
     */
    public boolean authToCreate(String assetType) {
        if ((assetType == null) || (assetType.length() == 0))
            return false;
        if (assetType.equals("Project") || assetType.equals("Subproject")
                || assetType.equals("Task"))
            return _isOwner;
        else
            return _isUser;
    }



    /**
     * An empty user name, or a connection with no known user id, means the current user, answered
     * from the cached flags. For anyone else the asset type maps to an action code and the server
     * is asked. Unknown types return false.
     */
    public boolean authToCreate(String userName, String assetType) {
        boolean vuidIsMe = false;
        if ((userName == null) || (userName.length() == 0))
            vuidIsMe = true;
        else {
            String me = cxn.getMyVuid();
            vuidIsMe = (me == null) ? true : me.equals(userName);
        }
        if (vuidIsMe)
            return authToCreate(assetType);

        String action = null;
        String ciType = null;
        if ((assetType == null) || (assetType.length() == 0))
            return false;
        if (assetType.equals("Project") || assetType.equals("Subproject"))
            action = "prcr";
        else if (assetType.equals("Task"))
            action = "tkcr";
        else if (assetType.equals("ContentItem"))
            action = "cicr";
        else if (assetType.equals("Template")) {
            action = "cicr";
            ciType = "Template";
        } else if (assetType.equals("File")) {
            action = "cicr";
            ciType = "File";
        } else if (assetType.equals("Record")) {
            action = "cicr";
            ciType = "Record";
        } else
            return false;

        DictAttr extraArgs = new DictAttr();

        return authToPerform(action, userName, null, getID(), ciType,
                             extraArgs);
    }



    public boolean authToNameVersion() {
        return isOwner();
    }



    public boolean authToRemoveVersionName() {
        return isOwner();
    }



    public boolean authToRestoreVersion() {
        return isOwner();
    }



    /**
     * Builds the child list once. Children already known to the connection are reused. The rest
     * are fetched in a single getAttrs call with the summary attributes. prjListKnown is set
     * before the work, so a missing SUBPROJECTS attribute leaves a known, empty (null) list.
     */
    private void buildProjectList() throws BobException {
        synchronized (synchroObj) {
            if (!prjListKnown) {
                prjList = null;
                prjListKnown = true;

                ListAttr list = getList(BobStrings.SUBPROJECTS);
                if (list == null)
                    return;

                StringList oidList = new StringList();
                Enumeration enumeration = list.elements();
                // prjList stays null when SUBPROJECTS is empty. The later loops add only when
                // there was at least one OID, so the list is non-null there.
                if (enumeration.hasMoreElements())
                    prjList = new Vector(); // don't allocate this unless
                // there's something in it
                while (enumeration.hasMoreElements()) {
                    String oid = ((StringAttr) enumeration.nextElement())
                            .getValue();
                    Project proj = cxn.findProject(oid);
                    if (proj == null)
                        oidList.add(oid);
                    else
                        prjList.addElement(proj);

                } // while
                if (oidList.size() > 0) {
                    DictAttr attrs = cxn.getAttrs(oidList, summaryAttrs());
                    enumeration = attrs.keys();
                    while (enumeration.hasMoreElements()) {
                        String oid = (String) enumeration.nextElement();
                        BobAttr attr = attrs.get(oid);
                        // Entries that are not dictionaries are skipped, so a child the server
                        // could not return simply does not appear.
                        if (attr instanceof DictAttr) {
                            DictAttr dict = attrs.getDict(oid);
                            Project proj = new Project(cxn, oid, dict);
                            prjList.addElement(proj);
                            // The parent is set directly because the new child was created from
                            // this project's own SUBPROJECTS list.
                            proj.parent = this;
                        }
                    } // while
                } // if
            } // if
        } // block
    }



    public boolean canAddObject(BobObject obj) {
        if ((obj instanceof Project) || (obj instanceof Task))
            return _isOwner;
        else
            return _isUser;
    }


    public boolean canCreateFile() {
        return _isUser;
    }


    public boolean canCreateRecord() {
        return _isUser;
    }


    public boolean canCreateSubproject() {
        return _isOwner;
    }


    public boolean canCreateTask() {
        return _isOwner;
    }


    public boolean canCreateTemplate() {
        return _isUser;
    }


    /**
     * An object not yet realized can always be deleted. Otherwise the caller must own the parent,
     * so root, or a project whose parent cannot be found, cannot be deleted.
     */
    public boolean canDelete() {
        if (!isRealized())
            return true;
        Project par = getParent();
        return (par != null) && (par.isOwner());
    }


    public boolean canExpire() {
        return _isOwner;
    }


    public boolean canLaunch() {
        return _isOwner;
    }


    public boolean canModify() {
        return _isOwner;
    }



    /**
     * Rolls back local tree state. The child list is discarded so it is rebuilt from the restored
     * attributes. If the parent changed during the transaction, this project is moved back under
     * the recorded original parent.
     */
    protected void cancelTransaction() {
        super.cancelTransaction();
        synchronized (synchroObj) {
            prjList = null;
            prjListKnown = false;
            if (orgParentSet) {
                if (parent != null)
                    parent.removeProject(this);
                parent = orgParent;
                if (parent != null)
                    parent.addProject(this);
                orgParentSet = false;
            }
            orgParent = null;

        } // block
    }


    /**
     * Returns the number of items plus the number of projects and subprojects
     * within this Project
     */
    public int childCount() throws BobException {
        return itemCount() + projectCount();
    }


    /**
     * List of items (assets) contained in this Project but not in any
     * subprojects.
     * 
     * @return ListAttr of items
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr contentSummary() throws BobException {
        return new SummaryImpl().contentSummary(null, null);
    }


    /**
     * List of items (assets) contained in this Project but not in any
     * subprojects
     * 
     * @param attrs
     *            StringList of attributes to return for each asset
     * @return ListAttr of items
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr contentSummary(StringList attrs) throws BobException {
        return new SummaryImpl().contentSummary(null, attrs.toListAttr());
    }


    /**
     * Create a non-persistent copy of this Project
     * 
     */

    public BobObject copy() throws BobException {

	String attr;
        Project p = new Project(cxn);
        p.setIsACopy(true);

	StringList details = new StringList();
	details.add(BobStrings.AUTHZ);
	details.add(BobStrings.AUTOVERSION_ONLAUNCH);
	details.add(BobStrings.CONTENT_CATALOG);
	details.add(BobStrings.FINAL_REVIEW_POLICY);
	details.add(BobStrings.LAUNCH_POLICY);
	details.add(BobStrings.NAME);
	details.add(BobStrings.PRODUCERS);
	details.add(BobStrings.WORKFLOWS);
	details.add(BobStrings.EDIT_TEMPLATE);
	details.add(BobStrings.ENTRY_TEMPLATE);
	details.add(BobStrings.PREVIEW_TEMPLATE);

	loadDetails(details);
	Enumeration enumeration = details.elements();
	while (enumeration.hasMoreElements()) {
	    attr = (String)enumeration.nextElement();
	    p.copyAttr(attr, this);
        }
        p.initAccess();
	if (!p.isOwner()) {
	    ListAttr a = p.getList(BobStrings.PRODUCERS);
	    if (a == null)
		a = new ListAttr();
	    a.add(cxn.getMyVuid());
	    p.initAccess();
	}
        flushDetails(details);
        return p;
    }


    /**
     * Returns the total number of descendants. This number counts templates,
     * records, files, tasks and projects in all subprojects
     */
    public int descendantCount() throws BobException {
        // All five masks together give 31.
        return descendantCount(COUNTTEMPLATES | COUNTRECORDS | COUNTFILES
                | COUNTTASKS | COUNTPROJECTS);
    }


    /**
     * Returns the total number of descendants of selected types The bitFlags
     * parameter uses value: COUNTTEMPLATES for templates, COUNTRECORDS for
     * records, COUNTFILES for files, COUNTTASKS for tasks, and COUNTPROJECTS
     * for projects
     */

    public int descendantCount(int bitFlags) throws BobException {
        int count = 0;
        if ((bitFlags & COUNTTEMPLATES) > 0)
            count += templateCount();
        if ((bitFlags & COUNTRECORDS) > 0)
            count += recordCount();
        if ((bitFlags & COUNTFILES) > 0)
            count += fileCount();
        if ((bitFlags & COUNTTASKS) > 0)
            count += taskCount();
        if ((bitFlags & COUNTPROJECTS) > 0)
            count += projectCount();

        Enumeration enumeration = projects();
        while (enumeration.hasMoreElements()) {
            Project p = (Project) enumeration.nextElement();
            count += p.descendantCount(bitFlags);
        }
        return count;
    }


    public static StringList detailAttrs() {
        if (detailAttrList == null) {
            detailAttrList = new StringList();
            detailAttrList.add(BobStrings.AUTOVERSION_ONLAUNCH);
            detailAttrList.add(BobStrings.CONTENT_CATALOG);
            detailAttrList.add(BobStrings.CREATED_BY);
            detailAttrList.add(BobStrings.CREATE_TIME);
            detailAttrList.add(BobStrings.EDIT_TEMPLATE);
            detailAttrList.add(BobStrings.ENTRY_TEMPLATE);
            detailAttrList.add(BobStrings.FINAL_REVIEW_POLICY);
            detailAttrList.add(BobStrings.HISTORY);
            detailAttrList.add(BobStrings.LAUNCH_POLICY);
            detailAttrList.add(BobStrings.MODIFIED_BY);
            detailAttrList.add(BobStrings.MOD_TIME);
            detailAttrList.add(BobStrings.NOTES);
            detailAttrList.add(BobStrings.PREVIEW_TEMPLATE);
            detailAttrList.add(BobStrings.WORKFLOWS);
        }
        return detailAttrList;
    }



    /**
     * Committing makes the current parent final, so the recorded original parent is forgotten.
     */
    protected void endTransaction() throws BobException {
        super.endTransaction();
        synchronized (synchroObj) {
            orgParent = null;
            orgParentSet = false;
        } // block
    }


    /**
     * Returns the number of files under this project
     */
    public int fileCount() {
        IntAttr attr = getInt(BobStrings.FILES_COUNT);
        return (attr == null) ? 0 : attr.getValue();
    }


    /**
     * Returns list of files and their attributes: oid, name, state.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr fileSummary() throws BobException {
        return new SummaryImpl().contentSummary(BobStrings.FILE, null);
    }


    /**
     * Returns list of files and requested attributes of those files.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr fileSummary(StringList attrs) throws BobException {
        return new SummaryImpl().contentSummary(BobStrings.FILE,
                                                attrs.toListAttr());
    }


    /**
     * Returns the first match in child-list order. name must not be null. Building the child list
     * may contact the server.
     */
    public Project findProjectWithName(String name) throws BobException {
        Enumeration enumeration = projects();
        while (enumeration.hasMoreElements()) {
            Project p = (Project) enumeration.nextElement();
            if (name.equals(p.getName()))
                return p;
        }
        return null;
    }



    public String getBobClass() {
        return BobStrings.PR;
    }


    /**
     * Returns a StringList of user id's who have been granted content catalog
     * permission in this Project, or an empty StringList if none has been
     * granted
     */
    public StringList getContentCatalogList() {
        BobAttr catalog = getAttr(BobStrings.CONTENT_CATALOG);
        if (catalog == null)
            return new StringList();
        if (catalog instanceof StringAttr)
            return new StringList(((StringAttr) catalog).getValue());
        else
            return ((ListAttr) catalog).toStringList();
    }


    /**
     * Returns a String of user id's, separated by commas, who have been granted
     * content catalog permission in this Project, or an empty String if none
     * has been granted
     */
    public String getContentCatalogString() {
        ListAttr list = getList(BobStrings.CONTENT_CATALOG);
        return (list == null) ? ""
                : list.toString(", ");
    }


    /**
     * Get the contents directly within this project, using filter and
     * sort key.
     * 
     * @param filter
     *            ProjContFilter.
     * @param sortKey
     *            the sort key string or null for no sort.
     * @return SmartList of BobObject's.
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     * @exception BobException
     *                (BobException.OBJECT_NOT_FOUND)
     */

    public SmartList getContents(ProjContFilter filter, String sortKey)
            throws BobException {
        SmartList contents = new SmartList();
        cxn.trace("Getting contents of " + getID() + " using filter: "
                          + filter);

        if (filter.passesNothing())
            return contents;

        StringList ciAttrList = new StringList();
        StringList tkAttrList = new StringList();

        if (filter.passesAnyTemplates())
            ciAttrList.addUnique(Template.summaryAttrs());

        if (filter.passesAnyRecords())
            ciAttrList.addUnique(InternalFile.summaryAttrs());

        if (filter.passesAnyFiles())
            ciAttrList.addUnique(ExternalFile.summaryAttrs());

        if (filter.passesAnyTasks())
            tkAttrList.addUnique(Task.summaryAttrs());

        String attr = BobStrings.OID;
        if (!ciAttrList.contains(attr))
            ciAttrList.add(attr);
        if (!tkAttrList.contains(attr))
            tkAttrList.add(attr);
        attr = BobStrings.TYPE;
        // TYPE is requested for content items so that the mixed result can be told apart.
        if (!ciAttrList.contains(attr))
            ciAttrList.add(attr);
        // PROJECT_NAME is never requested from the server.
        ciAttrList.remove(BobStrings.PROJECT_NAME);
        tkAttrList.remove(BobStrings.PROJECT_NAME);

        ListAttr ciReturns = ciAttrList.toListAttr();
        ListAttr tkReturns = tkAttrList.toListAttr();

        ListAttr list = null;
        try {
            list = cxn.listProject(getID(), filter.toRequestAttr(), sortKey,
                                   ciReturns, tkReturns);
            list = list.listAt(1);
        } catch (BobException e) {
            // A missing object on the server marks this project deleted before the error is passed
            // on.
            if (e.code == ErrorAttr.BOB_NOOBJ)
                setDeleted();
            throw e;
        }
        if (list != null) {
            Enumeration enumeration = list.elements();
            while (enumeration.hasMoreElements()) {
                DictAttr dict = (DictAttr) enumeration.nextElement();
                String oid = dict.getString(BobStrings.OID);
                BobObject obj = cxn.getObject(oid, dict);
                contents.add(obj);
            }
            return contents;
        } else
            return contents;
    }


    /**
     * Get the default workflow ListAttr.
     * 
     * @return ListAttr or null.
     */
    public ListAttr getDefaultWorkflow() {
        DictAttr dict = getDict(BobStrings.WORKFLOWS);
        return (dict == null) ? null : dict.getList(BobStrings.DEFAULT);
    }

    protected StringList getDetailAttrList() {
        return detailAttrs();
    }


    public Template getEditTemplate() throws BobException {
        return cxn.getTemplateWithPath(getEditTemplateString());
    }


    public String getEditTemplateString() {
        String str = getString(BobStrings.EDIT_TEMPLATE);
        return (str == null) ? "" : str;
    }


    public Template getEntryTemplate() throws BobException {
        return cxn.getTemplateWithPath(getEntryTemplateString());
    }


    public String getEntryTemplateString() {
        String str = getString(BobStrings.ENTRY_TEMPLATE);
        return (str == null) ? "" : str;
    }


    /**
     * Get the file workflow ListAttr.
     * 
     * @return ListAttr or null.
     */
    public ListAttr getFileWorkflow() {
        DictAttr dict = getDict(BobStrings.WORKFLOWS);
        return (dict == null) ? null : dict.getList(BobStrings.FILE);
    }


    public SmartList getFiles() throws BobException {
        SmartList files = new SmartList();
        ListAttr filesum = fileSummary(ExternalFile.summaryAttrs());
        if (filesum != null) {
            Enumeration enumeration = filesum.elements();
            while (enumeration.hasMoreElements()) {
                DictAttr dict = (DictAttr) enumeration.nextElement();
                String oid = dict.getString(BobStrings.OID);
                BobObject obj = cxn.getObject(oid, dict);
                files.add(obj);
            }
            return files;
        } else
            return files;
    }


    public SmartList getHistoryEntryList() {
        SmartList taskEntryList = new SmartList();
        ListAttr historyList = getHistory();
        if (historyList == null)
            return taskEntryList;
        Enumeration enumeration = historyList.elements();
        while (enumeration.hasMoreElements()) {
            DictAttr dict = (DictAttr) enumeration.nextElement();
            TaskEntry entry = new TaskEntry(cxn, dict);
            taskEntryList.add(entry);
        }
        return taskEntryList;
    }

    public String getObjectType() {
        return "Project";
    }


    /**
     * Returns the StringList of users with owner permission in this Project.
     */
    public StringList getOwnerList() {
        return new StringList(getList(BobStrings.PRODUCERS));
    }


    /**
     * Returns a String of user id's, separated by commas, with owner
     * permission, or an empty String
     */
    public String getOwnerString() {
        ListAttr list = getList(BobStrings.PRODUCERS);
        return (list == null) ? "" : list.toString(", ");
    }


    public Project getParent() {
        // isRoot and getProject take the connection's lock: not under synchroObj
        String pid = ((parent == null) && (!isRoot())) ? getString(BobStrings.PARENT_PROJECT) : null;
        Project par = ((pid != null) && (pid.length() > 0)) ? cxn.getProject(pid) : null;
        // Another thread may have filled in parent since the lookup above. If so, its value is
        // kept and the freshly looked-up project is dropped.
        synchronized (synchroObj) {
            if (parent == null)
                parent = par;

            return parent;
        } // block
    }


    /**
     * A String containing the path of the project. If this is the root project,
     * the name is returned. Otherwise, the path starts with PATH_SEPARATOR and
     * separates the names with it
     */
    public String getPath() {
        if (isRoot())
            return getName();

        SmartList list = new SmartList();
        list.add(this);

        Project par = getParent();
        while ((par != null) && (!par.isRoot())) {
            list.add(par);
            par = par.getParent();
        }

        StringBuffer buf = new StringBuffer();
        buf.append(PATH_SEPARATOR);
        int count = list.size();
        // The list was filled from this project upward, so it is walked backwards to put the
        // topmost ancestor first.
        for (int i = count - 1; i >= 0; i--) {
            Project p = (Project) list.elementAt(i);
            buf.append(p.getName());
            if (i > 0)
                buf.append(PATH_SEPARATOR);
        }
        return buf.toString();
    }


    public Template getPreviewTemplate() throws BobException {
        return cxn.getTemplateWithPath(getPreviewTemplateString());
    }


    public String getPreviewTemplateString() {
        String str = getString(BobStrings.PREVIEW_TEMPLATE);
        return (str == null) ? "" : str;
    }


    public Project getProject() {
        return getParent();
    }


    public SmartList getProjects() throws BobException {
        SmartList projects = new SmartList();
        Vector projectvect = projectList();
        if (projectvect != null)
            projects.add(projectvect);
        return projects;
    }


    /**
     * Get the record workflow ListAttr.
     * 
     * @return ListAttr or null.
     */
    public ListAttr getRecordWorkflow() {
        DictAttr dict = getDict(BobStrings.WORKFLOWS);
        return (dict == null) ? null : dict.getList(BobStrings.RECORD);
    }


    public SmartList getRecords() throws BobException {
        SmartList records = new SmartList();
        ListAttr recordsum = recordSummary(InternalFile.summaryAttrs());
        if (recordsum != null) {
            Enumeration enumeration = recordsum.elements();
            while (enumeration.hasMoreElements()) {
                DictAttr dict = (DictAttr) enumeration.nextElement();
                String oid = dict.getString(BobStrings.OID);
                BobObject obj = cxn.getObject(oid, dict);
                records.add(obj);
            }
            return records;
        } else
            return records;
    }



    protected StringList getSummaryAttrList() {
        return summaryAttrs();
    }


    public SmartList getTasks() throws BobException {
        SmartList tasks = new SmartList();
        ListAttr tasksum = taskSummary(Task.summaryAttrs());
        if (tasksum != null) {
            Enumeration enumeration = tasksum.elements();
            while (enumeration.hasMoreElements()) {
                DictAttr dict = (DictAttr) enumeration.nextElement();
                String oid = dict.getString(BobStrings.OID);
                BobObject obj = cxn.getObject(oid, dict);
                tasks.add(obj);
            }
            return tasks;
        } else
            return tasks;
    }


    /**
     * Get the template workflow ListAttr.
     * 
     * @return ListAttr or null.
     */
    public ListAttr getTemplateWorkflow() {
        DictAttr dict = getDict(BobStrings.WORKFLOWS);
        return (dict == null) ? null : dict.getList(BobStrings.TEMPLATE);
    }


    public SmartList getTemplates() throws BobException {
        SmartList templates = new SmartList();
        ListAttr templatesum = templateSummary(Template.summaryAttrs());
        if (templatesum != null) {
            Enumeration enumeration = templatesum.elements();
            while (enumeration.hasMoreElements()) {
                DictAttr dict = (DictAttr) enumeration.nextElement();
                String oid = dict.getString(BobStrings.OID);
                BobObject obj = cxn.getObject(oid, dict);
                templates.add(obj);
            }
            return templates;
        } else
            return templates;
    }


    /**
     * Returns the StringList of users with user permission in this Project
     */
    public StringList getUserList() {
        return new StringList(getList(BobStrings.AUTHZ));
    }


    /**
     * Returns a String of user id's, separated by commas, with user permission,
     * or an empty String
     */
    public String getUserString() {
        ListAttr list = getList(BobStrings.AUTHZ);
        return (list == null) ? "" : list.toString(", ");
    }


    /**
     * Returns the set of workflows, which is a DictAttr
     */
    public DictAttr getWorkflows() {
        return getDict(BobStrings.WORKFLOWS);
    }


    /**
     * Returns true if this Project is proj or has proj as an ancestor, false
     * otherwise.
     */
    public boolean hasAncestor(Project proj) {
        Project parent = this;
        while (parent != null) {
            if (parent == proj)
                return true;
            parent = parent.getParent();
        }
        return false;
    }


    /**
     * A missing policy counts as not automatic.
     */
    public boolean hasAutoLaunch() {
        String policy = getString(BobStrings.LAUNCH_POLICY);
        if (policy == null)
            return false;
        return policy.equals(BobStrings.AUTOMATIC);
    }


    public boolean hasAutoVersion() {
        String policy = getString(BobStrings.AUTOVERSION_ONLAUNCH);
        if (policy == null)
            return false;
        return policy.equals(BobStrings.AUTOMATIC);
    }


    /**
     * Indicates whether this project contains a file with the specified name.
     * This method is case-sensitive.
     * 
     * @param name
     *            String of file name
     * @return boolean, true if the file exists in this project; false if it
     *         doesn't
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public boolean hasFile(String name) throws BobException {
        return hasObject(name, BobStrings.FILE);
    }


    public boolean hasFinalReview() {
        String policy = getString(BobStrings.FINAL_REVIEW_POLICY);
        if (policy == null)
            return false;
        return policy.equals(BobStrings.MANUAL);
    }


    public boolean hasObject(String name) throws BobException {
        return hasObject(name, null);
    }


    /**
     * Check to see if an object of a type exists inside project.
     * 
     * @param name
     *            the name.
     * @param type
     *            the type (null for any asset.)
     * @return boolean.
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     * @exception BobException
     *                (BobException.OBJECT_NOT_FOUND)
     */
    public boolean hasObject(String name, String type) throws BobException {
        DictAttr filter = new DictAttr();
        DictAttr dict = new DictAttr();

        if (type == null) {
            if (hasProject(name))
                return true;
            filter.add(BobStrings.TEMPLATE, dict);
            filter.add(BobStrings.RECORD, dict);
            filter.add(BobStrings.FILE, dict);
            filter.add(BobStrings.TASK, dict);
        } else if (type.equals(BobStrings.PROJECT))
            return hasProject(name);
        else
            filter.add(type, dict);

        ListAttr returns = new ListAttr();
        returns.add(BobStrings.NAME);
        ListAttr list = null;
        try {
            list = cxn.listProject(getID(), filter, BobStrings.NAME, returns,
                                   returns);
            list = list.listAt(1);
        } catch (BobException e) {
            if (e.code == ErrorAttr.BOB_NOOBJ)
                setDeleted();
            throw e;
        }
        if (list != null) {
            Enumeration enumeration = list.elements();
            while (enumeration.hasMoreElements()) {
                dict = (DictAttr) enumeration.nextElement();
                String tname = dict.getString(BobStrings.NAME);
                if (name.equals(tname))
                    return true;
            }
            return false;
        } else
            return false;
    }


    /**
     * Check to see if the project contains a sub-project of given name. Note
     * that possibly more than one project of given name may exist within the
     * project.
     * 
     * @param name
     *            the name of the sub-project to look for.
     * @return boolean, true if a subproject of that name exists.
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public boolean hasProject(String name) throws BobException {
        return (findProjectWithName(name) != null);
    }


    public boolean hasProjects() {
        return projectCount() > 0;
    }


    /**
     * Indicates whether this project contains a record with the specified name
     * 
     * @param name
     *            String of record name
     * @return boolean, true if the record exists in this project; false if it
     *         doesn't
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public boolean hasRecord(String name) throws BobException {
        return hasObject(name, BobStrings.RECORD);
    }


    /**
     * Indicates whether this project contains a task with the specified name
     * 
     * @param name
     *            String of task name
     * @return boolean, true if the task exists in this project; false if it
     *         doesn't
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public boolean hasTask(String name) throws BobException {
        return hasObject(name, BobStrings.TASK);
    }



    /**
     * Permissions start as granted and are narrowed only for non-admins. A missing or empty
     * PRODUCERS list leaves everyone an owner. AUTHZ is consulted only when the caller is not an
     * owner, so an owner is always also a user. For example, with empty PRODUCERS both flags stay
     * true whatever AUTHZ holds.
     */
    void initAccess() {
        synchronized (synchroObj) {
            _isOwner = true;
            _isUser = true;
            Authn authn = cxn.getAuthn();
            if (authn.isAdmin())
                return;
            ListAttr list = getList(BobStrings.PRODUCERS);
            if ((list != null) && (list.size() > 0))
                _isOwner = authn.isMember(list);
            if (!_isOwner) {
                list = getList(BobStrings.AUTHZ);
                if ((list != null) && (list.size() > 0))
                    _isUser = authn.isMember(list);
            } // if
        } // block
    }


    public boolean isAssetGroupFolder() {
        String str = getString(BobStrings.PR_ASSET_GROUP_FOLDER);
        if (str == null)
            return false;
        else
            return str.equals(BobStrings.VGN_YES);
    }


    public boolean isCampaignFolder() {
        String str = getString(BobStrings.PR_CAMPAIGN_FOLDER);
        if (str == null)
            return false;
        else
            return str.equals(BobStrings.VGN_YES);
    }


    /**
     * Only the OID prefix is checked; null is never an instance.
     */
    public static boolean isInstance(String oid) {
        return (oid == null) ? false : oid.startsWith(OID_PREFIX);
    }


    public boolean isOwner() {
        return _isOwner;
    }


    /**
     * Root has no owning project, so this is false. A non-root project whose parent cannot be
     * found counts as owned.
     */
    public boolean isProjectOwner() {
        if (isRoot())
            return false;
        Project proj = getProject();
        return (proj == null) || proj.isOwner();
    }


    /**
     * The root OID is loaded from the connection on first use, and a failure there is ignored.
     * When the root object is known, identity decides; otherwise the OIDs are compared. A project
     * with no ID is never root.
     */
    public boolean isRoot() {
        try {
            if (cxn.rootProjOID == null)
                cxn.getRootProject();
        } catch (BobException e) {
        }
        return (cxn.rootProj != null) ? (this == cxn.rootProj)
                : (getID() == null) ? false : getID().equals(cxn.rootProjOID);
    }


    public boolean isUser() {
        return _isUser;
    }


    /**
     * Returns the number of direct items (Templates, Records, Files and Tasks)
     * within this Project
     */
    public int itemCount() {
        return templateCount() + recordCount() + fileCount() + taskCount();
    }


    public int maxNameLength() {
        return MAX_NAME_LENGTH;
    }


    /**
     * Resets the shared attribute lists so the next use rebuilds the defaults.
     */
    public static void onDisconnect() {
        summaryAttrList = null;
        detailAttrList = null;
    }



    public boolean parentKnown() {
        synchronized (synchroObj) {
            return (parent != null);
        }
    }


    /**
     * Returns the number of child projects directly within this Project
     */
    public int projectCount() {
        IntAttr attr = getInt(BobStrings.SUBPROJECTS_COUNT);
        return (attr == null) ? 0 : attr.getValue();
    }


    /**
     * Returns a copy, so callers can iterate without holding the lock and later add/remove calls
     * do not affect it. Returns null when there are no children.
     */
    public Vector projectList() throws BobException {
        synchronized (synchroObj) {
            if (!prjListKnown)
                buildProjectList();

            return (prjList == null) ? null : new Vector(prjList);
        } // block
    }


    /**
     * Iterates over a snapshot copy. Returns an empty enumeration rather than null when there are
     * no children.
     */
    public Enumeration projects() throws BobException {
        synchronized (synchroObj) {
            if (!prjListKnown)
                buildProjectList();

            return (prjList == null) ? new NullEnumeration()
                    : new Vector(prjList).elements();
        } // block
    }


    /**
     * Returns the number of records within this Project
     */
    public int recordCount() {
        IntAttr attr = getInt(BobStrings.RECORDS_COUNT);
        return (attr == null) ? 0 : attr.getValue();
    }


    /**
     * Returns list of records and their attributes: oid, name, state.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr recordSummary() throws BobException {
        return new SummaryImpl().contentSummary(BobStrings.RECORD, null);
    }


    /**
     * Returns list of records and requested attributes of those records.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr recordSummary(StringList attrs) throws BobException {
        return new SummaryImpl().contentSummary(BobStrings.RECORD,
                                                attrs.toListAttr());
    }


    public void removeProject(Project p) {
        synchronized (synchroObj) {
            if (prjListKnown) {
                if ((prjList != null) && prjList.contains(p)) {
                    prjList.removeElement(p);
                    // An emptied list goes back to null, keeping the rule from buildProjectList
                    // that prjList is null whenever there are no children.
                    if (prjList.size() == 0)
                        prjList = null;
                }
            } else {
                removeAttrLocal(BobStrings.SUBPROJECTS);
                removeAttrLocal(BobStrings.SUBPROJECTS_COUNT);
            } // else
        } // block
    }



    public void setAutoLaunch(boolean val) throws BobException {
        setAttr(BobStrings.LAUNCH_POLICY, val ? BobStrings.AUTOMATIC : BobStrings.MANUAL);
    }


    public void setAutoVersion(boolean val) throws BobException {
        setAttr(BobStrings.AUTOVERSION_ONLAUNCH, val ? BobStrings.AUTOMATIC
                : BobStrings.MANUAL);
    }


    /**
     * Set up content catalog based on a comma separated String of user ids
     * 
     * @param val -
     *            the user ids (comma separated)
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     * @exception BobException
     *                (BobException.INVALID_ATTRIBUTE)
     */
    public void setContentCatalog(String val) throws BobException {
        setAttr(BobStrings.CONTENT_CATALOG, new ListAttr(val));
    }


    /**
     * Set up content catalog based on a StringList of user ids
     * 
     * @param catalogList -
     *            the StringList of user ids
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     * @exception BobException
     *                (BobException.INVALID_ATTRIBUTE)
     */
    public void setContentCatalogList(StringList catalogList)
            throws BobException {
        setAttr(BobStrings.CONTENT_CATALOG, catalogList.toListAttr());
    }


    /**
     * Set up the default edit template
     * 
     * @param str
     *            path of the edit template
     */
    public void setEditTemplate(String str) throws BobException {
        setAttr(BobStrings.EDIT_TEMPLATE, str);
    }


    /**
     * Set up the default entry template
     * 
     * @param str
     *            path of the entry template
     */
    public void setEntryTemplate(String str) throws BobException {
        setAttr(BobStrings.ENTRY_TEMPLATE, str);
    }


    /**
     * The mapping is inverted compared with the auto setters: true stores MANUAL, because
     * hasFinalReview reads MANUAL as final review being on.
     */
    public void setFinalReview(boolean val) throws BobException {
        setAttr(BobStrings.FINAL_REVIEW_POLICY, val ? BobStrings.MANUAL
                : BobStrings.AUTOMATIC);
    }


    /**
     * Set up owner based on a StringList of user ids
     * 
     * @param ownerList the StringList of user ids
     * @exception BobException - XML_ERR, etc.
     */
    public void setOwnerList(StringList ownerList)
            throws BobException {
        setAttr(BobStrings.PRODUCERS, ownerList.toListAttr());
    }


    /**
     * Set up owner based on a comma separated String of user ids
     * 
     * @param val the user ids (comma separated)
     * @exception BobException - XML_ERR, etc.
     */
    public void setOwners(String val) throws BobException {
        setAttr(BobStrings.PRODUCERS, new ListAttr(val));
    }


    /**
     * The steps run in this order: detach from the old parent, record the original parent once per
     * transaction, then write the attribute. If the write throws, the old parent gets this project
     * back and the parent field is left unchanged. Root never moves, and setting the same parent
     * again does nothing.
     */
    public void setParent(Project p) throws BobException {
        synchronized (synchroObj) {
            if (isRoot() || (parent == p))
                return;

            if (parent != null)
                parent.removeProject(this);

            // Only the first move in a transaction is recorded, so cancelTransaction can restore
            // the parent that was in place before any of the moves.
            if (!orgParentSet) {
                orgParent = parent;
                orgParentSet = true;
            }

            try {
                if (p == null)
                    setAttr(BobStrings.PARENT_PROJECT, NilAttr.nil);
                else
                    setAttr(BobStrings.PARENT_PROJECT, p.getID());

            } catch (BobException e) {
                // Undo the earlier removeProject so the old parent's child list still matches the
                // unchanged parent field.
                if (parent != null)
                    parent.addProject(this);
                throw e;
            } // catch

            parent = p;
            if (parent != null)
                parent.addProject(this);
        } // block
    }


    /**
     * Set up the default preview template
     * 
     * @param str
     *            path of the preview template
     */
    public void setPreviewTemplate(String str) throws BobException {
        setAttr(BobStrings.PREVIEW_TEMPLATE, str);
    }


    public void setProject(Project p) throws BobException {
        setParent(p);
    }


    /**
     * Set up user based on a StringList of user ids
     * 
     * @param userList the StringList of user ids
     * @exception BobException - XML_ERR, etc.
     */
    public void setUserList(StringList userList)
            throws BobException {
        setAttr(BobStrings.AUTHZ, userList.toListAttr());
    }


    /**
     * Set up user based on a comma separated String of user ids
     * 
     * @param val the user ids (comma separated)
     * @exception BobException - XML_ERR, etc.
     */
    public void setUsers(String val) throws BobException {
        setAttr(BobStrings.AUTHZ, new ListAttr(val));
    }


    /**
     * Set the workflows DictAttr of this object.
     * 
     * @param dict
     *            the workflows DictAttr.
     */
    public void setWorkflows(DictAttr dict) throws BobException {
        setAttr(BobStrings.WORKFLOWS, (dict != null) ? dict.deepCopy() : null);
    }


    /**
     * Built lazily and shared by every Project. addSummaryAttr extends this same list, and
     * onDisconnect discards it, so attributes added earlier are lost on the next rebuild.
     */
    public static StringList summaryAttrs() {
        if (summaryAttrList == null) {
            summaryAttrList = new StringList();
            summaryAttrList.add(BobStrings.AUTHZ);
            summaryAttrList.add(BobStrings.FILES_COUNT);
            summaryAttrList.add(BobStrings.LOCKED_BY);
            summaryAttrList.add(BobStrings.LOCK_DEPTH);
            summaryAttrList.add(BobStrings.LOCK_TIME);
            summaryAttrList.add(BobStrings.LOCK_SESSION);
            summaryAttrList.add(BobStrings.LOCK_PERSISTENT);
            summaryAttrList.add(BobStrings.NAME);
            summaryAttrList.add(BobStrings.OID);
            summaryAttrList.add(BobStrings.PARENT_PROJECT);
            summaryAttrList.add(BobStrings.PRODUCERS);
            summaryAttrList.add(BobStrings.RECORDS_COUNT);
            summaryAttrList.add(BobStrings.SUBPROJECTS);
            summaryAttrList.add(BobStrings.SUBPROJECTS_COUNT);
            summaryAttrList.add(BobStrings.TASKS_COUNT);
            summaryAttrList.add(BobStrings.TEMPLATES_COUNT);
            summaryAttrList.add(BobStrings.TYPE);
            summaryAttrList.add(BobStrings.PR_ASSET_GROUP_FOLDER);
            summaryAttrList.add(BobStrings.PR_CAMPAIGN_FOLDER);
            summaryAttrList.add(BobStrings.WORKFLOW_TASKS_COUNT);
        }
        return summaryAttrList;
    }



    /**
     * Clears all cached tree links before the superclass reloads, so parent and children are
     * resolved again from fresh attributes.
     */
    public void sync() throws BobException {
        synchronized (synchroObj) {
            prjList = null;
            prjListKnown = false;
            parent = null;
            orgParent = null;
            orgParentSet = false;
        } // block
        super.sync();
    }


    /**
     * Returns the number of tasks within this Project
     */
    public int taskCount() {
        IntAttr attr = getInt(BobStrings.TASKS_COUNT);
        return (attr == null) ? 0 : attr.getValue();
    }


    /**
     * Returns list of tasks and their attributes: oid, name, recurring task,
     * state.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr taskSummary() throws BobException {
        return new SummaryImpl().taskSummary(null);
    }


    /**
     * Returns list of tasks and requested attributes of those tasks.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr taskSummary(StringList attrs) throws BobException {
        return new SummaryImpl().taskSummary(attrs.toListAttr());
    }


    /**
     * Returns the number of templates under this project
     */
    public int templateCount() {
        IntAttr attr = getInt(BobStrings.TEMPLATES_COUNT);
        return (attr == null) ? 0 : attr.getValue();
    }


    /**
     * Returns list of template and their attributes: oid, name, state, subtype.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr templateSummary() throws BobException {
        return new SummaryImpl().contentSummary(BobStrings.TEMPLATE, null);
    }


    /**
     * Returns list of templates and requested attributes of those templates.
     * 
     * @exception BobException
     *                (BobException.XML_ERR)
     * @exception BobException
     *                (BobException.BAD_RETURN_DATA)
     */
    public ListAttr templateSummary(StringList attrs) throws BobException {
        return new SummaryImpl().contentSummary(BobStrings.TEMPLATE,
                                                attrs.toListAttr());
    }



    public int workflowTaskCount() {
        IntAttr attr = getInt(BobStrings.WORKFLOW_TASKS_COUNT);
        return (attr == null) ? 0 : attr.getValue();
    }



    private class SummaryImpl {
        SummaryImpl() {
        }


        /**
         * A null returns list defaults to OID, NAME and STATE. A caller-supplied list is extended
         * in place. A null type covers templates, records and files but not tasks, and adds TYPE
         * so the kinds can be told apart. Templates always get SUBTYPE. Results are sorted by
         * TYPE. Never returns null: an empty list stands for no items.
         */
        ListAttr contentSummary(String type, ListAttr returns)
                throws BobException {
            DictAttr filter = new DictAttr();
            DictAttr dict = new DictAttr();
            if (returns == null) {
                returns = new ListAttr();
                returns.add(BobStrings.OID);
                returns.add(BobStrings.NAME);
                returns.add(BobStrings.STATE);
            }

            if (type == null) {
                filter.add(BobStrings.TEMPLATE, dict);
                filter.add(BobStrings.RECORD, dict);
                filter.add(BobStrings.FILE, dict);
                if (!returns.contains(BobStrings.TYPE))
                    returns.add(BobStrings.TYPE);
            } else {
                filter.add(type, dict);
                if (type.equals(BobStrings.TEMPLATE)
                        && !returns.contains(BobStrings.SUBTYPE))
                    returns.add(BobStrings.SUBTYPE);
            }

            ListAttr list = null;
            try {
                list = cxn.listProject(getID(), filter, BobStrings.TYPE, returns,
                                       returns);
                list = list.listAt(1);
            } catch (BobException e) {
                if (e.code == ErrorAttr.BOB_NOOBJ)
                    setDeleted();
                throw e;
            }
            if (list == null)
                list = new ListAttr();
            return list;
        }


        /**
         * Default columns are OID, NAME, RECURRING_TASK and STATE. Results are sorted by OID, and
         * an empty list, never null, is returned when there are none.
         */
        ListAttr taskSummary(ListAttr returns) throws BobException {
            DictAttr filter = new DictAttr();
            DictAttr dict = new DictAttr();
            filter.add(BobStrings.TASK, dict);

            if (returns == null) {
                returns = new ListAttr();
                returns.add(BobStrings.OID);
                returns.add(BobStrings.NAME);
                returns.add(BobStrings.RECURRING_TASK);
                returns.add(BobStrings.STATE);
            }
            ListAttr list = null;
            try {
                list = cxn.listProject(getID(), filter, BobStrings.OID, returns, returns);
                list = list.listAt(1);
            } catch (BobException e) {
                if (e.code == ErrorAttr.BOB_NOOBJ)
                    setDeleted();
                throw e;
            }

            if (list == null)
                list = new ListAttr();
            return list;
        }

    }
}
