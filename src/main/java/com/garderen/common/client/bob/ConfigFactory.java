/*
 * Creates Config objects that share the connection passed to the constructor, and gets the summary
 * attribute list and disconnect handling from static methods on Config.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.StringList;

public class ConfigFactory implements BobObjectFactory
{    
   private BobConnection _cxn;
   
   public ConfigFactory(BobConnection cxn)
   {
      _cxn = cxn;
   }

   /**
    * Neither oid nor attrs is used.
    */
   public BobObject createObject(String oid, DictAttr attrs)
   {
      return new Config(_cxn);
   }

   public StringList getSummaryAttrs()
   {
      return Config.summaryAttrs();
   }

   public void onDisconnect()
   {
      Config.onDisconnect();
   }
}
