package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.SmartList;

import java.util.Enumeration;

/**
 * Maintains a list of class listeners and provides convenience methods
 * for instigating the various events for the listeners.
 *
 */

public class ClassListenerList extends SmartList {

	/**
	 * See if any of the listeners in the list are interested in a change
	 * for the given object.
	 * @param oid The oid
	 * @param attrs The attributes
	 */

	public boolean interestedInChange(String oid, DictAttr attrs, int session) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			ClassListener cl = (ClassListener)e.nextElement();
			if (cl.interestedInChange(oid, attrs, session))
				return true;
		}
		return false;
	}

	/**
	 * Collect the listeners in the list that are interested in the creation
	 * of the given object.
	 * @param oid The oid
	 * @param attrs The attributes
	 * @return The interested listeners, or null if there are none
	 */

	public ClassListenerList interestedInCreate(String oid, DictAttr attrs, int session) {
		ClassListenerList wantsAsWell = new ClassListenerList();

		for (Enumeration e = elements(); e.hasMoreElements();) {
			ClassListener cl = (ClassListener)e.nextElement();
			if (cl.interestedInCreate(oid, attrs, session))
				wantsAsWell.add(cl);
		}
		return (wantsAsWell.size() == 0) ? null : wantsAsWell;
	}

	/**
	 * Notify the listeners that an object has been changed.
	 * @param obj The object that changed
	 * @param changed The changed attributes and their new values
	 */
	 
	public void objectChanged(IBobObject obj, DictAttr changed, int session) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			ClassListener cl = (ClassListener)e.nextElement();
			cl.objectChanged(obj, changed, session);
		}
	}

	/**
	 * Notify the listeners that an object has been created.
	 * @param obj The object that was created
	 * @param changed The attributes of the new object
	 */

	public void objectCreated(IBobObject obj, DictAttr changed, int session) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			ClassListener cl = (ClassListener)e.nextElement();
			cl.objectCreated(obj, changed, session);
		}
	}

	/**
	 * Notify the listeners that an object has been deleted.
	 * @param obj The object that was deleted
	 */

	public void objectDeleted(IBobObject obj, int session) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			ClassListener cl = (ClassListener)e.nextElement();
			cl.objectDeleted(obj, session);
		}
	}

	/**
	 * Notify the listeners that an object has been deleted.
	 * @param oid The oid of the object that was deleted
	 */

	public void objectDeleted(String oid, int session) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			ClassListener cl = (ClassListener)e.nextElement();
			cl.objectDeleted(oid, session);
		}
	}
}
