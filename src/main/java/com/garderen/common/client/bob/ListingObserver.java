/*
 * Callback contract for listing events: each added BobObject, chunk start and end markers, and
 * completion, cancellation or an error.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.ErrorAttr;

public interface ListingObserver {
    void endChunk();

    void listingCancelled();

    void listingComplete();

    void listingError(ErrorAttr errorAttr);

    void objectAdded(BobObject bobObject);

    void startChunk();
}
