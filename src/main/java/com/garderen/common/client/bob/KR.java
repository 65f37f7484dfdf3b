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

/**
 * This class provides methods to access the keyword system on VOM.
 * Provides methods relating to keyword definitions and details.
 */
public final class KR extends BobObject {

    private static final boolean debug = false;

    /**
     * Maximum number of characters for a category or keyword name.
     */
    public static final int MAX_CAT_KEY_NAME_LENGTH = 100;

    /**
     * The Bob class name of the KR object.
     */
    public static final String BOB_CLASS = BobStrings.KR;

    /**
     * The ID of the KR object.
     */
    public static final String OID = "/kr/class";

    private static StringList summaryAttrList = null;

    /**
     * Clears both cached attribute lists so the next summaryAttrs() or detailAttrs() call builds
     * them again. Names added through addSummaryAttr are dropped as well.
     */
    public static void onDisconnect() {
        summaryAttrList = null;
        detailAttrList = null;
    }

    /**
     * Built on first use and then shared by every KR. The list starts with the category dictionary
     * and the last statistics time.
     */
    public static StringList summaryAttrs() {
        if ( summaryAttrList == null ) {
            summaryAttrList = new StringList();
            summaryAttrList.add( BobStrings.CAT_KEY_IDS );
            summaryAttrList.add( BobStrings.LAST_STAT_TIME );
        }
        return( summaryAttrList );
    }

    private static StringList detailAttrList = null;

    public static StringList detailAttrs() {
        if ( detailAttrList == null ) {
            detailAttrList = new StringList();
        }
        return( detailAttrList );
    }

    protected StringList getSummaryAttrList() {
        return( summaryAttrs() );
    }

    protected StringList getDetailAttrList() {
        return( detailAttrs() );
    }

    /**
     * Adds a name to the shared summary list unless it is already there, so the list never holds
     * duplicates. A later onDisconnect() discards the addition.
     */
    public static void addSummaryAttr( String a ) {
        StringList l = summaryAttrs();
        if ( !l.contains( a ) ) {
            l.add( a );
        }
    }

    /**
     * Constructs a KR object associated with a BobConnection.
     */
    public KR( BobConnection cxn ) {
        super( cxn, OID );
    }

    public boolean allowsTransactions() {
        return false;
    }

    /**
     * Returns the value associated with the OBJ_TYPE attribute for
     * the KR object.
     *
     * @see #getBobClass
     */
    public String getObjectType() {
        // KR has no real object type.
        return "KR Class";
    }

    /**
     * Returns the Bob object class name associated with the
     * current object.
     *
     * @see #BOB_CLASS
     * @see #getObjectType
     * @see #getID
     */
    public String getBobClass() {
        return BobStrings.KR;
    }

    protected DictAttr getAttrsAndSubscribe(StringList getList, StringList subList)
        throws BobException {
        return cxn.getAttrs(getID(), getList);
    }

    // Drops the cached category list when the category dictionary changes,
    // then lets BobObject handle the change.
    protected boolean attrChanged(String key, BobAttr val, int session) {
        if (key.equals(BobStrings.CAT_KEY_IDS)) {
            synchronized(synchroObj) {
                catList = null;
            }
        }

        return super.attrChanged(key, val, session);
    }

    /**
     * Retrieves a category object using a category name.
     *
     * @see #getCategoryNames
     * @see #categories
     */
    public Category getCategory(String name) throws BobException {
        // May fetch the category dictionary through categories(). The match is exact and
        // case-sensitive. A null name throws, and an unknown name returns null.
        for(Enumeration enumeration = categories(); enumeration.hasMoreElements();) {
            Category cat = (Category) enumeration.nextElement();
            if (name.equals(cat.getName()))
                return cat;
        }

        return null;
    }

    private Object synchroObj = new Object();    // Just lock on it.
    SmartList catList;


    /**
     * Retrieves an enumeration of category objects known to this VCM.
     * This enumeration is not "sorted" and should not be expected
     * to be listed in any particular order.
     *
     * @see #getCategoryNames
     */
    public Enumeration categories() throws BobException {
        DictAttr catDict = null;
        Enumeration cats;
        synchronized(synchroObj) {
            // catList is non-null even when no dictionary came back. A missing or non-dict
            // attribute therefore caches an empty list, and nothing is fetched again until
            // attrChanged or queryStats clears it.
            if (catList == null) {
                catList = new SmartList();

                BobAttr ba = cxn.getAttr(getID(), BobStrings.CAT_KEY_IDS);
                if (ba != null && ba instanceof DictAttr) {
                    catDict = (DictAttr) ba;
                }

                if (catDict != null) { // If there are categories defined.
                    for(Enumeration enumeration = catDict.keys(); enumeration.hasMoreElements();) {
                        String catName = (String) enumeration.nextElement();
                        DictAttr keyDict = catDict.getDict(catName);
                        catList.add(new Category(catName, keyDict));
                    }
                }
            }

            cats = catList.elements();
        }
        // Store in local attrs so we don't have to retrieve it again; outside our
        // lock, as the informer holds BobObject's lock when it calls attrChanged.
        if (catDict != null)
            setAttrLocal(BobStrings.CAT_KEY_IDS, catDict, false);
        return cats;
    }

    /**
     * Retrieves a list of category names known to this VCM.
     *
     * @see #categories
     */
    public StringList getCategoryNames() throws BobException {
        StringList list = new StringList();
        for(Enumeration enumeration = categories(); enumeration.hasMoreElements();) {
            Category c = (Category) enumeration.nextElement();
            list.add(c.getName());
        }
        return list;
    }

    /**
     * Retrieves the status time associated with the KR of the VCM.
     */
    public VDate getStatTime() {
        return getDate(BobStrings.LAST_STAT_TIME);
    }

    /**
     * Obtains KR statistics from VCM and drops the cached category list.
     */
    public void queryStats() throws BobException {
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.STATS);

        ListAttr reply = cxn.sendRequest(request);

        // Element 2 of the reply carries either an error or the result.
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr)
            throw new BobException(request + ": ", (ErrorAttr) attr);

        catList = null;
    }

    /**
     * Determines if the input string is a valid keyword string. 
     * This method is a locally-performed check that the string
     * is in the correct format of &lt;category&gt;:&lt;keyword&gt;.
     * This method <i>does not</i> verify if the keyword exists in 
     * the KR or not.
     *
     * <P>
     * Note: Keywords themselves cannot contain the ':' character.
     *
     * @see #keywordExists(String)
     */
    public boolean keywordValid(String fullName) {
        // Needs exactly one ':' with text on both sides. For example, "a:b" passes, while ":b",
        // "a:", "a:b:c" and "ab" fail.
        if (fullName == null)
            return false;

        if (StringUtil.countOf(':', fullName) != 1) // Check for one ':'
            return false;

        if (fullName.indexOf(':') == 0) // Empty category.
            return false;

        int len = fullName.length();
        if (fullName.indexOf(':') == len - 1) // Empty keyword.
            return false;

        return true;
    }

    /**
     * Determines if the input string corresponds to a keyword that
     * exists in the VOM keyword directory or not. This method takes
     * the input of &lt;category&gt;:&lt;keyword&gt; as valid input
     * and makes a locally performed check to see if the keyword exists
     * in the VOM or not. It does not check whether the string
     * is valid in format. Use {@link #keywordValid(String)} to do that.
     *
     * @see #keywordValid(String)
     */
    public boolean keywordExists(String fullName) {
        // Uses the locally held category dictionary, not a server request, so the answer is only
        // as current as that copy.
        DictAttr catDict = getDict(BobStrings.CAT_KEY_IDS);
        if (catDict == null) // If there are no categories defined.
            return false;

        // parse into components.
        int index = fullName.indexOf(':');
        String catName = fullName.substring(0, index);

        DictAttr keyDict = catDict.getDict(catName);
        if (keyDict == null) // If the category doesn't exist.
            return false;

        String keyName = fullName.substring(index + 1);
        return keyDict.containsKey(keyName);
    }

    /**
     * Adds a list of keywords to the VOM keyword directory.
     *
     * @param names StringList of keywords to add - each element is a string
     *        of form [category]:[keywordName] to add.
     * @throws BobException if the keywords cannot be added to the keyword
     *         directory.
     */
    public void addKeywords(StringList names) throws BobException {
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.ADD);

        ListAttr pairs = new ListAttr();
        // build the list
        for(Enumeration enumeration = names.elements(); enumeration.hasMoreElements();) {
            String name = (String) enumeration.nextElement();
            int index = name.indexOf(':');
            String catName = name.substring(0, index), keyName = name.substring(index + 1);

            ListAttr pair = new ListAttr();
            pair.add(catName);
            pair.add(keyName);

            pairs.add(pair);
        }

        request.add(pairs);
        ListAttr reply = cxn.sendRequest(request);

        // On error the exception is thrown before the cache is touched, so the cached categories
        // never show keywords the server refused.
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr)
            throw new BobException(request + ": ", (ErrorAttr) attr);

        // Entries have been added to VCM; update the cached categories too.
        synchronized(synchroObj) {
            // If no cache exists yet, nothing needs patching, because the next categories() call
            // fetches the updated dictionary. getCategory takes synchroObj again, which Java
            // allows on the same thread, and it finds catList already set, so it does not refetch.
            if (catList != null) {
                for(Enumeration enum2 = names.elements(); enum2.hasMoreElements();) {
                    String name = (String) enum2.nextElement();
                    int index = name.indexOf(':');
                    String catName = name.substring(0, index), keyName = name.substring(index + 1);

                    Category cat = getCategory(catName);
                    // A keyword in a category the cache has not seen creates that category with an
                    // empty keyword dictionary.
                    if (cat == null) { // Create it if it doesn't exist.
                        cat = new Category(catName, new DictAttr());
                        catList.add(cat);
                    }

                    cat.addKeyword(keyName);
                }
            }
        }
    }

    /**
     * Uses VOM to determine if a given set of keywords is already in use.
     * 
     * @param keyList SmartList of keywords to test.
     *
     * @return boolean[] whose elements correspond to the elements
     *         of keyList: true if the keyword is in use, false otherwise.
     *
     * @see #deleteKeyword(Keyword)
     * @see #deleteKeyword(String)
     */
    public boolean[] keywordsInUse(SmartList keyList) throws BobException {
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.USED);

        ListAttr pairs = new ListAttr();
        // One [category, keyword] pair per entry, in keyList order. Every element must be a
        // Keyword.
        for(Enumeration enumeration = keyList.elements(); enumeration.hasMoreElements();) {
            Keyword key = (Keyword) enumeration.nextElement();
            ListAttr pair = new ListAttr();
            pair.add(key.getCategory().getName());
            pair.add(key.getName());
            pairs.add(pair);
        }

        request.add(pairs);

        ListAttr reply = cxn.sendRequest(request);
        // Element 2 is checked for an error first, and the same element is the first result.
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr)
            throw new BobException("Keyword Used: ", (ErrorAttr) attr);

        // The results start at reply element 2, one per keyword in request order. For example,
        // three keywords map to elements 2, 3 and 4, giving vals[0..2].
        int count = keyList.size();
        boolean[] vals = new boolean[count];
        int i = 0, j = 2;

        for(; i < count;) {
            attr = reply.elementAt(j);
            vals[i] = attr.toBool();
            i++;
            j++;
        }

        return vals;
    }

    /**
     * Deletes a keyword from a category and returns a list of content
     * objects to which the keyword was previously assigned.
     *
     * @param key keyword to be deleted.
     *
     * @see #deleteKeyword(String)
     * @see #keywordsInUse(SmartList)
     */
    public ListAttr deleteKeyword(Keyword key) throws BobException {
        return deleteKeyword(key.getCategory().getName() + ":" + key.getName());
    }

    /**
     * Deletes a keyword from a category and returns a list of content
     * objects to which the keyword was previously assigned.
     *
     * @param fullName category and keyword combination to be deleted of the form
     * &lt;category&gt;:&lt;keyword&gt;.
     * @return ListAttr List of Content objects to which the keyword was assigned previously.
     *
     * @see #deleteKeyword(Keyword)
     * @see #keywordsInUse(SmartList)
     */
    public ListAttr deleteKeyword(String fullName) throws BobException {
        // fullName must contain ':'. Text after the first ':' becomes the keyword, colons
        // included.
        int index = fullName.indexOf(':');
        String catName = fullName.substring(0, index);
        String keyName = fullName.substring(index + 1);

        // Send the request.
        ListAttr request = new ListAttr();
        request.add(BobStrings.KEYWORD);
        request.add(BobStrings.DEL);
        request.add(catName);
        request.add(keyName);

        ListAttr reply = cxn.sendRequest(request);

        // Check for success.
        BobAttr attr = reply.elementAt(2);
        if (attr instanceof ErrorAttr)
            throw new BobException("Keyword Del " + fullName, (ErrorAttr) attr);

        // A NIL reply comes back as null, so callers must allow for a null list.
        if(attr instanceof NilAttr) {
            return null; // Gracefully handle NIL.
        } else {
            return ((ListAttr)attr);
        }
    }

}
