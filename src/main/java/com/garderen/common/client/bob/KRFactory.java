/*
 * Builds KR objects bound to the connection given at construction, and hands summary-attribute and
 * disconnect requests to KR's static methods.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

public class KRFactory implements BobObjectFactory {

    private BobConnection _cxn;

    public KRFactory(BobConnection cxn) {
        _cxn = cxn;
    }

    public BobObject createObject(String oid, DictAttr attrs) {
        return new KR(_cxn);
    }

    public StringList getSummaryAttrs() {
        return KR.summaryAttrs();
    }

    public void onDisconnect() {
        // KR.onDisconnect is static and gets no connection, so disconnect handling is shared by
        // the KR class.
        KR.onDisconnect();
    }
}
