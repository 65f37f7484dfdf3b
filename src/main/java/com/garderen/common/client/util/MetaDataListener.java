/*
 * Starts a ListenerThread for metadata notifications, at most once per JSP config id, taking the
 * port and protocol from LocalConfigImpl. The static map records which config ids already have a
 * started thread, and init is synchronized so concurrent calls cannot start two listeners for one
 * id.
 */
package com.garderen.common.client.util;

import com.garderen.cds.client.impl.LocalConfigImpl;

import java.util.HashMap;
import java.util.Map;

public class MetaDataListener
{

   private static MetaDataListener ml;
   /**
    * Keys are config ids; the value "true" only marks that a listener was started.
    */
   private static Map initialized;

   static
   {
      initialized = new HashMap();
   }

   public MetaDataListener()
   {
   }

   public static MetaDataListener getInstance()
   {
      if (ml == null)
      {
         ml = new MetaDataListener();
      }

      return ml;
   }


  public static synchronized void init() throws Exception
  {
    String configID = VignettePageContext.getJspCfgId();
    String cacheFile = VignettePageContext.getCdsCacheFile();
    Log.debug("MetaDataListener.init(): JspCfgId = " + configID);

    if (initialized.get(configID) == null)
    {
        LocalConfigImpl impl = LocalConfigImpl.getInstance();
      String port = impl.getConfigValue("$MYJSP$/NOTIFICATION_PORT");

      // A missing port logs and returns without marking the id, so a later init tries again.
      if (port == null)
      {
         Log.error("MetaDataListener: Notification port not found in config");
         return;
      }

      String protocol = impl.getProtocol();
      Log.debug("MetaDataListener: protocol is " + protocol);
      boolean secure = false;

      // Any protocol other than http or https leaves secure false.
      if (protocol.compareToIgnoreCase("http") == 0)
         secure = false;
      else if (protocol.compareToIgnoreCase("https") == 0)
         secure = true;

      Log.debug("MetaDataListener: about to listen for tmd on port " + port);

      ListenerThread lt;

      try
      {
        // A non-numeric port throws here and is handled with socket failures: the error is
        // rethrown and the id stays unmarked.
        int portNo = (new Integer(port)).intValue();

        lt = new ListenerThread(portNo, secure, configID, cacheFile);
      }
      catch(Exception e)
      {
        Log.error("MetaDataListener: Problem with socket creation. Skipping thread startup: " + e.getMessage());
        throw new Exception("MetaDataListener - cannot initialize : " + e.getMessage());
      }
      lt.start();
      // The id is marked only after the thread has started.
      initialized.put(configID, "true");
    }
  }

}
