/*
 * Sends debug and error messages to an AppInfo tracer, filtered by the level reported by the
 * ILogHelper installed with setHelper. Nothing is logged before a helper is set, and the AppInfo
 * is created on the first message that passes the filter.
 */
package com.garderen.common.client.util;

public class Log
{

   private static AppInfo appInfo = null;
   private static ILogHelper impl;
   /**
    * A message passes when the helper's level is at least the message level: level 2 shows errors
    * but not debug messages.
    */
   public final static int debug = 4;
   public final static  int error = 2;

   public static void debug(String msg)
   {
       traceMsg(msg, debug);
   }

   public static void error(String msg)
   {
       traceMsg(msg, error);
   }

   public static void setHelper(ILogHelper helper)
   {
      impl = helper;
   }

   private static void traceMsg(String msg, int logLevel)
   {
      if (impl == null) return;

      int actualLevel = impl.getLogLevel();
      // App will be instantiated at the first trace method called
      if (actualLevel >= logLevel)
      {
         // Built once, so a log file the helper reports later is not picked up.
         if (appInfo == null)
         {
            appInfo = new AppInfo("JSP API");
            String logFile = impl.getLogFile();
            if (logFile != null)
            {
               appInfo.enableTracing(logFile);
            }
            else
               appInfo.enableTracing(null);
         }
         appInfo.trace(msg);
      }
   }

} // end Log
