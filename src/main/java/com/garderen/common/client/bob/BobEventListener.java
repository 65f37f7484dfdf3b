package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;

/**
 * This is the interface used to listener for events from the Bob engine.  These events let 
 * one listener know when a BobObject has been created, deleted or changed.  The <code>session</code> 
 * identifies the session that generated the event.
 * 
 */
public interface BobEventListener {
	
	/**
	 * called when any object is changed
	 * @param oid the string OID of the object
	 * @param attrs the object attributes that were changed
	 * @param session the session that generated the change
	 */
	public void objectChanged(String oid, DictAttr attrs, int session);
	
	/**
	 * called when any object is created
	 * @param oid the string OID of the object
	 * @param attrs the attributes of the new object
	 * @param session the session that generated the change
	 */
	public void objectCreated(String oid, DictAttr attrs, int session);
	
	/**
	 * called when any object is deleted
	 * @param oid the string OID of the object
	 * @param session the session that generated the change
	 */
	public void objectDeleted(String oid, int session);
}
