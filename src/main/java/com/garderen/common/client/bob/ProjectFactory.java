/*
 * Builds Project objects for a Bob connection, passing each the connection given at construction,
 * and forwards summary-attribute and disconnect requests to static methods on Project.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

/**
 * Bob object factory that creates Project objects.
 */
public class ProjectFactory implements BobObjectFactory {
  private BobConnection _cxn;

  public ProjectFactory(BobConnection cxn) {
    _cxn = cxn;
  }

  public BobObject createObject(String oid, DictAttr attrs) {
    return new Project(_cxn, oid, attrs);
  }

  public StringList getSummaryAttrs() {
    return Project.summaryAttrs();
  }

  public void onDisconnect() {
    // This is a static call, so it acts on the Project class rather than on any one object this
    // factory created.
    Project.onDisconnect();
  }
}
