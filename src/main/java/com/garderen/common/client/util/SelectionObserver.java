package com.garderen.common.client.util;

import java.util.Vector;

/**
 * Implemented by users interested in selection changes in other objects.
 */
public interface SelectionObserver {
    /**
     * Called whenever some other object's selection changes.
     */
    void selectionChanged(SelectionOwner who, Vector selected);
}
