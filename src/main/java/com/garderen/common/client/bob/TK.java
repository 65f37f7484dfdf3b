package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.StringList;

import java.util.StringTokenizer;

/**
 * Encapsulates the tk component.  The class has only one object ID,
 * {@link #OID}, and tracks the programs used and the instances.
 */
public final class TK extends BobObject {
    private final static boolean debug = false;

    public static final String OID = "/tk/class";

    private static StringList summaryAttrList = null;
    private static StringList detailAttrList = null;

    /**
     * Construct a new TK object from the connection.
     *
     * @param theCxn BobConnection to use.
     */
    public TK(BobConnection theCxn) {
        super(theCxn, OID);
    }

    // Only the first token of the given name is stored as the program name.
    public void addProgram(String path) throws BobException {
        // make sure we have a valid path
        if (path.length() == 0) {
            return;
        } // if

        // split out the first element from the path
        StringTokenizer tokenizer = new StringTokenizer(path);
        if (!(tokenizer.hasMoreTokens())) {
            return;
        } // if
        path = tokenizer.nextToken();

        // get a copy of the programs list
        ListAttr programs = getList(BobStrings.PROGRAMS_USED);
        if (programs == null) {
            programs = new ListAttr();
        } else {
            programs = (ListAttr) programs.deepCopy();
        } // if

        if (!(programs.contains(path))){

            // Don't add 'launch' when 'launch.exe' is already listed.
            if ((path.equals("launch")) && (programs.contains("launch.exe")))
                return;

            // add the path to the list
            programs.add(path);

            // set the attribute on the tk class object
            setAttr(BobStrings.PROGRAMS_USED, programs);
        } // if
    }

    public static void addSummaryAttr(String attr) {
        StringList attrList = summaryAttrs();
        if (!(attrList.contains(attr))) {
            attrList.add(attr);
        } // if
    }

    public boolean allowsTransactions() {
        return false;
    }

    public static StringList detailAttrs() {
        if (detailAttrList == null) {
            detailAttrList = new StringList();
            detailAttrList.add(BobStrings.INSTANCES);
        } // if
        return detailAttrList;
    }

    protected DictAttr
    getAttrsAndSubscribe(StringList getAttrs, StringList subAttrs)
      throws BobException
    {
      return cxn.getAttrs(getID(), getAttrs);
    }

    public String getBobClass() {
        return BobStrings.TK;
    }

    protected StringList getDetailAttrList() {
        return detailAttrs();
    }

    public ListAttr getInstances() {
        return getList(BobStrings.INSTANCES);
    }

    public String getObjectType() {
        return "TK Class";
    }

    public ListAttr getPrograms() {
        return getList(BobStrings.PROGRAMS_USED);
    }

    protected StringList getSummaryAttrList() {
        return summaryAttrs();
    }

    public static void onDisconnect() {
        summaryAttrList = null;
        detailAttrList = null;
    }

    public int programCount() {
        ListAttr l = getList(BobStrings.PROGRAMS_USED);
        if (l == null) {
            return 0;
        } else {
            return l.size();
        } // if
    }

    public void removeProgram(String path) throws BobException {
        // make sure we have a valid path
        if (path.length() == 0) {
            return;
        } // if

        // get the list of programs
        ListAttr programs = getList(BobStrings.PROGRAMS_USED);
        if (programs == null) {
            return;
        } // if

        // remove the path from a copy of the list
        if (programs.contains(path)) {
            programs = (ListAttr) programs.deepCopy();
            programs.remove(path);
            setAttr(BobStrings.PROGRAMS_USED, programs);
        } // if
    }

    public static StringList summaryAttrs() {
        // create the summaryAttrList if it hasn't been already
        if (summaryAttrList == null) {
            summaryAttrList = new StringList();
            summaryAttrList.add(BobStrings.PROGRAMS_USED);
        } // if

        return summaryAttrList;
    }
}
