package com.garderen.common.client.util;

import java.util.Vector;

/**
 * Interface that must be supported by those who want to provide
 * info as to which Components have been selected.
 */
public
interface SelectionOwner
{

/* 
 * Add an observer to be notified when the selected items change
 *
 * @param observer Observer to be notified
 */
public void addSelectionObserver(SelectionObserver observer);


/**
 * Return a Vector of Objects that can be cast to a type that the
 * caller knows how to deal with.
 */
public Vector getSelectedItems();


/* 
 * Remove an observer that was notified when the selected items change
 *
 * @param observer Observer to be removed
 */
public void removeSelectionObserver(SelectionObserver observer);


} // end public interface SelectionOwner
