/*
 * Creates CI objects tied to the connection given at construction, and forwards summary-attribute
 * and disconnect requests to static methods on CI.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

public class CIFactory implements BobObjectFactory
{    
   private BobConnection _cxn;
   
   public CIFactory(BobConnection cxn)
   {
      _cxn = cxn;
   }

   /**
    * Both arguments are ignored here.
    */
   public BobObject createObject(String oid, DictAttr attrs)
   {
      return new CI(_cxn);
   }

   public StringList getSummaryAttrs()
   {
      return CI.summaryAttrs();
   }

   public void onDisconnect()
   {
      CI.onDisconnect();
   }
}
