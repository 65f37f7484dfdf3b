package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;

import java.util.EventListener;

/**
 * Implementors of this listener will be notified when objects of the
 * class type they have added themselves as a listener on are created,
 * deleted or changed.  The changed event should deliver a DictAttr that
 * identifies the attributes of the object that have changed.
 *
 */

public interface ClassListener extends EventListener {
	public boolean interestedInChange(String oid, DictAttr attrs, int session);
	public boolean interestedInCreate(String oid, DictAttr attrs, int session);
	public void objectChanged(IBobObject obj, DictAttr changes, int session);
	public void objectCreated(IBobObject obj, DictAttr attrs, int session);
	public void objectDeleted(IBobObject obj, int session);
	public void objectDeleted(String oid, int session);
}
