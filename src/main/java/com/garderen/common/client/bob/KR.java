package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.StringUtil;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

public final class KR extends BobObject {
    private static final boolean debug = false;
    public static final int MAX_CAT_KEY_NAME_LENGTH = 100;
    public static final String BOB_CLASS = BobStrings.KR;
    public static final String OID = "/kr/class";
    private static StringList summaryAttrList = null;
    private static StringList detailAttrList = null;
    SmartList catList;
    private Object synchroObj = new Object();

    public KR(BobConnection cxn) {
        super(cxn, OID);
    }

    public void addKeywords(StringList names) throws BobException {
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.ADD);
        ListAttr list1 = new ListAttr();
        Enumeration enumeration = names.elements();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            int index = name.indexOf(':');
            String catName = name.substring(0, index);
            String keyName = name.substring(index + 1);
            ListAttr list2 = new ListAttr();
            list2.add(catName);
            list2.add(keyName);
            list1.add(list2);
        }
        request.add(list1);
        ListAttr reply = this.cxn.sendRequest(request);
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr) {
            throw new BobException(new StringBuffer(String.valueOf(String.valueOf(request))).append(": ").toString(),
                    (ErrorAttr) attr);
        }
        synchronized (synchroObj) {
            if (catList != null) {
                enumeration = names.elements();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    int index = name.indexOf(':');
                    String catName = name.substring(0, index);
                    String keyName = name.substring(index + 1);
                    Category cat = getCategory(catName);
                    if (cat == null) {
                        cat = new Category(catName, new DictAttr());
                        catList.add(cat);
                    }
                    cat.addKeyword(keyName);
                }
            }
        }
    }

    public static void addSummaryAttr(String attr) {
        StringList list = summaryAttrs();
        if (!list.contains(attr)) {
            list.add(attr);
        }
    }

    @Override
    public boolean allowsTransactions() {
        return false;
    }

    @Override
    protected boolean attrChanged(String key, BobAttr val, int session) {
        if (key.equals(BobStrings.CAT_KEY_IDS)) {
            synchronized (synchroObj) {
                catList = null;
            }
        }
        return super.attrChanged(key, val, session);
    }

    public Enumeration categories() throws BobException {
        Enumeration enumeration;
        synchronized (synchroObj) {
            if (catList == null) {
                catList = new SmartList();
                DictAttr catDict = null;
                BobAttr ba = this.cxn.getAttr(getID(), BobStrings.CAT_KEY_IDS);
                if (ba != null && (ba instanceof DictAttr)) {
                    catDict = (DictAttr) ba;
                    setAttrLocal(BobStrings.CAT_KEY_IDS, catDict, false);
                }
                if (catDict != null) {
                    Enumeration enumeration1 = catDict.keys();
                    while (enumeration1.hasMoreElements()) {
                        String catName = (String) enumeration1.nextElement();
                        DictAttr keyDict = catDict.getDict(catName);
                        catList.add(new Category(catName, keyDict));
                    }
                }
            }
            enumeration = catList.elements();
        }
        return enumeration;
    }

    public ListAttr deleteKeyword(Keyword key) throws BobException {
        return deleteKeyword(new StringBuffer(String.valueOf(key.getCategory().getName())).append(":")
                .append(key.getName()).toString());
    }

    public ListAttr deleteKeyword(String fullName) throws BobException {
        int index = fullName.indexOf(':');
        String catName = fullName.substring(0, index);
        String keyName = fullName.substring(index + 1);
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.DEL);
        request.add(catName);
        request.add(keyName);
        ListAttr reply = this.cxn.sendRequest(request);
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr) {
            throw new BobException(new StringBuffer("Keyword Del ").append(fullName).toString(), (ErrorAttr) attr);
        }
        if (attr instanceof NilAttr) {
            return null;
        }
        return (ListAttr) attr;
    }

    public static StringList detailAttrs() {
        if (detailAttrList == null) {
            detailAttrList = new StringList();
        }
        return detailAttrList;
    }

    @Override
    protected DictAttr getAttrsAndSubscribe(StringList getList, StringList subList) throws BobException {
        return this.cxn.getAttrs(getID(), getList);
    }

    @Override
    public String getBobClass() {
        return BobStrings.KR;
    }

    public Category getCategory(String name) throws BobException {
        Enumeration enumeration = categories();
        while (enumeration.hasMoreElements()) {
            Category cat = (Category) enumeration.nextElement();
            if (name.equals(cat.getName())) {
                return cat;
            }
        }
        return null;
    }

    public StringList getCategoryNames() throws BobException {
        StringList list = new StringList();
        Enumeration enumeration = categories();
        while (enumeration.hasMoreElements()) {
            Category c = (Category) enumeration.nextElement();
            list.add(c.getName());
        }
        return list;
    }

    @Override
    protected StringList getDetailAttrList() {
        return detailAttrs();
    }

    @Override
    public String getObjectType() {
        return "KR Class";
    }

    public VDate getStatTime() {
        return getDate(BobStrings.LAST_STAT_TIME);
    }

    @Override
    protected StringList getSummaryAttrList() {
        return summaryAttrs();
    }

    public boolean keywordExists(String fullName) {
        DictAttr catDict = getDict(BobStrings.CAT_KEY_IDS);
        if (catDict == null) {
            return false;
        }
        int index = fullName.indexOf(':');
        String catName = fullName.substring(0, index);
        DictAttr keyDict = catDict.getDict(catName);
        if (keyDict == null) {
            return false;
        }
        String keyName = fullName.substring(index + 1);
        return keyDict.containsKey(keyName);
    }

    public boolean keywordValid(String fullName) {
        if (fullName == null || StringUtil.countOf(':', fullName) != 1 || fullName.indexOf(58) == 0) {
            return false;
        }
        int len = fullName.length();
        if (fullName.indexOf(58) == len - 1) {
            return false;
        }
        return true;
    }

    public boolean[] keywordsInUse(SmartList keyList) throws BobException {
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.USED);
        ListAttr list1 = new ListAttr();
        Enumeration enumeration = keyList.elements();
        while (enumeration.hasMoreElements()) {
            Keyword key = (Keyword) enumeration.nextElement();
            ListAttr list2 = new ListAttr();
            list2.add(key.getCategory().getName());
            list2.add(key.getName());
            list1.add(list2);
        }
        request.add(list1);
        ListAttr reply = this.cxn.sendRequest(request);
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr) {
            throw new BobException("Keyword Used: ", (ErrorAttr) attr);
        }
        int count = keyList.size();
        boolean[] vals = new boolean[count];
        int i = 0;
        int j = 2;
        while (i < count) {
            attr = reply.elementAt(j);
            vals[i] = attr.toBool();
            i++;
            j++;
        }
        return vals;
    }

    public static void onDisconnect() {
        summaryAttrList = null;
        detailAttrList = null;
    }

    public void queryStats() throws BobException {
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.STATS);
        ListAttr reply = this.cxn.sendRequest(request);
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr) {
            throw new BobException(new StringBuffer(String.valueOf(String.valueOf(request))).append(": ").toString(),
                    (ErrorAttr) attr);
        }
        catList = null;
    }

    public static StringList summaryAttrs() {
        if (summaryAttrList == null) {
            summaryAttrList = new StringList();
            summaryAttrList.add(BobStrings.CAT_KEY_IDS);
            summaryAttrList.add(BobStrings.LAST_STAT_TIME);
        }
        return summaryAttrList;
    }
}
