/*
 * Implements every ListingObserver callback as an empty method, so a subclass can override only
 * the listing events it needs and ignore the rest.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.ErrorAttr;

public class ListingAdapter implements ListingObserver {
    public void endChunk() {
    }

    public void listingCancelled() {
    }

    public void listingComplete() {
    }

    public void listingError(ErrorAttr e) {
    }

    public void objectAdded(BobObject o) {
    }

    public void startChunk() {
    }
}
