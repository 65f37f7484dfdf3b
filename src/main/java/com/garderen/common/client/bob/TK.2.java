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
    private static final boolean debug = false;

    public static final String OID = "/tk/class";
    
    private static StringList summaryAttrList = null;
    private static StringList detailAttrList = null;
    
    public static void onDisconnect() {
        summaryAttrList = null;
        detailAttrList = null;
    }

    public static StringList summaryAttrs() {
        if (summaryAttrList == null) {
            summaryAttrList = new StringList();
            summaryAttrList.add(BobStrings.PROGRAMS_USED);
        }
        
        return summaryAttrList;
    }
    
    public static StringList detailAttrs() {
        if (detailAttrList == null) {
            detailAttrList = new StringList();
            detailAttrList.add(BobStrings.INSTANCES);
        }
        
        return detailAttrList;
    }

    protected StringList getSummaryAttrList() { return summaryAttrs(); }
    protected StringList getDetailAttrList() { return detailAttrs(); }

    public static void addSummaryAttr(String attr) {
        StringList list = summaryAttrs();
        if(!list.contains(attr)) list.add(attr);
    }

    /**
     * Construct a new TK object from the connection.
     *
     * @param cxn BobConnection to use.
     */
    public TK(BobConnection cxn) {
        super(cxn, OID);
    }
    
    public boolean allowsTransactions() {
        return false;
    }
    
    public String getObjectType() {
        return "TK Class";
    }
    
    public String getBobClass() {
        return BobStrings.TK;
    }

    // Only the first token of the given name is stored as the program name.
    public void addProgram(String name) throws BobException {
        if (name.length() == 0) return;

        StringTokenizer tokenizer = new StringTokenizer(name);
        if(!tokenizer.hasMoreTokens()) return;
        name = tokenizer.nextToken();

        ListAttr list = getList(BobStrings.PROGRAMS_USED);
        list = (list == null)?new ListAttr():(ListAttr)list.deepCopy();
        if(!list.contains(name)) {
            if(name.equals("launch") && list.contains("launch.exe")) return;
            
            list.add(name);
            setAttr(BobStrings.PROGRAMS_USED, list);
        }
    }

    public void removeProgram(String name) throws BobException {
        if (name.length() == 0) return;

        ListAttr list = getList(BobStrings.PROGRAMS_USED);
        if(list == null) return;

        if(list.contains(name)) {
            ListAttr list2 = (ListAttr)list.deepCopy();
            list2.remove(name);
            setAttr(BobStrings.PROGRAMS_USED, list2);
        }
    }

    protected DictAttr getAttrsAndSubscribe(StringList getList,
                                           StringList subList)
         throws BobException {
        return cxn.getAttrs(getID(), getList);
    }

    public int programCount() {
        ListAttr list = getList(BobStrings.PROGRAMS_USED);
        return (list == null)?0:list.size();
    }

    public ListAttr getPrograms() {
        return getList(BobStrings.PROGRAMS_USED);
    }

    public ListAttr getInstances() {
        return getList(BobStrings.INSTANCES);
    }
}
