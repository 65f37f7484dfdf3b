package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;

/**
 * Configuration information associated with a knowledge server.
 */
public final class Config extends BobObject {
	private static final boolean debug = false;
	public static final String BOB_CLASS = BobStrings.CF;
	public static final String OID = "/cf/class";

	private static StringList	detailAttrList = null;
	
	private static StringList	summaryAttrList = null;

/** Create an instance of this configuration object. */
	public Config(BobConnection cxn) {
		super(cxn, OID);
	}
	
	public static void addSummaryAttr(String attr)
	{
		StringList s = summaryAttrs();
		if (!s.contains(attr))
			s.add(attr);
	}

	protected boolean attrChanged(String attr, BobAttr val, int session) {
		if (attr.equals(BobStrings.SHUTDOWN))
			cxn.systemDown();
		return super.attrChanged(attr, val, session);
	}


	
	/**
	 * Return a list of BobAttr's that should be in a BobConnection's
	 * <code>detailAttr</code> request.
	 * <p>
	 * The list is kept in a static variable and is only referenced through
	 * this function.
	 * <p>
	 * The application can modify this list as it sees fit.
	 * @return The StringList for the detaiAttrs request.
	 * @see #summaryAttrs()
	 */
	public static StringList detailAttrs() {
		if (detailAttrList == null)
			detailAttrList = new StringList();

		return detailAttrList;
	}

    protected DictAttr getAttrsAndSubscribe(StringList attrs, StringList trans)
    		throws BobException {
    	return cxn.getAttrs(getID(), attrs);
    }
	
	/**
	 * Get the BOB internal class of this operation.
	 * @return "cf"
	 */
	public String getBobClass() { return BobStrings.CF; }
	
	/**
	 * Return the content delivery servers for this configuration. <br>
	 * The elements of this list are of Bob type <i>cds</i>.
	 */
	private ListAttr getCDSInfo() {
		return getList(BobStrings.CDS);
	}

	/**
	 * Return the Content Management server for this configuration.
	 */
	private DictAttr getCMSInfo() {
		return getDict(BobStrings.CMS);
	}

	/**
	 * Get information about this evaluation. Returns the evaluation expiry
	 * value, or <code>null</code> if it is not set.
	 * 
	 * @return the evaluation expiry value
	 */
	public String getEvalExpiredString() {
		return getString(BobStrings.EVAL_EXPIRED);
	}


	/**
	 * Return the retrieval servers for this configuration. <br>
	 * The elements of this list are of Bob type <i>mcs</i>.
	 */
	private ListAttr getMCSInfo() {
		return getList(BobStrings.MCS);
	}

	/**	Return the OM servers for this configuration.  <br>
		The elements of this list are of Bob type <i>oms</i>	*/
	private ListAttr getOMSInfo()	{
		return getList(BobStrings.OMS);
	}
	
	public String getObjectType() { return "Config"; }
	/**
	 * Return the Rules Management server for this configuration.
	 */
	private DictAttr getRMSInfo() {
		return getDict(BobStrings.RMS);
	}

	protected StringList getDetailAttrList() { return detailAttrs(); }
	
	protected StringList getSummaryAttrList() { return summaryAttrs(); }
	
	/**
	 * Return the system information for this configuration.
	 */
	private DictAttr getSystemInfo() {
		return getDict(BobStrings.SYSTEM);
	}
	
	/**
	 * Test whether this evaluation has expired.
	 * 
	 * @return true if the evaluation has ended
	 */
	public boolean hasEvalExpired() {
		String s = getString(BobStrings.EVAL_EXPIRED);
		if (s == null)
			s= "Nil";
		return !s.equals("Nil");
	}

	public static void onDisconnect() {
		summaryAttrList = null;
		detailAttrList = null;
	}
	
	private void setSystemInfo(DictAttr system)
			throws BobException
	{
		setAttr(BobStrings.SYSTEM, (system != null? system.deepCopy() : null));
	}
	
	/**
	 * Return a list of BobAttr's that should be in a BobConnection's
	 * <code>summaryAttr</code>request.
	 * <p>
	 * Note that this is used for summary lists for <b>all</b> BobObjects, so
	 * if you override this function be sure to to make it as <i>cheaply</i> as
	 * possible by only returning a single copy of a static StringList object.
	 * @return The StringList for the summaryAttrs request.
	 */
	public static StringList summaryAttrs() {
		if (summaryAttrList == null)	{
			summaryAttrList = new StringList();
			summaryAttrList.add(BobStrings.EVAL_EXPIRED);
			summaryAttrList.add(BobStrings.SHUTDOWN);
		}
		return summaryAttrList;
	}
}
