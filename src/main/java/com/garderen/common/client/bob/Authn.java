package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Named;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VList;

import java.util.Enumeration;

/**
 * Representation of BOB authentication mode, groups, roles and users
 */
public final class Authn extends BobObject {

	static final boolean debug = false;

	/**
	 * At most this many names go into one entry request in loadURObjects, so a large reload is
	 * split over several round trips.
	 */
	private static final int LOAD_CHUNK_SIZE = 25;
	public static final String BOB_CLASS = BobStrings.AN;
	public static final String OID = "/an/class";
	/**
	 * tooMuchInfo compares users plus groups against this limit when the repository is not
	 * external, and against MAX_USER_GROUP_LDAP when it is.
	 */
	private static final int MAX_USER_GROUP = 100;
	private static final int MAX_USER_GROUP_LDAP = 50;
	/**
	 * Static, so shared by every Authn instance; onDisconnect drops both lists and they are
	 * rebuilt lazily, losing any names added through addSummaryAttr.
	 */
	private static StringList summaryAttrList = null;
	private static StringList detailAttrList = null;

	/**
	 * Each flag guards one lazy load; initAccess clears them all so the next getter fetches again.
	 */
	private boolean loadedVuids;
	private boolean loadedGroups;
	private boolean loadedRoles;
	private boolean loadedEURInfo;
	private boolean loadedEURCounts;

	/**
	 * Vuids.
	 */
	protected SmartList vuidList;

	/**
	 * Groups.
	 */
	protected SmartList groupList;

	/**
	 * Using LDAP.
	 */
	protected boolean isLDAP;

	/**
	 * Num users.
	 */
	protected int userCount;

	/**
	 * Num groups.
	 */
	protected int groupCount;

	/**
	 * Role list.
	 */
	protected SmartList rolesList;

	/**
	 * Logged in user's roles (for quick access control)
	 */
	protected ListAttr localRoles;

	/**
	 * Logged in user's roles (as objects)
	 */
	protected SmartList localRolesList;

	/**
	 * Password rules.
	 */
	protected StringList passwordRules;

	/*
	 * @param cxn BobConnection
	 */
	public Authn(BobConnection cxn) {
		super(cxn, OID);
	}

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Object methods
	 */

	/*
	 * Add a Group object to the group list (utility method for groups monitor)
	 * 
	 * @param group Group to add
	 */
	protected void addGroup(Group group) {
		if (findNamed(groupList, group.getName()) == null) {
			groupList.add(group);
		}
	}

	/*
	 * Add a Role object to the role list (utility method for roles monitor)
	 * 
	 * @param role Role to add
	 */
	protected void addRole(Role role) {
		if (findNamed(rolesList, role.getName()) == null) {
			rolesList.add(role);
		}
	}

	/*
	 * Add a summary attribute to the summary monitor
	 * 
	 * @param attr name of the attribute to add
	 */
	public static void addSummaryAttr(String attr) {
		StringList list = summaryAttrs();
		if (!list.contains(attr)) {
			list.add(attr);
		}
	}

	/*
	 * Add a Vuid object to the vuid list (utility method for vuids monitor)
	 * 
	 * @param vuid Vuid to add
	 */
	protected void addVuid(Vuid vuid) {
		if (findNamed(vuidList, vuid.getName()) == null) {
			vuidList.add(vuid);
		}
	}

	/*
	 * @return boolean false
	 */
	public boolean allowsTransactions() {
		return false;
	}

	/*
	 * @param key String attribute key @param val BobAttr new value @param
	 * sessionId sessionId of client who caused the update @return boolean true
	 * if value actually changed
	 */
	protected boolean attrChanged(String key, BobAttr val, int sessionId) {

		// The cached value for the key is set to nil; a failure to do so is ignored. Names in the
		// update are only added or refreshed here: a name missing from the update is never
		// removed.
		if (key.equals(BobStrings.VUIDS)) {

			try {
				setAttrLocal(key, NilAttr.nil, false);
			} catch (BobException e) {
			}

			ListAttr ids = (ListAttr) val;
			String name;
			Vuid vuid;
			StringAttr id;

			if (vuidList != null) {

				for (Enumeration e = ids.elements(); e.hasMoreElements();) {

					id = (StringAttr) e.nextElement();
					name = id.getValue();

					// Looked up per element, so a listener registered during the loop is used for
					// the remaining names.
					ClassListenerList clList = cxn.getListeners(URObject.class);

					vuid = (Vuid) findNamed(vuidList, name);

					if (vuid == null) {

						vuid = new Vuid(cxn, name, null);
						vuidList.add(vuid);

						if (clList != null) {
							clList.objectCreated(vuid, null, sessionId);
						}

					} else {

						// An object with unsaved local edits is only marked stale and gets no
						// change notification, so the server data doesn't overwrite the edits.
						if (vuid.hasChanges()) {
							vuid.setStale(true);
						} else {
							// A change made by this session is taken as already known locally;
							// only changes from other sessions force a reload.
							if (sessionId != cxn.getSessionId()) {
								vuid.setReload(true);
							}
							if (clList != null) {
								clList.objectChanged(vuid, null, sessionId);
							}
						}
					}
				}
			}

			// our vuid data might be stale
			if (ids.contains(cxn.getMyVuid())) {
				// Runs even when vuidList was never loaded, so the next hasRole or checkAccess
				// rebuilds the current user's roles.
				localRoles = null;
				localRolesList = null;
			}
		} else if (key.equals(BobStrings.GROUPS)) {

			try {
				setAttrLocal(key, NilAttr.nil, false);
			} catch (BobException e) {
			}

			ListAttr ids = (ListAttr) val;
			String name;
			Group group;
			StringAttr id;

			if (groupList != null) {

				for (Enumeration e = ids.elements(); e.hasMoreElements();) {

					id = (StringAttr) e.nextElement();
					name = id.getValue();

					ClassListenerList clList = cxn.getListeners(URObject.class);

					group = (Group) findNamed(groupList, name);

					if (group == null) {

						group = new Group(cxn, name, null);
						groupList.add(group);

						if (clList != null) {
							clList.objectCreated(group, null, sessionId);
						}

					} else {

						if (group.hasChanges()) {
							group.setStale(true);
						} else {
							if (sessionId != cxn.getSessionId()) {
								group.setReload(true);
							}
							if (clList != null) {
								clList.objectChanged(group, null, sessionId);
							}
						}
					}
				}
			}
		} else if (key.equals(BobStrings.ROLES)) {

			try {
				setAttrLocal(key, NilAttr.nil, false);
			} catch (BobException e) {
			}

			ListAttr ids = (ListAttr) val;
			String name;
			Role role;
			StringAttr id;

			if (rolesList != null) {

				for (Enumeration e = ids.elements(); e.hasMoreElements();) {

					id = (StringAttr) e.nextElement();
					name = id.getValue();

					ClassListenerList clList = cxn.getListeners(URObject.class);

					role = (Role) findNamed(rolesList, name);

					if (role == null) {

						role = new Role(cxn, name, null);
						rolesList.add(role);

						if (clList != null) {
							clList.objectCreated(role, null, sessionId);
						}

					} else {

						if (role.hasChanges()) {
							role.setStale(true);
						} else {
							if (sessionId != cxn.getSessionId()) {
								role.setReload(true);
							}
							if (clList != null) {
								clList.objectChanged(role, null, sessionId);
							}
						}
					}
				}
			}
		}

		// Always reached, for every key, after any list handling above.
		return super.attrChanged(key, val, sessionId);
	}

	/*
	 * Build local user's role info for access check
	 */
	private void buildLocalRoleInfo() {

		try {

			// Never null: getRoles(String) turns any failure into an empty list.
			localRoles = getRoles(cxn.getMyVuid());
			localRolesList = new SmartList();

			SmartList roles = getRoles();

			if (roles != null) {

				Enumeration e = roles.elements();
				Role r;

				while (e.hasMoreElements()) {
					r = (Role) e.nextElement();
					if (localRoles.contains(r.getName())) {
						localRolesList.add(r);
					}
				}
			}

		} catch (BobException e) {
			localRoles = new ListAttr();
			localRolesList = new SmartList();
		}
	}

	/*
	 * Check all relevant ACLs to services what attrs are allowed
	 * 
	 * @param bobClass String @param attributes StringList @return StringList
	 */
	private StringList checkAccess(String bobClass, StringList attributes) {

		StringList result = new StringList();

		// build local user's access info if necessary
		if (localRolesList == null) {
			buildLocalRoleInfo();
		}

		// use list of attrs that allow local user's roles
		if (localRolesList.size() > 0) {

			Enumeration e = localRolesList.elements();
			Role role;

			while (e.hasMoreElements()) {
				role = (Role) e.nextElement();
				result.addUnique(role.checkAccess(bobClass, attributes));
			}

			return result;
		}

		// if no roles we'll get a not-allowed exception
		result.add(attributes);
		return result;
	}

	public static StringList detailAttrs() {

		if (detailAttrList == null) {
			detailAttrList = new StringList();
		}

		return detailAttrList;
	}

	/*
	 * Determine whether we're using an external user repository like LDAP
	 * 
	 * @return boolean true if external user repository
	 */
	public boolean externalUserRepository() {

		if (!loadedEURInfo) {
			loadEURInfo();
		}
		return isLDAP;
	}

	/*
	 * Utility method to find and object by name in an object list
	 * 
	 * @param list SmartList @param name String @return Object
	 */
	private Object findNamed(SmartList list, String name) {

		Object result = null;
		Enumeration e = list.elements();
		Named obj;

		while (e.hasMoreElements()) {
			obj = (Named) e.nextElement();
			if (name.equals(obj.getName())) {
				result = obj;
				break;
			}
		}

		return result;
	}

	/*
	 * Get the requested attributes; subList is not used
	 * 
	 * @param getList StringList @return DictAttr @throws BobException
	 */
	protected DictAttr getAttrsAndSubscribe(StringList getList, StringList subList) throws BobException {
		// subList is ignored, so no subscription is set up here.
		return cxn.getAttrs(getID(), getList);
	}

	/*
	 * @return String Authn.BOB_CLASS
	 */
	public String getBobClass() {
		return BobStrings.AN;
	}

	/*
	 * @return StringList detail attr list
	 */
	protected StringList getDetailAttrList() {
		return detailAttrs();
	}

	/*
	 * Get a group by name. Returns null if unknown group name.
	 * 
	 * @param name String @return Group
	 */
	public Group getGroup(String name) {

		Group result = null;

		try {
			result = (Group) findNamed(getGroups(), name);
		} catch (BobException e) {
		}

		return result;
	}

	/**
	 * Fetch cached group list, loading it first if necessary
	 * 
	 * @return SmartList
	 * @exception BobException
	 */
	public SmartList getGroups() throws BobException {

		// The flag is set only after requestGroups returns, so a failed first load is retried on
		// the next call.
		if (!loadedGroups) {
			groupList = requestGroups();
			loadedGroups = true;
		}

		// Runs on every call but only fetches objects whose reload flag is set, so a warm cache
		// costs no request.
		loadURObjects(groupList, BobStrings.AUTHN_GET_GROUP_ENTRY, ErrorAttr.AUTH_UNKNOWN_GROUP);

		return groupList;
	}

	/*
	 * Get group names for a user. Returns null if the request fails (an unknown user included).
	 * 
	 * @param user String @return StringList
	 */
	private StringList getGroups(String user) {

		StringList result = null;

		try {
			ListAttr list = new ListAttr();
			list.add(BobStrings.AUTHN_GET_VUID_ENTRY);
			list.add(user);

			list = cxn.sendRequest(list);
			// Element 2 of a reply holds the result. A dictionary without a GROUPS list gives an
			// empty list, and any other reply gives null.
			BobAttr attr = list.elementAt(2);

			if (attr instanceof DictAttr) {

				result = new StringList();
				DictAttr dict = (DictAttr) attr;
				BobAttr ba = dict.get(BobStrings.GROUPS);

				if (ba instanceof ListAttr) {

					list = (ListAttr) ba;
					result = list.toStringList();

				}
			}
		} catch (BobException e) {
		}

		return result;
	}

	/*
	 * Get group names for a user. Returns null if the request fails (an unknown user included).
	 * 
	 * @param user String @return StringList
	 */
	public StringList getGroupsForUser(String user) {
		return getGroups(user);
	}

	/**
	 * Get group names for a user.(faster than server-side call) May return empty StringList if unknown
	 * vuid, null if the user's groups could not be had from the server.
	 * 
	 * @param name String
	 * @return StringList
	 */
	public StringList getGroupsForVuid(String name) {

		// An unknown vuid yields this empty list, not null.
		StringList glist = new StringList();
		Vuid vuid = getVuid(name);

		if (vuid != null) {
			glist = vuid.getGroupNameList();
		}

		return glist;
	}

	/**
	 * Fetch list of group names from cached group list
	 * 
	 * @return StringList
	 * @exception BobException
	 */
	public StringList getGroupsList() throws BobException {

		StringList gList = new StringList();
		SmartList list = getGroups();
		Group g;
		Enumeration e = list.elements();

		while (e.hasMoreElements()) {
			g = (Group) e.nextElement();
			gList.add(g.getName());
		}

		return gList;
	}

	/*
	 * @return String object type name
	 */
	public String getObjectType() {
		return "Authentication";
	}

	/*
	 * Fetch cached list of password rules, loading it first if necessary
	 * 
	 * @return StringList
	 */
	public StringList getPasswordRules() {

		if (!loadedEURInfo) {
			loadEURInfo();
		}

		return passwordRules;
	}

	/*
	 * Get a role by name. Returns null if unknown role name.
	 * 
	 * @param name String @return Role
	 */
	public Role getRole(String name) {

		Role result = null;

		try {
			result = (Role) findNamed(getRoles(), name);
		} catch (BobException e) {
		}

		return result;
	}

	/**
	 * Fetch cached roles list, loading it first if necessary
	 * 
	 * @return SmartList
	 * @exception BobException
	 */
	public SmartList getRoles() throws BobException {

		// The flag is set only after requestRoles returns, so a thrown failure is retried on the
		// next call.
		if (!loadedRoles) {
			rolesList = requestRoles();
			loadedRoles = true;
		}

		loadURObjects(rolesList, BobStrings.AUTHN_GET_ROLE_ENTRY, ErrorAttr.AUTH_UNKNOWN_ROLE);

		return rolesList;
	}

	/*
	 * Get roles for a user. Returns an empty list if unknown vuid.
	 * 
	 * @param vuid String @return ListAttr
	 */
	private ListAttr getRoles(String vuid) {

		ListAttr result = null;

		try {
			ListAttr list = new ListAttr();
			list.add(BobStrings.AUTHN_GET_ROLES_FOR_USER);
			list.add(vuid);

			list = cxn.sendRequest(list);
			BobAttr attr = list.elementAt(2);

			if (attr instanceof ListAttr) {
				result = (ListAttr) attr;
			}
		} catch (BobException e) {
		}

		return result == null ? new ListAttr() : result;
	}

	/*
	 * Get roles for a user. Returns null if the request fails (an unknown vuid included).
	 * 
	 * @param user String @return StringList
	 */
	public StringList getRolesForUser(String user) {
		return getStringList(BobStrings.AUTHN_GET_ROLES_FOR_USER, user);
	}

	/**
	 * Fetch list of role names from cached roles list
	 * 
	 * @return StringList
	 * @exception BobException
	 */
	public StringList getRolesList() throws BobException {

		StringList result = new StringList();
		SmartList roles = getRoles();

		for (Enumeration e = roles.elements(); e.hasMoreElements();) {
			result.add(((Role) e.nextElement()).getName());
		}

		return result;
	}

	/*
	 * Send a request returning a StringList; null if the request fails
	 * 
	 * @param request String @param name String @return StringList
	 */
	private StringList getStringList(String request, String name) {

		StringList result = null;

		try {
			ListAttr list = new ListAttr();
			list.add(request);
			list.add(name);

			list = cxn.sendRequest(list);
			BobAttr attr = list.elementAt(2);

			if (attr instanceof ListAttr) {
				list = (ListAttr) attr;
				result = list.toStringList();
			}

		} catch (BobException e) {
		}

		return result;
	}

	/*
	 * @return StringList summary attr list
	 */
	protected StringList getSummaryAttrList() {
		return summaryAttrs();
	}

	/**
	 * Fetch cached user list, loading it first if necessary
	 * 
	 * @return SmartList
	 * @exception BobException
	 */
	public SmartList getUsers() throws BobException {

		// The flag is set only after requestUsers returns, so a thrown failure is retried on the
		// next call.
		if (!loadedVuids) {
			vuidList = requestUsers();
			loadedVuids = true;
		}

		loadURObjects(vuidList, BobStrings.AUTHN_GET_VUID_ENTRY, ErrorAttr.AUTH_UNKVUID);

		return vuidList;
	}

	/*
	 * Get vuids for a group. Returns null if the request fails (an unknown group name included).
	 * 
	 * @param group String @return StringList
	 */
	public StringList getUsersForGroup(String group) {
		return getStringList(BobStrings.AUTHN_GET_USERS_IN_GROUP, group);
	}

	/*
	 * Get vuids for a role. Returns null if the request fails (an unknown role name included).
	 * 
	 * @param role String @return StringList
	 */
	public StringList getUsersForRole(String role) {
		return getStringList(BobStrings.AUTHN_GET_USERS_FOR_ROLE, role);
	}

	/**
	 * Fetch list of user names from cached user list
	 * 
	 * @return StringList
	 * @exception BobException
	 */
	public StringList getUsersList() throws BobException {

		StringList uList = new StringList();
		SmartList list = getUsers();
		Vuid vuid;
		String user;
		Enumeration e = list.elements();

		while (e.hasMoreElements()) {
			vuid = (Vuid) e.nextElement();
			user = vuid.getName();
			uList.add(user);
		}

		return uList;
	}

	/*
	 * Get a vuid by name. Returns null if unknown vuid name.
	 * 
	 * @param name String @return Vuid
	 */
	public Vuid getVuid(String name) {

		Vuid result = null;

		try {
			result = (Vuid) findNamed(getUsers(), name);
		} catch (BobException e) {
		}

		return result;
	}

	/**
	 * Get vuid names for a group. (faster than server-side call) May return empty StringList if unknown
	 * group, null if the group's members could not be had from the server.
	 * 
	 * @param name String
	 * @return StringList
	 */
	public StringList getVuidsForGroup(String name) {

		// An unknown group yields this empty list, not null.
		StringList vlist = new StringList();
		Group group = getGroup(name);

		if (group != null) {
			vlist = group.getVuidNameList();
		}

		return vlist;
	}

	/**
	 * Check if the current user has a particular role
	 * 
	 * @param role role name
	 * @return boolean true if user has the role
	 */
	public boolean hasRole(String role) {

		boolean result = false;

		// use local user's cached role list if it is already loaded
		if (localRoles == null) {
			buildLocalRoleInfo();
		}

		// if system role, return true
		if (localRoles.contains(BobStrings.SYSTEM_ROLE)) {
			result = true;
		} else {
			result = localRoles.contains(role);
		}

		return result;
	}

	/**
	 * Check if the given vuid has a particular role
	 * 
	 * @param vuid vuid name
	 * @param role role name
	 * @return boolean true if user has the role
	 */
	public boolean hasRole(String vuid, String role) {

		boolean result = false;
		// A failed or unknown lookup gives an empty list, so the answer is then false.
		ListAttr roles = getRoles(vuid);

		// if system role, return true
		if (roles.contains(BobStrings.SYSTEM_ROLE)) {
			result = true;
		} else {
			result = roles.contains(role);
		}

		return result;
	}

	/*
	 * Initialization
	 */

	public void init() {
		cxn.initAccess();
	}

	/*
	 * Initialize internal storage
	 */
	public void initAccess() {

		// isLDAP is never cleared in loadEURInfo, so this is where it goes back to false.
		isLDAP = false;
		passwordRules = new StringList();

		loadedRoles = false;
		loadedGroups = false;
		loadedVuids = false;
		loadedEURCounts = false;
		loadedEURInfo = false;

		vuidList = new SmartList();
		groupList = new SmartList();
		rolesList = new SmartList();

		localRoles = null;
		localRolesList = null;
	}

	/**
	 * Check if user has administrative privileges
	 * 
	 * @return boolean
	 */
	public boolean isAdmin() {

		boolean admin = false;
		String vuid = cxn.getMyVuid();

		// With no vuid this is false without contacting the server.
		if (vuid != null) {
			admin = hasRole(BobStrings.SYSTEM_ROLE);
		}

		return admin;
	}

	/**
	 * Check if user has full business portal privileges (including editing users etc)
	 * 
	 * @return boolean
	 */
	public boolean isBizSuperUser() {
		return isAdmin() || hasRole(BobStrings.BUSINESS_FULL_ROLE);
	}

	/**
	 * Check if user has full or partial business portal privileges
	 * 
	 * @return boolean
	 */
	public boolean isBizUser() {
		return isBizSuperUser() || hasRole(BobStrings.BUSINESS_PARTIAL_ROLE);
	}

	/**
	 * Check if user has developer privileges
	 * 
	 * @return boolean
	 */
	public boolean isDeveloper() {
		return isAdmin() || hasRole(BobStrings.DEVELOPER_ROLE);
	}

	/**
	 * Check if there is a group object for the given group name
	 * 
	 * @param name group name
	 * @return boolean true if group exists
	 */
	public boolean isGroup(String name) {
		return getGroup(name) != null;
	}

	/**
	 * Check if local user is a member of the given acl group list
	 * 
	 * @param list acl group list
	 * @return boolean true if local user is in group
	 */
	public boolean isMember(VList list) {
		return isMember(list, cxn.getMyVuid());
	}

	/**
	 * Check if the given user is a member of the given acl group list
	 * 
	 * @param list acl group list
	 * @param user user name
	 * @return boolean true if user is in group
	 */
	public boolean isMember(VList list, String user) {

		// A null or empty list never matches.
		boolean result = false;

		// nothing to contain
		if ((list != null) && (list.size() != 0)) {

			// check if user is in list
			if (list.contains(user)) {

				result = true;

				// otherwise check group membership
			} else {

				Group grp;
				String gname;
				Object next;

				// Every entry is taken as a group name and may be a String or a StringAttr; any
				// other element type fails the cast.
				for (Enumeration e = list.elements(); e.hasMoreElements();) {

					gname = null;
					next = e.nextElement();
					if (next instanceof String) {
						gname = (String) next;
					} else {
						gname = ((StringAttr) next).getValue();
					}

					grp = getGroup(gname);

					if ((grp != null) && grp.hasUser(user)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Check if there is a vuid for the given name
	 * 
	 * @param name vuid name
	 * @return boolean true if vuid exists
	 */
	public boolean isUser(String name) {
		return getVuid(name) != null;
	}

	/**
	 * Check if there is a vuid or group for the given name
	 * 
	 * @param name name
	 * @return boolean true if vuid or group exists
	 */
	public boolean isUserOrGroup(String name) {
		return isUser(name) || isGroup(name);
	}

	/*
	 * Get cnt of users and groups from server
	 */
	protected void loadEURCounts() {

		ListAttr list = new ListAttr();
		BobAttr attr;

		try {
			list.clear();
			list.add(BobStrings.USER_COUNT);
			list = cxn.sendRequest(list);
			attr = list.elementAt(2);
			if (!(attr instanceof ErrorAttr)) {
				if (attr instanceof IntAttr) {
					userCount = ((IntAttr) attr).getValue();
				}
			}

			list.clear();
			list.add(BobStrings.GROUP_COUNT);
			list = cxn.sendRequest(list);
			attr = list.elementAt(2);
			if (!(attr instanceof ErrorAttr)) {
				if (attr instanceof IntAttr) {
					groupCount = ((IntAttr) attr).getValue();
				}
			}

			// Not reached on BobException, so tooMuchInfo retries the load next time.
			loadedEURCounts = true;

		} catch (BobException e) {
		}
	}

	/*
	 * Get authentication info from server
	 */
	protected void loadEURInfo() {

		ListAttr list = new ListAttr();
		StringAttr eur, rule;
		Enumeration e;
		BobAttr attr;

		try {
			list = new ListAttr();
			list.add(BobStrings.AUTHN_EUR);
			list = cxn.sendRequest(list);
			attr = list.elementAt(2);
			if (!(attr instanceof ErrorAttr)) {
				if (attr instanceof StringAttr) {
					eur = (StringAttr) attr;
					if (BobStrings.LDAP.equals(eur.getValue())) {
						isLDAP = true;
					}
				}
			}

			if (list.size() > 3) {
				attr = list.elementAt(3);
				if (attr instanceof ListAttr) {
					list = (ListAttr) attr;
					e = list.elements();
					while (e.hasMoreElements()) {
						rule = (StringAttr) e.nextElement();
						passwordRules.add(rule.getValue());
					}
				}
			}

			// Not reached on BobException, so the next getter retries and appends the rules again.
			loadedEURInfo = true;

		} catch (BobException ex) {
		}
	}

	/*
	 * load a list of group, role or vuid objects
	 * 
	 * @param urList SmartList group, role or vuid list @param request String
	 * AUTHN_GET_GROUP_ENTRY, AUTHN_GET_ROLE_ENTRY or AUTHN_GET_VUID_ENTRY
	 * @param deleteError error code meaning the object no longer exists
	 * @throws BobException
	 */
	private void loadURObjects(SmartList urList, String request, int deleteError) throws BobException {

		SmartList objs = new SmartList();
		Enumeration e;
		URObject obj;

		for (e = urList.elements(); e.hasMoreElements();) {
			obj = (URObject) e.nextElement();
			if (obj.getReload()) {
				objs.add(obj);
			}
		}

		// Returning on an empty set keeps an empty entry request from being sent.
		int total = objs.size(), start = 0, chunk = Math.min(total, LOAD_CHUNK_SIZE), i;
		if (total == 0) {
			return;
		}

		ListAttr list = new ListAttr();
		ClassListenerList clList;

		while (start < total) {

			list.clear();
			list.add(request);
			for (i = start; i < start + chunk; i++) {
				list.add(((URObject) objs.elementAt(i)).getName());
			}

			list = cxn.sendRequest(list);
			clList = cxn.getListeners(URObject.class);

			// Reply element i + 2 answers the i-th name of the current chunk.
			for (i = 0; i < chunk; i++) {

				BobAttr attr;

				obj = (URObject) objs.elementAt(i + start);
				attr = list.elementAt(i + 2);

				if (attr instanceof ErrorAttr) {

					ErrorAttr error = (ErrorAttr) attr;
					// Only the "no longer exists" code removes the object, notified with session
					// -1. Any other error throws and leaves the rest of this chunk and every later
					// chunk flagged for reload.
					if (error.code != deleteError) {
						throw new BobException(request, error);
					}

					// Safe while looping, because the loop walks the separate objs copy, not
					// urList.
					urList.remove(obj);
					if (clList != null) {
						clList.objectDeleted(obj, -1);
					}
				} else if (attr instanceof DictAttr) {

					// A reply that is neither an error nor a dictionary leaves the reload flag
					// set, so the object is fetched again on the next call.
					obj.setInfo((DictAttr) attr);
					obj.setReload(false);
				}
			}

			start += chunk;
			chunk = Math.min(total - start, LOAD_CHUNK_SIZE);
		}
	}

	/*
	 * Called when the Bob connection goes away
	 */
	public static void onDisconnect() {
		summaryAttrList = null;
		detailAttrList = null;
	}

	/*
	 * Remove a Group object from the group list (utility method for groups monitor)
	 * 
	 * @param group Group to remove
	 */
	protected void removeGroup(Group group) {
		groupList.remove(group);
	}

	/*
	 * Remove a Role object from the role list (utility method for roles monitor)
	 * 
	 * @param role Role to remove
	 */
	protected void removeRole(Role role) {
		rolesList.remove(role);
	}

	/*
	 * Remove a Vuid object from the vuid list (utility method for vuids monitor)
	 * 
	 * @param vuid Vuid to remove
	 */
	protected void removeVuid(Vuid vuid) {
		vuidList.remove(vuid);
	}

	/*
	 * Send AuthnGetGroups request
	 * 
	 * @return SmartList @throws BobException
	 */
	private SmartList requestGroups() throws BobException {

		SmartList groups = new SmartList();
		ListAttr list = new ListAttr();

		list.add(BobStrings.AUTHN_GET_GROUPS);
		list = cxn.sendRequest(list);

		BobAttr attr = list.elementAt(2);

		if (attr instanceof ErrorAttr) {
			throw new BobException("AuthnGetGroups: ", (ErrorAttr) attr);
		}

		if (attr instanceof ListAttr) {
			StringAttr group;
			list = (ListAttr) attr;
			for (Enumeration e = list.elements(); e.hasMoreElements();) {
				group = (StringAttr) e.nextElement();
				groups.add(new Group(cxn, group.getValue(), null));
			}
		}

		return groups;
	}

	/*
	 * Send AuthnGetRoles request
	 * 
	 * @return SmartList @throws BobException
	 */
	private SmartList requestRoles() throws BobException {

		SmartList roles = new SmartList();

		ListAttr list = new ListAttr();

		list.clear();
		list.add(BobStrings.AUTHN_GET_ROLES);
		list = cxn.sendRequest(list);

		BobAttr attr = list.elementAt(2);

		// Any reply that is not a list, errors included, gives an empty role list, and getRoles
		// still marks roles as loaded.
		if (attr instanceof ListAttr) {
			StringAttr name;
			list = (ListAttr) attr;
			for (Enumeration e = list.elements(); e.hasMoreElements();) {
				name = (StringAttr) e.nextElement();
				roles.add(new Role(cxn, name.getValue(), null));
			}
		}

		return roles;
	}

	/*
	 * Send AuthnGetVuids request
	 * 
	 * @return SmartList @throws BobException
	 */
	private SmartList requestUsers() throws BobException {

		SmartList users = new SmartList();
		ListAttr list = new ListAttr();

		list.add(BobStrings.AUTHN_GET_VUIDS);
		list = cxn.sendRequest(list);

		BobAttr attr = list.elementAt(2);

		if (attr instanceof ErrorAttr) {
			throw new BobException("AuthnGetVuids: ", (ErrorAttr) attr);
		}

		if (attr instanceof ListAttr) {
			StringAttr vuid;
			list = (ListAttr) attr;
			for (Enumeration e = list.elements(); e.hasMoreElements();) {
				vuid = (StringAttr) e.nextElement();
				users.add(new Vuid(cxn, vuid.getValue(), null));
			}
		}

		return users;
	}

	/*
	 * @return StringList summary attr list
	 */
	public static StringList summaryAttrs() {

		if (summaryAttrList == null) {
			summaryAttrList = new StringList();

			summaryAttrList.add(BobStrings.AUTH_MODE);
			summaryAttrList.add(BobStrings.VUIDS);
			summaryAttrList.add(BobStrings.GROUPS);
			summaryAttrList.add(BobStrings.ROLES);
		}

		return summaryAttrList;
	}

	/*
	 * Check to see if client will be displaying too much user or group
	 * information
	 * 
	 * @return boolean
	 */
	public boolean tooMuchInfo() {

		if (!loadedEURCounts) {
			loadEURCounts();
		}

		// For example, 30 users and 25 groups make 55: too much under LDAP (over 50) but not
		// otherwise (100 or fewer).
		return externalUserRepository() ? (userCount + groupCount) > MAX_USER_GROUP_LDAP : (userCount + groupCount) > MAX_USER_GROUP;
	}

}
