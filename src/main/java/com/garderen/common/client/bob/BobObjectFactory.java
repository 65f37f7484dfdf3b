package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

/**
 * BobObjectFactory is used by the application to inform the BobConnection of the
 * correct BobObject subclasses and attributes in the application.
 */
public interface BobObjectFactory {

    /**
     * Return an instance of the BobObject subclass for the specified object.
     */
    public BobObject createObject(String oid, DictAttr attrs);

    /**
     * Called when the connection is dropped.
     */
    public void onDisconnect();

    /**
     * Return the summary attributes used for listings.
     */
    public StringList getSummaryAttrs();
}
