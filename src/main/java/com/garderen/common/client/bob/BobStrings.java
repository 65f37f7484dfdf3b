/*
 * Holds the BOB protocol's words as public static final String constants, grouped by use, so each
 * word is spelled in one place. Every field is a compile-time constant, so the Java compiler
 * copies its value into each class that reads it. After a value changes, every class that uses it
 * must be recompiled or it keeps the old text. Constant names and values do not always match in
 * spelling or case, so look a constant up by its value when matching text from the protocol.
 */
package com.garderen.common.client.bob;

/**
 * The words of the BOB protocol: object classes, request verbs, notification
 * tags, attribute names and attribute values. The client and the stand-in
 * server both speak through these constants.
 */
public final class BobStrings {

	/**
	 * The private constructor stops the class from being instantiated; with only static members
	 * and the final modifier, it serves only as a namespace.
	 */
	private BobStrings() {}

	// --- Object classes and oid parts (an oid is /<class>/<hex>)
	public static final String PR = "pr";
	public static final String CI = "ci";
	public static final String TK = "tk";
	public static final String AN = "an";
	public static final String CF = "cf";
	public static final String KR = "kr";
	/**
	 * CLASS_SUFFIX already starts with a slash, so appending it to any text gives "<text>/class"
	 * with no separator to add.
	 */
	public static final String CLASS_SUFFIX = "/class";
	/**
	 * Each prefix is its class word with a slash on each side: "/" + PR + "/" equals PR_PREFIX. So
	 * a project oid starts with PR_PREFIX and its hex part begins at index 4. Only PR, CI and TK
	 * have a prefix constant; the other classes must build theirs from the class word.
	 */
	public static final String PR_PREFIX = "/pr/";
	public static final String CI_PREFIX = "/ci/";
	public static final String TK_PREFIX = "/tk/";

	// --- Request verbs
	public static final String APPEND_ATTR = "AppendAttr";
	public static final String AUTHN_ADD_GROUP = "AuthnAddGroup";
	public static final String AUTHN_ADD_ROLE = "AuthnAddRole";
	public static final String AUTHN_ADD_ROLE_TO_USER = "AuthnAddRoleToUser";
	public static final String AUTHN_ADD_VUID = "AuthnAddVuid";
	public static final String AUTHN_CREDS = "AuthnCreds";
	public static final String AUTHN_DELETE_ROLE = "AuthnDeleteRole";
	public static final String AUTHN_DEL_GROUP = "AuthnDelGroup";
	public static final String AUTHN_DEL_VUID = "AuthnDelVuid";
	public static final String AUTHN_EUR = "AuthnEur";
	public static final String AUTHN_GET_GROUPS = "AuthnGetGroups";
	public static final String AUTHN_GET_GROUP_ENTRY = "AuthnGetGroupEntry";
	public static final String AUTHN_GET_ROLES = "AuthnGetRoles";
	public static final String AUTHN_GET_ROLES_FOR_USER = "AuthnGetRolesForUser";
	public static final String AUTHN_GET_ROLE_ENTRY = "AuthnGetRoleEntry";
	public static final String AUTHN_GET_SESSION_ID = "AuthnGetSessionId";
	public static final String AUTHN_GET_USERS_FOR_ROLE = "AuthnGetUsersForRole";
	public static final String AUTHN_GET_USERS_IN_GROUP = "AuthnGetUsersInGroup";
	public static final String AUTHN_GET_VUIDS = "AuthnGetVuids";
	public static final String AUTHN_GET_VUID_ENTRY = "AuthnGetVuidEntry";
	public static final String AUTHN_GET_VUID_FROM_CREDS = "AuthnGetVuidFromCreds";
	public static final String AUTHN_IS_AUTHZD_TO = "AuthnIsAuthzdTo";
	public static final String AUTHN_LOGIN = "AuthnLogin";
	public static final String AUTHN_LOGIN_CERT = "AuthnLoginCert";
	public static final String AUTHN_MODIFY_GROUP = "AuthnModifyGroup";
	public static final String AUTHN_MODIFY_ROLE = "AuthnModifyRole";
	public static final String AUTHN_MODIFY_VUID = "AuthnModifyVuid";
	public static final String AUTHN_REMOVE_ROLE_FROM_USER = "AuthnRemoveRoleFromUser";
	public static final String BOBREQUEST = "BobRequest";
	/**
	 * CONTENT_MODIFIED is the only value in this group that starts with a lower-case letter.
	 */
	public static final String CONTENT_MODIFIED = "contentModified";
	public static final String CREATE_OBJ = "CreateObj";
	public static final String CREATE_OBJ_VERSION = "CreateObjVersion";
	public static final String CURRENT_TIME = "CurrentTime";
	public static final String DELETE_OBJ = "DeleteObj";
	public static final String DELETE_OBJ_VERSION = "DeleteObjVersion";
	public static final String DELETE_PROJECT_TREE = "DeleteProjectTree";
	public static final String DOCROOT_PATH_TO_OID = "DocrootPathToOid";
	public static final String EXPIRE = "Expire";
	public static final String FILE_PATH_TO_OID = "FilePathToOid";
	public static final String GET_ATTR = "GetAttr";
	/**
	 * The value spells AuthMode with a capital M, which the constant name does not show. It is
	 * "Get" followed by the AUTH_MODE attribute text.
	 */
	public static final String GET_AUTHMODE = "GetAuthMode";
	public static final String GET_CAMPAIGN_FEEDBACK = "GetCampaignFeedback";
	public static final String GET_CONFIG_NODES = "GetConfigNodes";
	public static final String GET_CONFIG_VARS = "GetConfigVars";
	public static final String GET_CONFIG_VARS_NODE = "GetConfigVarsNode";
	public static final String GET_CONFIG_VARS_NOLOOKUP = "GetConfigVarsNoLookup";
	public static final String GET_OBJ = "GetObj";
	public static final String GET_OBJ_FILE = "GetObjFile";
	public static final String GET_OBJ_VERSION = "GetObjVersion";
	public static final String GET_SECURITY = "GetSecurity";
	public static final String GET_TEMPLATE_TYPES = "GetTemplateTypes";
	public static final String GROUP_COUNT = "GroupCount";
	public static final String HELLO = "Hello";
	public static final String IDENTITY = "Identity";
	public static final String KEYWORD = "Keyword";
	public static final String LABEL_EXISTS = "LabelExists";
	public static final String LABEL_OBJ_VERSION = "LabelObjVersion";
	public static final String LAUNCH = "Launch";
	public static final String LD_LIBRARY_PATH = "LdLibraryPath";
	public static final String LIST_BROWSER_FEATURES = "ListBrowserFeatures";
	public static final String LIST_PROJECT = "ListProject";
	public static final String LIST_TASKS = "ListTasks";
	public static final String LIST_TEMPLATES = "ListTemplates";
	public static final String LOCKX = "LockX";
	public static final String LOCK_PERSISTENT = "LockPersistent";	// also the lock attribute
	public static final String MULTI = "Multi";
	/**
	 * None of the three NOTIFY_*_FOR values contains "For": NOTIFY_ADD_FOR is "NotifyAdd", and the
	 * remove and set forms follow the same pattern.
	 */
	public static final String NOTIFY_ADD_FOR = "NotifyAdd";
	public static final String NOTIFY_REMOVE_FOR = "NotifyRemove";
	public static final String NOTIFY_SET_FOR = "NotifySet";
	public static final String OBJ_NAME_TO_OID = "ObjNameToOid";
	public static final String OBJ_PATH_TO_OID = "ObjPathToOid";
	public static final String PATH_EXISTS = "PathExists";
	public static final String QUERY = "Query";
	public static final String RECORD_ID_TO_OID = "RecordIdToOid";
	/**
	 * The constant name is shortened to REM_ATTR, but its value spells out "RemoveAttr".
	 */
	public static final String REM_ATTR = "RemoveAttr";
	public static final String RESTORE_OBJ_VERSION = "RestoreObjVersion";
	public static final String SET_ATTR = "SetAttr";
	public static final String SET_CLIENT_LOCALE = "SetClientLocale";
	public static final String SUBMIT = "Submit";
	public static final String SYNC_SEGMENTS = "SyncSegments";
	public static final String TMPL_NAME_EXISTS = "TmplNameExists";
	public static final String TMPL_NAME_TO_OID = "TmplNameToOid";
	public static final String TMPL_PATH_TO_OID = "TmplPathToOid";
	public static final String TMPL_ROW_ID_TO_OID = "TmplRowIdToOid";
	public static final String UNLOCK_PERSISTENT = "UnlockPersistent";
	public static final String USER_COUNT = "UserCount";
	public static final String VERSION = "Version";	// also a Submit dict key

	// --- Request arguments: Keyword sub-verbs, flags, label operations
	public static final String ADD = "Add";
	public static final String DEL = "Del";
	public static final String USED = "Used";
	public static final String STATS = "Stats";
	/**
	 * RECURSIVE is a dash flag, "-r", while the other arguments in this group are words.
	 */
	public static final String RECURSIVE = "-r";
	/**
	 * The value leaves out the IDENT part of the name: it is just "ClientVersion".
	 */
	public static final String CLIENT_VERSION_IDENT = "ClientVersion";
	public static final String LABEL_OPN = "LabelOpn";
	public static final String APPLY = "Apply";
	public static final String REMOVE = "Remove";

	// --- Notification frames, their tags and the VHS reply wrapper
	public static final String NOTIFY = "Notify";
	public static final String CREATE = "Create";
	public static final String DELETE = "Delete";
	public static final String SET = "Set";
	public static final String REPLY = "Reply";

	// --- Attribute names
	public static final String ALWAYS_PRIVATE = "AlwaysPrivate";
	public static final String AUTH_MODE = "AuthMode";
	public static final String AUTHZ = "Authz";
	public static final String AUTOVERSION_ONLAUNCH = "AutoversionOnLaunch";
	public static final String BODY = "Body";
	public static final String CACHE = "cache";
	public static final String CAT_KEY_IDS = "CatKeyIds";
	public static final String CDS = "CDS";
	public static final String CHANGE_PASSWORD = "ChangePassword";
	public static final String CMS = "CMS";
	public static final String COMMENTS = "Comments";
	public static final String CONTENT_CATALOG = "ContentCatalog";
	public static final String CONTENT_ITEM = "ContentItem";
	public static final String CONTENT_ITEM_NAME = "ContentItemName";
	public static final String CONTROL_ZIP_FILE_MOD_TIME = "ControlZipFileModTime";
	public static final String CREATED_BY = "CreatedBy";
	public static final String CREATE_TIME = "CreateTime";
	public static final String CURRENT_INSTANCE = "CurrentInstance";
	public static final String CURRENT_TASK = "CurrentTask";
	public static final String CURRENT_VERSION = "CurrentVersion";
	public static final String DATABASE_NAME = "DatabaseName";
	public static final String DATABASE_SERVER = "DatabaseServer";
	public static final String DELETED = "Deleted";
	public static final String DESCRIPTION = "Description";
	public static final String EDIT_TEMPLATE = "EditTemplate";
	public static final String EMAIL = "Email";
	public static final String ENABLED = "Enabled";
	public static final String ENDED = "Ended";
	public static final String ENTRY_TEMPLATE = "EntryTemplate";
	public static final String EVAL_EXPIRED = "EvalExpired";
	public static final String EXIT_CODE = "ExitCode";
	public static final String EXPIRATION = "Expiration";
	public static final String EXTENSION = "extension";
	public static final String FILES_COUNT = "FilesCount";
	public static final String FILE_BITS_CHANGED = "FileBitsChanged";
	public static final String FILTER = "Filter";
	public static final String FINAL_REVIEW_POLICY = "FinalReviewPolicy";
	public static final String GROUPS = "Groups";
	public static final String HISTORY = "History";
	public static final String INSTANCES = "Instances";
	public static final String INVOCATION = "Invocation";
	public static final String LAST_STAT_TIME = "LastStatTime";
	public static final String LAST_VISIT_DATE = "LastVisitDate";
	public static final String LATE = "Late";
	public static final String LAUNCH_POLICY = "LaunchPolicy";
	public static final String LOCKED_BY = "LockedBy";
	public static final String LOCK_DEPTH = "LockDepth";
	public static final String LOCK_SESSION = "LockSession";
	public static final String LOCK_TIME = "LockTime";
	public static final String MCS = "MCS";
	public static final String MODIFIED_BY = "ModifiedBy";
	/**
	 * MOD_COUNT uses snake_case ("mod_count") while MOD_TIME on the next line is CamelCase
	 * ("ModTime"), so the two cannot be derived from one pattern.
	 */
	public static final String MOD_COUNT = "mod_count";
	public static final String MOD_TIME = "ModTime";
	public static final String NAME = "Name";
	public static final String NAME_OF_TABLE = "NameOfTable";
	public static final String NOTES = "notes";
	/**
	 * The value of OID is "bob_oid", which cannot be guessed from the constant name.
	 */
	public static final String OID = "bob_oid";
	public static final String OLD_PASSWORD = "OldPassword";
	public static final String OMS = "OMS";
	public static final String OWNER = "Owner";
	public static final String PARENT_PROJECT = "ParentProject";
	public static final String PASS = "Password";
	/**
	 * PASS holds the full word "Password"; OLD_PASSWORD and PASSWORD_EXPIRES are separate
	 * attributes with their own values.
	 */
	public static final String PASSWORD_EXPIRES = "PasswordExpires";
	public static final String PATHS = "paths";
	public static final String PREVIEW_TEMPLATE = "PreviewTemplate";
	public static final String PRIMARY_KEY_NAME = "PrimaryKeyName";
	public static final String PRODUCERS = "Producers";
	public static final String PROGRAMS_USED = "ProgramsUsed";
	public static final String PROJECT_NAME = "ProjectName";
	/**
	 * The PR_ in these two names is not part of their values, which are "AssetGroupFolder" and
	 * "CampaignFolder".
	 */
	public static final String PR_ASSET_GROUP_FOLDER = "AssetGroupFolder";
	public static final String PR_CAMPAIGN_FOLDER = "CampaignFolder";
	public static final String REALNAME = "RealName";
	public static final String RECORDS_COUNT = "RecordsCount";
	public static final String RECURRING = "Recurring";
	public static final String RECURRING_TASK = "RecurringTask";
	public static final String RESUBMIT = "Resubmit";
	public static final String RMS = "RMS";
	public static final String ROLES = "Roles";
	public static final String ROOT_PROJECT = "RootProject";
	public static final String ROW_ID = "RowId";
	public static final String SCHEDULE = "Schedule";
	public static final String SCHEDULED_INSTANCES = "ScheduledInstances";
	public static final String SCHEDULED_TIME = "scheduled_time";
	public static final String SHUTDOWN = "Shutdown";
	public static final String STARTED = "Started";
	public static final String STATE = "State";
	public static final String STDERR = "Stderr";
	public static final String STDOUT = "Stdout";
	public static final String SUBPROJECTS = "Subprojects";
	public static final String SUBPROJECTS_COUNT = "SubprojectsCount";
	/**
	 * SUBTYPE is lower case ("subtype"), whereas TYPE is capitalised ("Type"), so the two differ
	 * in more than the prefix.
	 */
	public static final String SUBTYPE = "subtype";
	public static final String SYSTEM = "System";
	/**
	 * TABLENAME is "tableName" with a lower-case t and an upper-case N. NAME_OF_TABLE
	 * ("NameOfTable") is a different attribute.
	 */
	public static final String TABLENAME = "tableName";
	public static final String TABLES_USED = "TablesUsed";
	public static final String TAG = "Tag";
	public static final String TAGS = "Tags";
	public static final String TASKS_COUNT = "TasksCount";
	/**
	 * TEMPLATES_COUNT and TEMPLATE_COUNT differ by one letter in both name and value, and they are
	 * two separate attributes.
	 */
	public static final String TEMPLATES_COUNT = "TemplatesCount";
	public static final String TEMPLATE_COUNT = "TemplateCount";
	public static final String TEMPLATE_ID = "TemplateId";
	public static final String TEMPLATE_TYPE = "TemplateType";
	public static final String TYPE = "Type";
	public static final String VARIATIONS = "Variations";
	public static final String VDATE = "VDate";
	public static final String VER_DATA_MOD_TIME = "VerDataModTime";
	public static final String VER_DATA_MOD_USER = "VerDataModUser";
	public static final String VERSION_HISTORY = "VersionHistory";
	public static final String VISIT_COUNT = "VisitCount";
	public static final String VISITOR_COUNT = "VisitorCount";
	public static final String VISUAL = "Visual";
	public static final String VNUMBER = "VNumber";
	public static final String VTE_VERSION = "VteVersion";
	public static final String VUIDS = "Vuids";
	public static final String WHAT = "what";
	public static final String WHEN = "when";
	public static final String WHO = "who";
	public static final String WORKFLOW = "Workflow";
	public static final String WORKFLOWS = "Workflows";
	public static final String WORKFLOW_TASKS_COUNT = "WorkflowTasksCount";

	// --- Object types (Type attribute, listing filter keys, workflow keys)
	public static final String PROJECT = "Project";	// also a content's or task's project oid
	public static final String TEMPLATE = "Template";
	public static final String RECORD = "Record";
	public static final String FILE = "File";
	public static final String TASK = "Task";
	public static final String DEFAULT = "Default";

	// --- Content states
	public static final String WORKING = "Working";
	/**
	 * These three state values contain spaces, so any code that splits text on blanks would break
	 * each of them into several words.
	 */
	public static final String AWAITING_FINAL_REVIEW = "Awaiting Final Review";
	public static final String READY_TO_LAUNCH = "Ready to Launch";
	public static final String READY_TO_USE = "Ready to Use";
	public static final String LIVE = "Live";
	public static final String EXPIRED = "Expired";

	// --- Task states and task types
	public static final String ASSIGNED = "Assigned";
	public static final String COMPLETE = "Complete";
	/**
	 * SCHEDULED ("Scheduled") is a task state and differs by one letter from the SCHEDULE
	 * attribute name ("Schedule").
	 */
	public static final String SCHEDULED = "Scheduled";
	public static final String PEOPLE = "People";
	public static final String PROGRAM = "Program";

	// --- Template subtypes and template type names
	public static final String COMPONENT = "Component";
	public static final String ENTRY = "Entry";
	public static final String INDEX = "Index";
	public static final String ITEM = "Item";
	public static final String LIBRARY = "Library";
	public static final String OTHER = "Other";
	public static final String TRANSACTION = "Transaction";
	/**
	 * The template type names are all upper case, unlike the CamelCase subtypes just above them.
	 */
	public static final String TCL_TEMPLATE_TYPE = "TCL";
	public static final String ASP_TEMPLATE_TYPE = "ASP";
	public static final String JSP_TEMPLATE_TYPE = "JSP";
	public static final String ANY_TEMPLATE_TYPE = "ANY";

	// --- Other values: policies, flags, roles, user repository
	public static final String AUTOMATIC = "Automatic";
	public static final String MANUAL = "Manual";
	public static final String VGN_YES = "y";
	/**
	 * SYSTEM_ROLE's value is "Administrators", while each other role's value is its constant name
	 * without the _ROLE part, in CamelCase.
	 */
	public static final String SYSTEM_ROLE = "Administrators";
	public static final String BUSINESS_FULL_ROLE = "BusinessFull";
	public static final String BUSINESS_PARTIAL_ROLE = "BusinessPartial";
	public static final String DEVELOPER_ROLE = "Developer";
	public static final String LDAP = "LDAP";
}
