package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

/**
 * Content is the base class for Templates and Internal and External files.
 * 
 * @see InternalFile
 * @see ExternalFile
 */

public abstract class Content extends BobObject {
    private static final boolean debug = false;

    public static final int MAX_VERSION_LABEL_LENGTH = 128;
    /**
     * The BOB class of any content object.
     */
    public static final String BOB_CLASS = BobStrings.CI;
    /**
     * The prefix of any content object.
     */
    public static final String OID_PREFIX = BobStrings.CI_PREFIX;

    static String OID = "/ci/class";

    public static String stateValues[] = { BobStrings.WORKING,
            BobStrings.AWAITING_FINAL_REVIEW, BobStrings.READY_TO_LAUNCH,
            BobStrings.READY_TO_USE, BobStrings.LIVE, BobStrings.EXPIRED };

    private Task curTask;

    private Project project;

    /**
     * Guards the cached project and curTask. Every read and write of either field takes this lock,
     * so the cache and its clearing by attrChanged, cancelTransaction and sync never interleave.
     */
    private Object synchroObj = new Object();

    public Content(BobConnection cxn, String oid, DictAttr attrVals) {
        super(cxn, oid, attrVals);
        // The project is seeded from the PROJECT attribute with findProject. If that yields null,
        // getProject fetches it later.
        String poid = getString(BobStrings.PROJECT);
        project = cxn.findProject(poid);
    }

    protected boolean attrChanged(String attr, BobAttr val, int session) {
        // A change to PROJECT re-resolves the cached Project at once. The new value is cast to
        // StringAttr, so it is expected to hold the project oid as a string.
        if (attr.equals(BobStrings.PROJECT)) {
            String poid = ((StringAttr) val).getValue();
            synchronized (synchroObj) {
                project = cxn.findProject(poid);
            }
        } else if (attr.equals(BobStrings.CURRENT_TASK)) {
            synchronized (synchroObj) {
                curTask = null;
            }
        }

        return super.attrChanged(attr, val, session);
    }

    /**
     * Is the authenticated user authorized to rename version labels?
     * 
     * <BR>
     * <B>Replaces:</B> <I>None</I>
     * 
     * @return True if the authenticated user is authorized to rename version
     *         labels on this object.
     */
    public boolean authToNameVersion() {
        return isOwnerOrCreator();
    }

    /**
     * Is the authenticated user authorized to remove version names?
     * 
     * <BR>
     * <B>Replaces:</B> <I>None</I>
     * 
     * @return True if the authenticated user is authorized to remove version
     *         labels on this object.
     */
    public boolean authToRemoveVersionName() {
        return isOwnerOrCreator();
    }

    /**
     * Is the authenticated user authorized to restore old versions?
     * 
     * <BR>
     * <B>Replaces:</B> <I>None</I>
     * 
     * @return True if the authenticated user is authorized to restore old
     *         versions of this object.
     */
    public boolean authToRestoreVersion() {
        return isOwnerOrCreator();
    }

    /**
     * Can this piece of content be expired by the authenticated user? All the
     * following must be true:
     * <ul>
     * <li>The user is the owner of the project this object is in.</li>
     * <li>The object is not already expired.</li>
     * </ul>
     * 
     * @return true if this can be expired by this user.
     */
    public boolean canExpire() {
        // An expired object cannot be expired again, and only the project owner may expire it.
        return isProjectOwner() && !isExpired();
    }

    /**
	 * Can the current task on this content be finished? Both of the
	 * following must be true:
	 * <ul>
	 *	<li>The <br>currentTask</br> must be started.</li>
	 *  <li>The <br>currentTask</br> can be finished.</li>
	 * </ul>
	 * @return true if the current <code>task</code> can be finished
     * @see #finish()
     */
    public boolean canFinish() throws BobException {
        Task t = getCurrentTask();

        // With no current task nothing can be finished, so the answer is false rather than an
        // error.
        return (t == null) ? false : t.canFinish();
    }

    /**
	 * Can this piece of content be launched by the authenticated user? All the
	 * following must be true:
	 * <ul> 
	 * <li>The user is the owner of the project this object is in.</li>
	 * <li>The object is not already launched.</li>
	 * </ul>
	 * @return true if this can be launched by this user.
     */
    public boolean canLaunch() {
        return isProjectOwner() && !isLive();
    }

    /**
     * Can the <code>task</code> associated with this piece of content be
     * reassigned by the authenticated user? All the following must be true:
     * <ul>
     * <li>there is a <code>task</code> associated with this object,</li>
     * <li>that <code>task</code> is not waiting for start (by another user),
     * and</li>
     * <li>the <code>worker</code> and/or <code>originator</code> is the
     * authenticated user.</li>
     * </ul>
     * 
     * @return true if the <code>task</code> associated with this piece of
     *         content can be reassigned by the authenticated user.
     * @see #reset()
     * @see #start()
     * @see #finish()
     */
    public boolean canReassign() throws BobException {
        Task t = getCurrentTask();

        return (t == null) ? false : t.canReassign();
    }

    /**
     * Can the current task on this Content be reset by the authenticated user?
     * All of the following must be true:
     * <ul>
     * <li>There must be a <code>currentTask</code> associated with this
     * object.</li>
     * <li>That <code>currentTask</code> must be started.</li>
     * <li>The authenticated user must be the <code>worker</code> for the
     * <code>currentTask</code>.</li>
     * </ul>
     * 
     * @return true if the <code>currentTask</code> associated with this can
     *         be reset by the authenticated user.
     * @see #start()
     * @see #finish()
     * @@api
     */
    public boolean canReset() throws BobException {
        Task t = getCurrentTask();

        return (t == null) ? false : t.canReset();

    }

    /**
     * Can the current <code>task</code> associated with this object be started
     * by the authenticated user? Both of the following must be true:
     * <ul>
     * <li>The current <code>task</code> must be ready for start.</li>
     * <li>The current user (specified by <br>myVuid</br>) must be the
     * <code>worker</code></li>
     * </ul>
     * 
     * @return true if the current task can be started
     * @see #start()
     */
    public boolean canStart() throws BobException {
        Task t = getCurrentTask();

        return (t == null) ? false : t.canStart();
    }

    protected void cancelTransaction() {
        super.cancelTransaction();

        // The caches may reflect changes made in the cancelled transaction, so both are dropped
        // and re-resolved lazily from the restored attributes.
        synchronized (synchroObj) {
            project = null;
            curTask = null;
        }
    }

    /**
     * Finish the task being worked on by this object.
     */
    public void finish() throws BobException {
        Task t = getCurrentTask();

        // With no current task this returns silently without finishing anything.
        if (t != null)
            t.finish();
    }

    /**
     * Get the internal BOB class of this operation.
     * 
     * @return "ci"
     */
    public String getBobClass() {
        return BobStrings.CI;
    }

    /**
     * Get the <code>contentCatalog</code> of this Content as a list. A single
     * StringAttr value yields a one element list.
     * 
     * @return contentCatalog
     */
    public StringList getContentCatalogList() {
        BobAttr catAttr = getAttr(BobStrings.CONTENT_CATALOG);

        // An absent attribute gives an empty list and a single StringAttr a one-element list. Any
        // other value must be a ListAttr, or the cast throws.
        if (catAttr == null)
            return new StringList();
        else if (catAttr instanceof StringAttr)
            return new StringList(((StringAttr) catAttr).getValue());
        else
            return ((ListAttr) catAttr).toStringList();
    }

    /**
     * Return a string representation of the <code>contentCatlog</code>. The
     * elements in the list are separated by ', '.
     * 
     * @return String of the <code>contentCatlog</code>
     */
    public String getContentCatalogString() {
        // Only a list value is joined here. An absent catalog gives the empty string.
        ListAttr list = getList(BobStrings.CONTENT_CATALOG);

        return list == null ? "" : list.toString(", ");
    }

    /**
     * Return the task actively working on this object.
     * 
     * @return null if there is no current task.
     */
    public Task getCurrentTask() throws BobException {
        /*
         * For versioned types currentTask is not necessarily a oid ListAttr
         * because CurrentTask may not be the same in every branch. For now
         * charge ahead and assume one current task.
         */
        synchronized (synchroObj) {
            // A null cache means the task has not been resolved yet. It is also null after the
            // CURRENT_TASK attribute changes, or after sync or cancelTransaction.
            if (curTask == null) {
                String toid = getString(BobStrings.CURRENT_TASK);

                if (toid == null)
                    return null; // No current task
                curTask = cxn.getTask(toid);
                // A deleted task is reported as no task and is not cached, so every later call
                // fetches it through cxn.getTask again.
                if (curTask.isDeleted())
                    curTask = null;
                return curTask;
            } else
                return curTask;
        }
    }

    /**
     * The current version of this object in this Project branch. This is the
     * same version last checked-in. This value is not maintained for objects of
     * type <B>File</B>
     * 
     * @return The version, -1 if the value has not been set for this object
     */
    public int getCurrentVersion() {
        IntAttr ia = getInt(BobStrings.CURRENT_VERSION);

        // -1 marks an absent CURRENT_VERSION attribute.
        if (ia == null)
            return -1;
        return ia.getValue();
    }

    /**
     * Get the unique database row id.
     * 
     * @return the row id
     */
    public String getDatabaseID() {
        return getString(BobStrings.ROW_ID);
    }

    /**
     * Get the expiration date for this content
     * 
     * @return the expiration date
     */
    public VDate getExpirationDate() {
        return getDate(BobStrings.EXPIRATION);
    }
    
    /**
     * Parse the part of the oid after the content prefix as a hexadecimal
     * number.
     * @return the numeric oid, -1 if this object has no oid
     */
    public int getIntegerOID() {
        // The oid is assumed to start with OID_PREFIX. The rest must be hexadecimal that fits an
        // int, otherwise parseInt throws NumberFormatException. For an oid of OID_PREFIX followed
        // by "1f" this returns 31; "7fffffff" is the largest accepted value.
        if (getID() == null) return -1;
        
        String soid = getID().substring(OID_PREFIX.length());
        
        return Integer.parseInt(soid, 16);
    }
    
    /**
	 * Returns the string type of the object.  Values are:
	 * <ul>
	 * <li>Template</li>
	 * <li>File.Internal</li>
	 * <li>File.External</li>
	 * </ul>
	 */
   public abstract String getObjectType();
 
 
 
    /**
	 * Return a string representation of the <code>paths</code>. The elements in
	 * the list are separated by ', '.
	 * 
	 * @return String of the <code>paths</code>
	 */
    public String getPath() {
        BobAttr patAttr = getAttr(BobStrings.PATHS);

        // An absent attribute gives null here, while getPathList returns an empty list for the
        // same case.
        if (patAttr == null)
            return null;
        else if (patAttr instanceof StringAttr)
            return ((StringAttr) patAttr).getValue();
        else
            return ((ListAttr) patAttr).toString(", ");
    }
    
    /**
	 * Get the <code>paths</code> of this object as a list. A single
	 * StringAttr value yields a one element list.
	 * 
	 * @return paths
	 */
    public StringList getPathList() {
        BobAttr patAttr = getAttr(BobStrings.PATHS);

        if (patAttr == null)
            return new StringList();
        else if (patAttr instanceof StringAttr)
            return new StringList(((StringAttr) patAttr).getValue());
        else
            return ((ListAttr) patAttr).toStringList();
    }
    
    /**
	 * Get the Project
	 * 
	 * @return The Project object
	 */
    public Project getProject() {
        /*
         * For versioned types zone is not necessarily a oid because it is
         * possible to move versioned objects across zones. For now charge ahead
         * and assume one zone.
         */
        synchronized (synchroObj) {
            // The project is fetched with cxn.getProject only while the cache is empty. A null
            // result is not cached, so the next call tries again.
            if (project == null) {
                String poid = getString(BobStrings.PROJECT);
                project = cxn.getProject(poid);
            }
            return project;
        }
    }

    public String getProjectName() {
        String pnam = getString(BobStrings.PROJECT_NAME);
        // The stored PROJECT_NAME wins. The Project's own name is used only when that attribute is
        // absent and a Project can be resolved.
        if (pnam == null && getProject() != null) pnam = getProject().getName();
        return pnam;
    }

    /**
     * Get the full path to the parent of this Content, including itself.
     * 
     * @return the path
     */
    public String getProjectPath() {
        Project proj = getProject();

        if (proj == null)
            return getName();
        // Segments are joined with '>'. A project path "A>B" and the name "doc" give "A>B>doc".
        // With no project the bare name is returned.
        return (proj.getPath() + '>' + getName());
    }
    
    /**
	 * Return the state of the object. Current allowable values are:
	 * <ul>
	 * <li>BobStrings.WORKING</li>
	 * <li>BobStrings.AWAITING_FINAL_REVIEW</li>
	 * <li>BobStrings.READY_TO_LAUNCH</li>
	 * <li>BobStrings.READY_TO_USE</li>
	 * <li>BobStrings.LIVE</li>
	 * <li>BobStrings.EXPIRED</li>
	 * </ul>
	 * 
	 * @return the state of the object
	 */
    public String getState() {
        return getString(BobStrings.STATE);
    }
    
    /**
     * Getthe subtype or sub classification of a Content type object.
     * 
     * @return the subtype
     */
    public String getSubtype() {
        String stype = getString(BobStrings.SUBTYPE);

        // An absent subtype is reported as BobStrings.OTHER, never null.
        return stype == null ? BobStrings.OTHER : stype;
    }
    
    /**
	 * Get the <br>type</br> of an object.  Current types are:
	 * <ul>
	 * <li><i>template</i></li>
	 * <li><i>file</i></li>
	 * <li><i>record</i></li>
	 * <li><i>workflow</i></li>
	 * </ul>
	 * @return The type of the object
	 */
    public String getType() {
        return getString(BobStrings.TYPE);
    }

    /**
     * Get the time the version data was last modified for this object in this
     * branch. This modification time is updated on create version, checkout and
     * checkin actions (and any other action that requires creation of version
     * data).
     * 
     * @return the last modification time
     */
    public VDate getVerModTime() {
        return getDate(BobStrings.VER_DATA_MOD_TIME);
    }
    
    /**
	 * Get the user who last modified the version data for this object in this
	 * branch. This user is recorded on 'create version', 'checkout' and
	 * 'checkin' actions (and any other action that requires creation of version
	 * data).
	 * 
	 * @return The VUID of the last user to alter the object.
	 */
	public String getVerModUser() {
		return getString(BobStrings.VER_DATA_MOD_USER);
	}
	
	/**
		Return a new versioned object representation for this object.
	 */
	public VersionData getVersionData() throws BobException {
		return new VersionData(this);	
	}
	
	/**
	 * Get the <br>version</br> number specific to the project and zone in
	 * which this <code>BobObject</code> resides.
	 * 
	 * @return The version number, -1 if the version is not set.
	 */
	public int getVersion() {
		IntAttr ia = getInt(BobStrings.VNUMBER);
		// -1 marks an absent VNUMBER attribute.
		if (ia == null)
			return -1;
		return ia.getValue();
	}
	
	/**
	 * Return the <code>versionHistory</code>. This is a list of change records.
	 * 
	 * @return The changelog for this object.
	 */
	public ListAttr getVersionHistory() {
		// for every BobAttr in the ListAttr they are of the format:
		//     <version>:<date>:<user>[(<label>)]:comment
		return getList(BobStrings.VERSION_HISTORY);
	}
	
	/**
	 * Return the <code>workflow</code> for this piece of content. There is no
	 * restriction on any value objects declared.
	 * 
	 * @return The workflow for this object.
	 * @see #setWorkflow(ListAttr)
	 */
	public ListAttr getWorkflow() {
		return getList(BobStrings.WORKFLOW);
	}

	/**
	 * Does this Content have the given <code>Project</code> as an ancestor?
	 * 
	 * @param ancestor
	 *            the Project in question
	 * @return true if this is a descendant of <code>ancestor</code>
	 * @see #getProject()
	 */
	public boolean hasAncestor(Project ancestor) {
		Project parent = getProject();

		// Projects are compared by identity, and the direct parent counts as an ancestor. A null
		// ancestor matches only when this Content has no project.
		return ((parent == ancestor) || (parent != null && parent.hasAncestor(ancestor)));
	}
	
	/**
	 * Does the object have a current version? Returns true if the Bob
	 * representation of the object has a current version.
	 * 
	 * @return true if the Bob representation of the object has a current
	 *         version
	 */
	public boolean hasCurrentVersion() {
		IntAttr ia = getInt(BobStrings.CURRENT_VERSION);

		// A current version of 0 counts as no version, so for 0 this returns false while
		// getCurrentVersion returns 0. getCurrentVersion reports -1 only when the attribute is
		// absent.
		return ((ia != null) && (ia.getValue() != 0));
	}
	
	/**
	 * Is this object in the final step of review?
	 * @return true if this is on it's final review process
	 * @see #isWorking()
	 * @see #isReadyToLaunch()
	 * @see #isExpired()
	 * @see #isLive()
	 * @see #isReadyForInternalUse()
	 * @see #getState()
	 */
	public boolean inFinalReview() {
		String strState = getString(BobStrings.STATE);

		return ((strState != null)
				&& strState.equals(BobStrings.AWAITING_FINAL_REVIEW));
	}
	
	/**
	 * Is this Content expired.  An expired Content can still be used, but is
	 * not considered a current piece of Content.
	 */
	public boolean isExpired()	{
		String strState = getString(BobStrings.STATE);

		return (strState != null) && strState.equals(BobStrings.EXPIRED);
	}
	
	/**
	 * Test if a string is the oid of a Content object.
	 * @param oid The string to test.
	 * @return true if this string is the oid of a Content object.
	 */
	public static boolean isInstance(String oid) {
		// A null oid is not a Content oid. Only the prefix is checked, not the rest of the string.
		return (oid != null) && oid.startsWith(OID_PREFIX);
	}
	
	/**
		Is this piece of content private?
		@return True if this user can <i>always</i> view this piece of
			content, no matter what zone it might be.
		@see #setInternal(boolean)
	 */
	public boolean isInternal() {
		BobAttr val = getAttr(BobStrings.ALWAYS_PRIVATE);
		// An absent ALWAYS_PRIVATE attribute means not always private.
		return val == null? false : val.toBool();
	}

	/**
	 * Is this Content live for both internal and external users.
	 * 
	 * @return true is this is live
	 * @see #isLivePublic()
	 */
	public boolean isLive()	{
		String strState = getString(BobStrings.STATE);

		// READY_TO_USE also counts as live, so canLaunch is false in that state as well as in
		// LIVE.
		return (strState != null)
			&& (strState.equals(BobStrings.LIVE)
				|| strState.equals(BobStrings.READY_TO_USE));
	}
	
	/**
	 * Is this Content live for external users.
	 * 
	 * @see #isLive()
	 */
	public boolean isLivePublic()	{
		String strState = getString(BobStrings.STATE);

		return (strState != null) && strState.equals(BobStrings.LIVE);
	}

	/**
	 * Is the user authorized to modify this object.  If the user is not the
	 * Project owner and did not create the object, the user must be the worker
	 * on the currentTask.
	 * @see #setInternal(boolean)
	 * @see #setSubtype(String)
	 * @see #setWorkflow(ListAttr)
	 * @see #setExpirationDate(VDate)
	 * @see #setContentCatalog(String)
	 * @see #setContentCatalogList(StringList)
	 */
	public boolean isOwnerOrCreator() {
		// An object not yet realized, or one in a project the user owns, is always modifiable.
		// Otherwise the creator passes, and anyone else must be the worker on the current task.
		if (!isRealized() || isProjectOwner())
			return true;

		String vuid = getCreatedBy();
		if ((vuid == null) || !vuid.equals(cxn.getMyVuid())) {
			// A failure to load the current task counts as not authorized rather than propagating.
			try {
				Task task = getCurrentTask();
				return (task != null) && task.isWorker();
			} catch (BobException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Is the user authorized to modify this object.  If the user is not the
	 * Project owner and did not create the object, the user must be the worker
	 * on the currentTask.
	 * @param cxn The current BobConnection this object was found through.
	 * @param proj The <code>Project</code> that owns this Content
	 * @param oid The oid of the object to test
	 * @see #setInternal(boolean)
	 * @see #setSubtype(String)
	 * @see #setWorkflow(ListAttr)
	 * @see #setExpirationDate(VDate)
	 * @see #setContentCatalog(String)
	 * @see #setContentCatalogList(StringList)
	 */
	public static boolean isOwnerOrCreator(BobConnection cxn, Project proj, String oid)
			throws BobException {
		/*
		 * Recall...we don't check isRealized() because that could be an RPC. We
		 * do a partial GET here to desire size of this packet
		 */
		if (proj.isOwner())
			return true;
		
		// Only CREATED_BY and CURRENT_TASK are requested, which keeps the reply small. Unlike the
		// instance method, a BobException from this fetch propagates to the caller, and proj must
		// not be null.
		StringList attrs = new StringList();
		attrs.add(BobStrings.CREATED_BY);
		attrs.add(BobStrings.CURRENT_TASK);
		DictAttr vals = cxn.getAttrs(oid, attrs); // may throw BobEx

		String vuid = vals.getString(BobStrings.CREATED_BY);
		// The creator is matched against the VUID the connection is authenticated as. A missing
		// CREATED_BY never matches.
		if ((vuid != null) && vuid.equals(cxn.getMyVuid()))
			return true;
		
		String toid = vals.getString(BobStrings.CURRENT_TASK);
		// An object with no current task has no worker who could be authorized.
		if (toid == null)
			return false;
		
		// A task already known to the connection answers from its own state. Only an unknown task
		// needs the extra request through Task.isWorker.
		Task cachedTask = cxn.findTask(toid);
		if (cachedTask != null)
			return cachedTask.isWorker(); // No need for an RPC
		else
			return Task.isWorker(cxn, toid); // This is an RPC
	}

	/**
	 * Is this Content ready for internal users with live data.
	 * @see #isLive()
	 */
	public boolean isReadyForInternalUse() {
		String strState = getString(BobStrings.STATE);

		return (strState != null) && strState.equals(BobStrings.READY_TO_USE);
	}

	/**
	 * Is this Content ready for Public use.
	 * @see #isLivePublic()
	 */
	public boolean isReadyToLaunch() {
		String strState = getString(BobStrings.STATE);

		return (strState != null) && strState.equals(BobStrings.READY_TO_LAUNCH);
	}
	
	/**
	 * Is this Content in the working state.
	 * @return true is this Content is in the working state.
	 * @see #isReadyToLaunch()
	 * @see #isReadyForInternalUse()
	 * @see #isExpired()
	 * @see #getState()
	 */
	public boolean isWorking()	{
		String strState = getString(BobStrings.STATE);

		return (strState != null) && strState.equals(BobStrings.WORKING);
	}
	
	/**
	 * Determine if the <code>Project</code> of this object has been fetched a
	 * yet.
	 * 
	 * @return true is the <code>Project</code> of this object has been fetched
	 */
	public boolean projectKnown() {
		synchronized (synchroObj) {
			return project != null;
		}
	}
	
	/**
	 * Reset the <code>Task</code> associated with this piece of content. The
	 * following must be true:
	 * <ul>
	 * <li>the <code>currentTask</code> must exist</li>
	 * <li>the <code>currentTask</code> is started</li>
	 * <li>the authenticated user is the worker on the <code>currentTask</code>.
	 * </ul>
	 * 
	 * @see #start()
	 * @see #finish()
	 * @see #canReset()
	 * @@api
	 */
	public void reset() throws BobException {
		Task t = getCurrentTask();

		// With no current task this returns silently without resetting anything.
		if (t != null)
			t.reset();
	}
	

	/**
	 * Sets the catalogs of a file. This is generally used by external file
	 * objects, but may also be used by other high level objects in the future.
	 * This list has no restriction on length and it's items have only the
	 * stipulation that they form separate content catalogs (commas separate
	 * elements).
	 * 
	 * @param catalogs
	 * @exception BobException
	 * @see #getContentCatalogList()
	 * @see #setContentCatalogList(StringList)
	 */
	public void setContentCatalog(String catalogs) throws BobException {
		setAttr(BobStrings.CONTENT_CATALOG, new ListAttr(catalogs));
	}

	/**
	 * Set a list of catalogs for this object. This is generally used by
	 * external file objects, but may also be used by other high level objects
	 * in the future. This list has no restriction on length and it's items have
	 * only the stipulation that they form separate content catalogs (commas
	 * separate elements).
	 * 
	 * @param catalogList
	 *            The list of the catalogs for this object.
	 * @see #getContentCatalogList()
	 * @see #setContentCatalog(String)
	 * @@api
	 */
	public void setContentCatalogList(StringList catalogList)
			throws BobException {
		setAttr(BobStrings.CONTENT_CATALOG, catalogList.toListAttr());
	}

	/**
	 * Set the expiration date of this content. This must later than the
	 * current date and a sensible gap must be between the current and
	 * expiration (create and expiration) date.
	 * 
	 * @param date
	 *            The expiration date of this content, or null to clear it.
	 * @see #getExpirationDate()
	 * @@api
	 */
	public void setExpirationDate(VDate date) throws BobException {
		// A null date is written as NilAttr.nil, which clears the expiration.
		setAttr(BobStrings.EXPIRATION, (date == null) ? NilAttr.nil : date
				.toAttr());
	}

	/**
	 * Set whether the file should always be private. Once this is set, then it
	 * will always be private. Also, any files inside this file will be always
	 * private.
	 * @@api
	 */
	public void setInternal(boolean alwaysPrivate) throws BobException {
		setAttr(BobStrings.ALWAYS_PRIVATE, alwaysPrivate);
	}
	
	/**
		Notify the BOB that this content has been modified externally.  This
		method must be used after directly changing the content file for
		a piece if immediate if this file is to retrieved without using
		RM or LU utilities.  This is only valid for Templates and INTERNAL
		files.
		@exception BobException If the content cannot be notified
		@@api
	 */
	public void setModifiedExternally()
			throws BobException {
		String valName = BobStrings.CONTENT_MODIFIED;

		// ('contentModified' coid)
		ListAttr req = new ListAttr();
		req.add(valName);
		req.add(getID());

		// The request carries modCount(). Element 2 of the reply holds the result, and an
		// ErrorAttr there is rethrown as a BobException naming the request and oid.
		ListAttr response = cxn.sendRequestX(getID(), modCount(), req);
		BobAttr ret = response.elementAt(2);
		if (ret instanceof ErrorAttr)
			throw new BobException(valName + " " + getID() + ": ",
					(ErrorAttr) ret);
	}
	
	/**
	 * Sets the paths of this object. This has no restrictions on length. The
	 * paths given must not be RESTRICTED words.
	 * 
	 * @param paths
	 * @exception BobException
	 * @see #getPath()
	 * @see #setPathList(StringList)
	 * @@api
	 */
	public void setPath(String paths) throws BobException
	{
		setAttr(BobStrings.PATHS, new ListAttr(paths));
	}
	
	/**
	 * Set a list of paths for this object. This has no restrictions on length.
	 * 
	 * @param pathList
	 *            A StringList of paths
	 * @see #getPath()
	 * @see #setPath(String)
	 * @@api
	 */
	public void setPathList(StringList pathList) throws BobException
	{
		setAttr(BobStrings.PATHS, pathList.toListAttr());
	}
	
	/**
	 * Set the Project that this object belongs to. This is generally used by a
	 * client's subclass of <code>TreeNode</code>.
	 * 
	 * @param p
	 *            The new Project this object belongs to.
	 * @@api
	 */
	public void setProject(Project p) throws BobException {
		synchronized (synchroObj) {
			// The cached project is replaced only after setAttr returns. If setAttr throws, the
			// cache keeps the old Project. Passing the Project already cached is a no-op, compared
			// by identity, so no attribute is written.
			if (project != p) {

				try {
					// A null Project is written as NilAttr.nil so the PROJECT attribute is cleared
					// instead of set to a string.
					if (p == null)
						setAttr(BobStrings.PROJECT, NilAttr.nil);
					else
						setAttr(BobStrings.PROJECT, p.getID());
				} catch (BobException e) {
					throw e;
				}
				project = p;
			}
		}
	}
	
	/**
	 * Set the subtype of a Content type object.
	 * 
	 * @param subtype
	 *            the new subtype
	 * @exception BobException
	 * @see #setInternal(boolean)
	 * @see #setExpirationDate(VDate)
	 * @see #setWorkflow(ListAttr)
	 * @@api
	 */
	public void setSubtype(String subtype) throws BobException {
		setAttr(BobStrings.SUBTYPE, subtype);
	}
	
	/**
	 * Sets the default workflow for this <code>Content</code>. This has no
	 * restriction on length. The next access for the <code>workflow</code>
	 * will require a refetch.
	 * 
	 * @param list
	 *            The workflow of this associated piece of content.
	 * @@api
	 */
	public void setWorkflow(ListAttr list) throws BobException {
		// The list is deep-copied so later changes by the caller do not alter the stored workflow.
		// A null list is passed through unchanged.
		setAttr(BobStrings.WORKFLOW, (list != null? list.deepCopy() : null));
	}
    
    
	/**
	 * Start the current task working
	 */
    public void start() throws BobException {
        Task t = getCurrentTask();

        // With no current task this returns silently without starting anything.
        if (t != null)
            t.start();
    }
    
    /**
		Synchronize this object with all information at the KS.
		@exception BobException Some error has occured when refreshing
			this object.
		@@api
	 */
    public void sync() throws BobException {
        // Both caches are cleared before super.sync so that later reads resolve them again from
        // the refreshed CURRENT_TASK and PROJECT attributes.
        synchronized (synchroObj) {
            /*
             * We may have been working transactionally with changes to
             * 'CurrentTask' and 'Project'
             */
            curTask = null;
            project = null;
        }
        super.sync();
    }
}
