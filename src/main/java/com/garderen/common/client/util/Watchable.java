package com.garderen.common.client.util;

import java.util.Enumeration;

public class Watchable {
    private boolean changed = false;
    protected SmartList obsList;

    public Watchable() {
    }

    /**
     * Adds an observer to the set of observers for this object, provided
     * that it is not the same as some observer already in the set.
     */
    public void addObserver(Watcher o) {
	if (obsList == null) { obsList = new SmartList(); }
	if (!obsList.contains(o))
	    obsList.add(o);
    }

    /**
     * Returns the number of observers of this <tt>Watchable</tt> object.
     */
    public int countObservers() {
	return obsList == null ? 0 : obsList.size();
    }

    /**
     * Deletes an observer from the set of observers of this object.
     */
    public void deleteObserver(Watcher o) {
	if (obsList == null) { return; }
	obsList.remove(o);
	if (obsList.size() == 0)
	    obsList = null;
    }

    /**
     * Clears the observer list.
     */
    public void deleteObservers() {
	obsList = null;
    }

    /**
     * Notifies all observers with a null argument.
     */
    public void notifyObservers() {
	notifyObservers(null);
    }

    /**
     * Notifies all observers of this object.
     *
     * Each observer has its <code>update</code> method called with two
     * arguments: this observable object and <code>arg</code>.
     * With several observers, a copy of the list is iterated.
     */
    public void notifyObservers(Object arg) {
	if (obsList == null) { return; }
	if (obsList.size() != 1) {
	    SmartList list = new SmartList(obsList);
	    for (Enumeration enumeration = list.elements(); enumeration.hasMoreElements();) {
		Watcher obs = (Watcher)enumeration.nextElement();
		obs.update(this, arg);
	    }
	}
	else {
	    Watcher obs = (Watcher)obsList.elementAt(0);
	    obs.update(this, arg);
	}
    }

    /**
     * Returns an Enumeration object for this list of observers.
     */
    public Enumeration observers() {
	return obsList == null ? new NullEnumeration() : obsList.elements();
    }

}
