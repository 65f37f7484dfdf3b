package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;

/**
 * The BOB CI class object.  It keeps track of the primary tables and the template count.
 *
 */

public final class CI extends BobObject {
	
	private static final boolean debug = false;

	/**
	 * Object ID for BOB CI class.
	 */

	public static final String OID = "/ci/class";

	// --- Static data
	//
	private static StringList summaryAttrList = null;
	private static StringList detailAttrList = null;

	// --- Instance methods
	//
	/**
	 * Create a new CI class object.
	 * @param connection The connection
	 */

	public CI(BobConnection connection) {
		super(connection, OID);
		getTables();
	}

	/**
	 * Add a table name to the list of primary tables used by this CI.
	 * @param table The table name
	 * @exception BobException Setting the attribute fails
	 */

	public void addPrimaryTable(String table) throws BobException {
		if (table.length() == 0)
			return;		// Empty names are ignored
		
		// a list of table is maintained
		StringList tables = getTables();
		if (!tables.contains(table)) {
			tables.add(table);
			tables.sort();
		}
		setAttr(BobStrings.TABLES_USED, tables.toListAttr());
		
	}

	/**
	 * Add a summary attribute name to the list of summary attributes.
	 * @param attr The attribute name
	 */
	 
	public static void addSummaryAttr(String attr) {
		StringList list = summaryAttrs();
		if (!list.contains(attr))
			list.add(attr);
	}

	/**
	 * Any one can ask if this subclass of a busobject allows transactions
	 * @return the boolean, always false
	 */
	
	public boolean allowsTransactions() {
		return false;
	}

	/**
	 * Called when an attribute has changed
	 * @param attr The attribute key name
	 * @param val The attribute value
	 * @return The result of the superclass handling
	 */
	 
	protected boolean attrChanged(String attr, BobAttr val, int session) {
		if (attr.equals(BobStrings.TABLES_USED))
			getTables();
		return super.attrChanged(attr, val, session);
	}

	/**
	 * Returns the list of detail attributes.  Modifications to the
	 * returned StringList will change the detail attrs.
	 * @return The list
	 */
	 
	public static StringList detailAttrs() {
		if (detailAttrList == null)
			detailAttrList = new StringList();
		return detailAttrList;
	}

	/**
	 * Fetches the object attributes; the CI class does not subscribe to changes.
	 * @param get The attributes to fetch
	 * @param subscribe The attributes to subscribe to (unused)
	 * @exception BobException Fetching the attributes fails
	 */
	 
	protected DictAttr getAttrsAndSubscribe(StringList get, StringList subscribe) throws BobException {
		return cxn.getAttrs(this.getID(), get);
	}

	/**
	 * Returns the constant for the CIClass
	 */

	public String getBobClass() {
		return BobStrings.CI;
	}

	/**
	 * @see BobObject#getDetailAttrList()
	 */

	protected StringList getDetailAttrList() {
		return detailAttrs();
	}

	/**
	 * Returns the type display name for this content type.
	 * @return The name
	 */

	public String getObjectType() {
		return "CI Class";
	}

	/**
	 * Returns the list of primary tables used by this CI.
	 * @return The table names
	 */

	public StringList getPrimaryTables() {
		return getTables();
	}

	/**
	 * @see BobObject#getSummaryAttrList()
	 */

	protected StringList getSummaryAttrList() {
		return summaryAttrs();
	}

	/**
	 * Returns the CIClass information for handling the $Tables value.
	 * @return The sorted, non-empty table names used by this ci in a StringList
	 */

	private StringList getTables() {
		StringList retList;
		
		ListAttr templateList = getList(BobStrings.TABLES_USED);
		if (templateList == null) {
			retList = new StringList();
		} else {
			retList = templateList.toStringList();
		}
		retList.sort();

		// Drop empty table names
		String temp = "";
		for (int i = retList.indexOf(temp); i >= 0; i = retList.indexOf(temp)) {
			retList.removeElementAt(i);
		}
			
		return retList;
	}

	/**
	 * For CI classes return the number of templates.
	 * @return The count an integer
	 */

	public int getTemplateCount() {
		IntAttr attr = getInt(BobStrings.TEMPLATE_COUNT);
		return (attr == null) ? 0 : attr.getValue();
	}

	public static void onDisconnect() {
		summaryAttrList = null;
		detailAttrList = null;
	}

	/**
	 * Returns the number of primary tables used by this CI.
	 * @return The number
	 */
	 
	public int primaryTableCount() {
		return getTables().size();
	}

	/**
	 * Remove a table name from the list of primary tables used by this CI.
	 * @param table The table name
	 */
	 
	public void removePrimaryTable(String table) throws BobException {
		if (table.length() == 0)
			return;		// Empty names are ignored
		StringList tables = getTables();
		if (tables.contains(table)) {
			tables.remove(table);
			setAttr(BobStrings.TABLES_USED, tables.toListAttr());
		}
	}

	/**
	 * Returns the list of summary attributes.  Modifications to the
	 * returned StringList will change the summary attrs.
	 * @return The list
	 */
	 
	public static StringList summaryAttrs() {
		if (summaryAttrList == null) {
			summaryAttrList = new StringList();
			summaryAttrList.add(BobStrings.NAME);
			summaryAttrList.add(BobStrings.OID);
			summaryAttrList.add(BobStrings.TABLES_USED);
			summaryAttrList.add(BobStrings.TEMPLATE_COUNT);
		}
		return summaryAttrList;
	}
}
