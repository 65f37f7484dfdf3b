/*
 * Listens on a port for short messages, takes a template id from each and passes it to
 * TemplateMetaData.update. The constructor binds either an SSL or a plain server socket, and run
 * then loops forever, accepting one connection at a time. For each connection, run stores the
 * socket and its stream in the fields incoming and si, and readLine reads from them. readLine
 * therefore only works after run has accepted a connection.
 */
package com.garderen.common.client.util;

import com.garderen.cds.client.impl.LocalConfigImpl;
import com.garderen.common.client.cfgdata.APISecurityData;
import com.garderen.common.client.cfgdata.ConfigException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ListenerThread extends Thread
{
   private Socket incoming;
   private DataInputStream si;
   private ServerSocket serverSocket;
   private boolean isSecure = false;
   private String configId;
   private String cdsCacheFile;

   /**
    * The port is bound here, so a bind or security-setup failure reaches the caller: it is logged
    * and then rethrown. The secure path builds its SSL server socket from security data read with
    * LocalConfigImpl's cache file and id.
    */
   public ListenerThread(int portNo, boolean secure, String cfgId, String cacheFile) throws Exception
   {
      try
      {
         this.configId = cfgId;
         this.cdsCacheFile = cacheFile;

         if (secure)
         {
            LocalConfigImpl lconfig = LocalConfigImpl.getInstance();

            if (lconfig == null)
               throw new ConfigException("unable to initialize config");

            APISecurityData data = new APISecurityData(lconfig.getCacheFile(), lconfig.getCdsId());
            if (data == null)
               throw new ConfigException("unable to retrieve security from config");

            SecurityConfig cfg =  new SecurityConfig(data);

            if (data == null)
               throw new ConfigException("unable to create security from config");

            VgnSocketFactory socketFactory = cfg.getSocketFactory();

            serverSocket = socketFactory.createSSLServerSocket(portNo);

            isSecure = true;
         }
         else
            serverSocket = new ServerSocket(portNo);
      }
      catch (Exception e)
      {
         Log.error("ListenerThread: " + e.getMessage());
         throw e;
      }
   }

   /**
    * Polls available() every 100 ms until bytes arrive, then reads exactly that many bytes. A
    * message that arrives in parts yields only the first part. Errors are logged and not thrown,
    * so the caller can get null back.
    */
   private byte[] readLine() throws Exception
   {
      byte[] b = null;

      try
      {
         if (incoming == null)
            throw new Exception("Not connected to tmd");

         long started = System.currentTimeMillis();
         // The 10000 ms budget counts from the first check, so the loop gives up once more than 10
         // seconds have passed with no data.
         int timeout = 10000;

         if (si.available() == 0)
            Log.debug("ListenerThread: timeout is " + timeout + " msec for tmd");

         long firstMiss = 0;

         while (si.available() == 0)
         {
            long now = System.currentTimeMillis();

            // Holds the time of the latest empty poll, so waitTime below is roughly how long the
            // wait lasted; it stays 0 when data was ready at once.
            firstMiss = now;

            if (now - started > timeout)
               throw new Exception ("ListenerThread: missed too many reads");

            try
            {
               Thread.currentThread().sleep(100);
            }
            catch (InterruptedException ie)
            {
               Log.debug("ListenerThread: caught InterruptedException in readLine2()");
            }
         }

         if (firstMiss > 0)
         {
            long waitTime = firstMiss - started;

            Log.debug("ListenerThread: waited " + waitTime + " msec for tmd to respond");
         }

         int len = si.available();

         Log.debug("ListenerThread: read " + len + " bytes from tmd");

         try
         {
            // The buffer size comes from available(). If allocation fails, a garbage collection is
            // requested and the allocation is tried once more.
            b = new byte[len];
         }
         catch (OutOfMemoryError e)
         {
            System.gc();

            b = new byte[len];
         }

         si.readFully(b, 0, len);

         Log.debug("ListenerThread: tmd sez: " + new String(b));
      }
      catch (IOException e)
      {
         Log.error("ListenerThread: " + e.getMessage());
      }
      catch (Exception e)
      {
         Log.error("ListenerThread: " + e.getMessage());
      }

      return b;
   }

   public void run()
   {
      while(true)
      {
        try
         {
            // Blocks until a client connects; each accept replaces incoming and si for readLine.
            incoming = serverSocket.accept();
            si = new DataInputStream(new BufferedInputStream(incoming.getInputStream()));
            // Hands the stored config id and cache file to the page context before this connection
            // is handled.
            VignettePageContext.setJspCfgId(this.configId);
            VignettePageContext.setCdsCacheFile(this.cdsCacheFile);

            Log.debug("ListenerThread: got a call from tmd");

            byte[] bytes = readLine();
            String request = new String(bytes);
            // The id is everything after the first "t=" up to the end. For example,
            // "x=1&t=home+page" gives "home+page", which the loop below turns into "home page";
            // only '+' is decoded.
            int idx = request.indexOf("t=");
            String templateIdStr = idx < 0 ? "" : request.substring(idx + 2, request.length());
            if (templateIdStr.length() > 0)
            {
               StringBuffer templateIdBuf = new StringBuffer(templateIdStr);

               for (int i = 0; i < templateIdBuf.length(); i++)
               {
                  if (templateIdBuf.charAt(i) == '+')
                     templateIdBuf.setCharAt(i, ' ');
               }
               String templateId = templateIdBuf.toString();

               TemplateMetaData meta = TemplateMetaData.getInstance();

               Log.debug("ListenerThread: templateId: " + templateId);

               if (meta != null)
                  meta.update(templateId);
               else
                  Log.error("ListenerThread: TemplateMetaData has not been initialized.");
            }
            else
               Log.error("ListernerThread: ***got a post from tmd but the templated id was missing.");

         }
         catch(Exception e)
         {
            Log.error("ListenerThread: " + e.getMessage());
         }

         // Runs after every request, including failed ones, and its errors are logged so the
         // accept loop keeps going.
         try
         {
           incoming.close();
         }
         catch(Exception e)
         {
           Log.error("ListenerThread: " + e.getMessage());
         }
      }
   }

}
