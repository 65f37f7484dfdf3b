/*
 * Supplies TK objects to the Bob layer; each created object gets the connection given at
 * construction, while summary attributes and disconnect handling go to static TK methods.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

public class TKFactory implements BobObjectFactory {
    
    private BobConnection _cxn;

    public TKFactory(BobConnection cxn) {
        _cxn = cxn;
    }
    
    public BobObject createObject(String oid, DictAttr attrs) {
        // The oid and attrs arguments are ignored, so each call returns a fresh TK.
        return new TK(_cxn);
    }
    
    public StringList getSummaryAttrs() {
        return TK.summaryAttrs();
    }

    public void onDisconnect() {
        TK.onDisconnect();
    }
    
}
