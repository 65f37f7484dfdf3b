package com.garderen.common.client.bob;

/**
 * Package-private class to hold info about a listing request.
 */
final class ListingInfo {
  public String reqID;
  public ListingObserver eye;
  public boolean isListProject;
}
