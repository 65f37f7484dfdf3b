package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;

/**
 * An adapter for ClassListeners.  The ClassListener interface has several methods to
 * handle various events, and it is redundant to require codes to implement all of them
 * when really all they may want to intercept is one method.  This class
 * creates a default implementation that is a null operator on all event methods and
 * reports interest in every change and create, so subclasses
 * can easily override basic listener methods they are interested in.
 *
 * 
 */
public class ClassAdapter implements ClassListener {

	public boolean interestedInChange(String oid, DictAttr attrs, int session) {
		return true;
	}

	public boolean interestedInCreate(String oid, DictAttr attrs, int session) {
		return true;
	}

	public void objectChanged(IBobObject obj, DictAttr changes, int session) {
	}

	public void objectCreated(IBobObject obj, DictAttr attrs, int session) {
	}

	public void objectDeleted(IBobObject obj, int session) {
	}

	public void objectDeleted(String oid, int session) {
	}
}
