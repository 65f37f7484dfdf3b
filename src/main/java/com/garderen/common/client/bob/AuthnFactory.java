/*
 * Builds Authn objects on the connection passed to the constructor, and forwards summary-attribute
 * and disconnect calls to Authn's static methods.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

public class AuthnFactory implements BobObjectFactory {
  
  private BobConnection _cxn = null;
  
  public AuthnFactory(BobConnection cxn) {
    _cxn = cxn;
  }

  /**
   * Each call yields a new Authn, with init run before it is returned.
   */
  public BobObject createObject(String oid, DictAttr attrs) {
    Authn authn = new Authn(_cxn);
    authn.init();
    return authn;
  }
  
  public StringList getSummaryAttrs() {
    return Authn.summaryAttrs();
  }

  public void onDisconnect() {
    Authn.onDisconnect();
  }
}
