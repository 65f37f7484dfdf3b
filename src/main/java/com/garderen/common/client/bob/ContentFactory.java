package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;

public class ContentFactory implements BobObjectFactory {

    private BobConnection _cxn;
    private StringList _summList;
    
    /**
     * Create a factory for content objects on the given connection.
     */
    public ContentFactory(BobConnection cxn) {
    	_cxn = cxn;
    }
    /**
     * Create a BobObject.
     * @param oid  The oid of the object to construct.
     * @param attrVals  The attribute values for the object
     * @return  The concrete BobObject that corresponds to the oid.
     */
    public BobObject createObject(String oid, DictAttr attrVals) {

    	String type = null;
    	if (attrVals != null)
    		type = attrVals.getString(BobStrings.TYPE);
    	if (type == null) {
    		try {
        		BobAttr ba = _cxn.getAttr(oid, BobStrings.TYPE);
        		if (ba instanceof StringAttr)
        			type = ((StringAttr)ba).getValue();
        	} catch (BobException e) {
        		_cxn.trace("Cannot get type for " + oid);
        	}


    	}
    	
    	Content cont = null;
    	
    	if (type != null) {
	    	if (type.equals(BobStrings.TEMPLATE)) {
	    		cont = new Template(_cxn, oid, attrVals);
	    	} else if (type.equals(BobStrings.RECORD)) {
	    		cont = new InternalFile(_cxn, oid, attrVals);
	    	} else if (type.equals(BobStrings.FILE)) {
	    		cont = new ExternalFile(_cxn, oid, attrVals);
	    	}
    	}
    	
    	return cont;
    }
    /**
     * Return the list of important summary attributes.
     * The application using the BOb can modify this list as it sees fit.
     * Specifying attribute names in this list is not a commitment to read
     * items from these lists, only that they are available as an option
     * for applications to read.
     * @return A StringList of summary attributes
     */
    public StringList getSummaryAttrs(){
    	if (_summList == null) {
    		_summList = new StringList(Template.summaryAttrs());
    		_summList.addUnique(InternalFile.summaryAttrs());
    		_summList.addUnique(ExternalFile.summaryAttrs());
    	}
    	return _summList;
    }
    /**
     * Perform any needed disconnect code.
     */
    public void onDisconnect(){
    	Template.onDisconnect();
    	InternalFile.onDisconnect();
    	ExternalFile.onDisconnect();
    	_summList = null;
    }
}
