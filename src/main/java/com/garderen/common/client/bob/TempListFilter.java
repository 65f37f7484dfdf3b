package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

/**
 * This class is a filtering object that is intended to filter a listing of only
 * content: in other words, templates and potentially binaries only. The filter
 * can pass either state, date ranges or project membership depending on how it
 * is constructed. If a criterion is <code>null</code> that criterion is not
 * involved in the filtering. If the criterion object is non-<code>null</code>
 * it should be noted that the default settings are set so that nothing passes.
 */
public final class TempListFilter {
	private static final boolean debug = false;

	/**
	 * Each criterion left null takes no part in filtering, and all three null means everything
	 * passes. A criterion that is present must be passed for an object to pass.
	 */
	private StatFilter statFilt = null;
	private DateFilter dateFilt = null;
	private ProjFilter projFilt = null;

	/** Creates a <code>TempListFilter</code> that passes everything. */
	public TempListFilter() {}

	/**
	 * Constructs a <code>TempListFilter</code> object from the given
	 * preference attribute object.
	 *
	 * @param prefDict the preference attribute to adopt filter settings from.
	 */
	public TempListFilter( DictAttr prefDict ) {
		// Each key missing from prefDict leaves its criterion null, so that attribute is not
		// filtered. The keys are the ones toPrefAttr writes, so a saved filter reads back with the
		// same criteria.
		this();
		if (prefDict != null) {
			ListAttr list = prefDict.getList(BobStrings.STATE);
			if (list != null) {
				statFilt = new StatFilter(list);
			}
			list = prefDict.getList(BobStrings.CREATE_TIME);
			if (list != null) {
				dateFilt = new DateFilter(list);
			}
			list = prefDict.getList(BobStrings.PROJECT);
			if (list != null) {
				projFilt = new ProjFilter(list);
			}
		}
	}

	/**
	 * Determines if this <code>TempListFilter</code> is equal to a given
	 * <code>Object</code>.  To be considered equal, the <code>Object</code>
	 * must also be a <code>TempListFilter</code> and have the same filter
	 * settings.
	 *
	 * @param obj the <code>Object</code> to compare.
	 * @return <code>true</code> if evaluated as equal, <code>false</code>
	 *		 otherwise.
	 */
	public boolean equals( Object obj ) {
		if (!( obj instanceof TempListFilter)) {
			return false;
		} else {
			TempListFilter that = (TempListFilter) obj;
			if (this == that) {
				return true;
			}
			// Equality is decided on the preference form. Two filters built differently but saving
			// the same settings are equal, and a null criterion matches an absent key.
			BobAttr thisAttr = this.toPrefAttr();
			BobAttr thatAttr = that.toPrefAttr();
			return thisAttr.equals(thatAttr);
		}
	}

	/**
	 * Returns the date setting on the date filter.
	 *
	 * @return the date.
	 */
	public VDate getDate() {
		// Requires a date filter; when passesAllDates() is true there is none to read.
		return dateFilt.getDate();
	}

	/**
	 * Returns the date type on the date filter.
	 *
	 * @return the date type.
	 */
	public int getDateType() {
		// Requires a date filter, as getDate does.
		return dateFilt.getType();
	}

	/**
	 * Provides access to the contained project filter.
	 *
	 * @return the contained <code>ProjFilter</code>.
	 */
	public ProjFilter getProjFilter() {
		return projFilt;
	}

	/**
	 * Determines if the filter has a logical active change with the given
	 * notifications. Active changes are the intersection of the notifications
	 * with respect to the set of state changes, date changes, and project
	 * assignment changes. None of these should be confused with changes to the
	 * names of objects, just changes to the filtered attributes of the objects.
	 *
	 * @param changes a notification <code>DictAttr</code> object.
	 * @return <code>true</code> if logical changes, <code>false</code> otherwise.
	 */
	public boolean intersects( DictAttr changes ) {
		// One criterion reporting a change is enough. Null criteria never report one.
		if ((statFilt != null) && statFilt.intersects(changes)) {
			return true;
		}
		if ((dateFilt != null) && dateFilt.intersects(changes)) {
			return true;
		}
		if ((projFilt != null) && projFilt.intersects(changes)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets up the state filter so that it can pass
	 * objects in the expired state.  If the state filter does not already
	 * exist then it is created here.
	 *
	 * @see StatFilter#passExpired()
	 */
	public void passExpired() {
		// A new StatFilter passes nothing, so after this call only expired objects pass until
		// other states are enabled.
		if (statFilt == null) {
			statFilt = new StatFilter();
		}
		statFilt.passExpired();
	}

	/**
	 * Sets up the state filter so that it can pass
	 * objects in the live state.  If the state filter does not already exist
	 * then it is created here.
	 *
	 * @see StatFilter#passLive()
	 */
	public void passLive() {
		if (statFilt == null) {
			statFilt = new StatFilter();
		}
		statFilt.passLive();
	}

	/**
	 * Sets up the state filter so that it can't pass anything. The project
	 * filter is noted to be <code>null</code>, or is effectively ignored. The
	 * date filter is set to null to indicate that it should be ignored.
	 *
	 * @see StatFilter#passNothing()
	 */
	public void passNothing() {
		// Date and project criteria are dropped. The new, empty state filter is then the only
		// criterion left, and it passes nothing.
		projFilt = null;
		dateFilt = null;
		statFilt = new StatFilter();
	}

	/**
	 * Sets up the state filter so that it can pass
	 * objects in the working state.  If the state filter does not already
	 * exist then it is created here.
	 *
	 * @see StatFilter#passWorking()
	 */
	public void passWorking() {
		if (statFilt == null) {
			statFilt = new StatFilter();
		}
		statFilt.passWorking();
	}

	/**
	 * Determines if this <code>TempListFilter</code> passes all
	 * date values. This means that the associated date filter is
	 * <code>null</code>, and it can never be considered for filtering content
	 * based on the date.
	 *
	 * @return <code>true</code> if passes all dates, <code>false</code>
	 * otherwise.
	 */
	public boolean passesAllDates() {
		return (dateFilt == null);
	}

	/**
	 * Determines if this <code>TempListFilter</code> will pass
	 * <em>EVERYTHING</em>.  When none of the individual filter settings are
	 * <code>non-null</code>, this filter passes everything. Note that the
	 * settings must be <em>effectively</em> <code>null</code>, or not
	 * explicitly filtering on anything.
	 *
	 * @return <code>true</code> if passes everything, <code>false</code> otherwise.
	 */
	public boolean passesEverything() {
		// A present state filter that passes every state counts as absent. Any project or date
		// filter, whatever its settings, makes this false.
		return ((statFilt == null) || statFilt.passesEverything()) &&
			(projFilt == null) && (dateFilt == null);
	}

	/**
	 * Checks if expired objects will pass through this filter.
	 * If the <code>statFilter</code> is <code>null</code>, then the filter is
	 * assumed to pass all objects.
	 *
	 * @return <code>true</code> if the filter checks state and expired passes,
	 * <code>false</code> otherwise.
	 * @see StatFilter#passesExpired()
	 */
	public boolean passesExpired() {
		return ( statFilt == null || statFilt.passesExpired());
	}

	/**
	 * Checks if live objects will pass through this filter.
	 * If the <code>statFilter</code> is <code>null</code>, then the filter is
	 * assumed to pass all objects.
	 *
	 * @return <code>true</code> if the filter checks state and live passes,
	 * <code>false</code> otherwise.
	 * @see StatFilter#passesLive()
	 */
	public boolean passesLive() {
		return ( statFilt == null || statFilt.passesLive());
	}

	/**
	 * Determines if this <code>TempListFilter</code> effectively
	 * doesn't pass anything. This allows the user to note that there is no
	 * value in doing a lookup with this filter. The state filter and the
	 * project filter, where present, are checked for passing nothing.
	 *
	 * @return <code>true</code> if passes nothing, <code>false</code>
	 *		 otherwise.
	 */
	public boolean passesNothing() {
		// The date filter is not consulted, so a date range that excludes everything still gives
		// false here.
		if (statFilt != null && statFilt.passesNothing()) {
			return true;
		}
		if (projFilt != null && projFilt.passesNothing()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if working objects will pass through this filter.
	 * If the <code>statFilter</code> is <code>null</code>, then the filter is
	 * assumed to pass all objects.
	 *
	 * @return <code>true</code> if the filter checks state and working passes,
	 * <code>false</code> otherwise.
	 * @see StatFilter#passesWorking()
	 */
	public boolean passesWorking() {
		return ( statFilt == null || statFilt.passesWorking());
	}

	/**
	 * Returns the delimited names of all of the projects passed
	 * by this filter.  If there is no project filtering enabled for this
	 * filter, "All" is returned.
	 *
	 * @param cxn the connection to use to do path resolution on the filtered
	 * projects.
	 * @return a String that lists the names of the projects passed by this
	 * filter.
	 * @see ProjFilter#projectNames(BobConnection)
	 */
	public String projectNames( BobConnection cxn ) {
		return ( projFilt == null ? "All" : projFilt.projectNames(cxn));
	}

	/**
	 * Sets up the filter to use a date criteria.  Note that this also
	 * creates a filter if one did not previously exist.
	 *
	 * @param filterType the date type code by which to filter - i.e. modified
	 * date, created date.
	 * @param d the <code>VDate</code> to filter on.
	 * @see DateFilter
	 */
	public void setDateFilter( int filterType, VDate d ) {
		// An existing date filter is reused and updated rather than replaced.
		if (dateFilt == null) {
			dateFilt = new DateFilter(filterType, d);
		} else {
			dateFilt.setType(filterType);
			dateFilt.setDate(d);
		}
	}

	/**
	 * Sets the <code>ProjFilter</code> to use for filtering project membership.
	 *
	 * @param f the <code>ProjFilter</code> to use, or <code>null</code> to not
	 * use project filtering.
	 * @see ProjFilter
	 */
	public void setProjFilter( ProjFilter f ) {
		projFilt = f;
	}

	/**
	 * Checks to see if a given <Code>Template</Code> passes the filter set.
	 * The check is performed using the in-memory attribute list of the
	 * <Code>Template</Code> object handed to the method, so it is assumed that
	 * all checked attributes are present in the attributes of the
	 * <Code>Template</Code>.
	 *
	 * @param t the template to check.
	 * @return <code>true</code> if the template passes, <code>false</code>
	 * otherwise.
	 */
	public boolean templatePasses( BobConnection cxn, Template t ) {
		return templatePasses(cxn, t.getAttrs());
	}

	/**
	 * Checks to see if the dictionary attributes passes the filter set.
	 * The check is performed using the dictionary handed to the method,
	 * so it is assumed that all checked attributes are present in the attributes
	 * of the <Code>Template</Code>.
	 *
	 * @param attrs the template attrs to check.
	 * @return <code>true</code> if the template attrs pass, <code>false</code>
	 * otherwise.
	 */
	public boolean templatePasses( BobConnection cxn, DictAttr attrs ) {
		// Every present criterion must pass, and the first one that rejects ends the check. Only
		// the project check is given the connection.
		if ((statFilt != null) && !statFilt.objectPasses(attrs)) {
			return false;
		}
		if ((dateFilt != null) && !dateFilt.objectPasses(attrs)) {
			return false;
		}
		if ((projFilt != null) && !projFilt.objectPasses(cxn, attrs)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks to see if the template with the given OID is passes this
	 * filter. The state, create time and project attributes are loaded
	 * through the BobConnection handed to the method. A template that no
	 * longer exists does not pass.
	 *
	 * @param oid the OID of template to check.
	 * @return <code>true</code> if the template passes, <code>false</code>
	 * otherwise.
	 */
	public boolean templatePasses( BobConnection cxn, String oid ) throws BobException {
		// Only the three attributes the criteria read are fetched from the server.
		StringList keyList = new StringList();
		keyList.add(BobStrings.STATE);
		keyList.add(BobStrings.CREATE_TIME);
		keyList.add(BobStrings.PROJECT);
		try {
			return templatePasses(cxn, cxn.getAttrs(oid, keyList));
		} catch (BobException e) {
			// object no longer exists
			if (e.code == ErrorAttr.BOB_NOOBJ) {
				// A template that no longer exists fails the filter; any other server error is
				// rethrown to the caller.
				return false;
			}
			throw e;
		}
	}

	/**
	 * Converts this filter information into the attribute form useful
	 * for use in saving preferences.  The attribute correspondingly has
	 * subattributes for each actively configured filter. These subattributes
	 * are accessible by declared static String values.
	 *
	 * @see BobStrings#STATE
	 * @see BobStrings#CREATE_TIME
	 * @see BobStrings#PROJECT
	 */
	public BobAttr toPrefAttr() {
		// Only present criteria are written, under the keys the DictAttr constructor reads, so
		// null criteria stay null after a save and reload.
		DictAttr dict = new DictAttr();
		if (statFilt != null) {
			dict.put(BobStrings.STATE, statFilt.toPrefAttr());
		}
		if (dateFilt != null) {
			dict.put(BobStrings.CREATE_TIME, dateFilt.toPrefAttr());
		}
		if (projFilt != null) {
			dict.put(BobStrings.PROJECT, projFilt.toPrefAttr());
		}
		return dict;
	}

	/**
	 * Returns the <code>DictAttr</code> form of this filter configuration,
	 * for use in requests to the server.
	 *
	 * @see StatFilter#toRequestAttr()
	 * @see DateFilter#toRequestAttr()
	 * @see ProjFilter#toRequestAttr(BobConnection)
	 */
	public DictAttr toRequestAttr( BobConnection cxn ) {
		// Same keys as toPrefAttr, but the project part needs the connection to build.
		DictAttr dict = new DictAttr();
		if (statFilt != null) {
			dict.put(BobStrings.STATE, statFilt.toRequestAttr());
		}
		if (dateFilt != null) {
			dict.put(BobStrings.CREATE_TIME, dateFilt.toRequestAttr());
		}
		if (projFilt != null) {
			dict.put(BobStrings.PROJECT, projFilt.toRequestAttr(cxn));
		}
		return dict;
	}

	/**
	 * Returns the String representation of the associated preference
	 * attribute form as given by the <code>toPrefAttr()</code> method.
	 *
	 * @see #toPrefAttr()
	 * @return a String form of this filter.
	 */
	public String toString() {
		return toPrefAttr().toString();
	}
}
