/*
 * Holds per-thread JSP request state in static ThreadLocal slots: the servlet request and
 * response, the JSP writer, a configuration id, a cache file path and a table of database
 * connections. Each setter stores a value for the calling thread only, and the matching getter
 * returns it, or null if that thread never set it. Cookies are indexed by name lazily on the first
 * getCookie call and cached, and setting a request clears that cache.
 */
package com.garderen.common.client.util;

import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/** 
 *  Class to store JSP request specific data inside Thread. 
 *  
 **/ 
public class VignettePageContext { 
 	 
  static ThreadLocal request = new ThreadLocal();   
                     // Holds HttpServletRequest object 
   
  static ThreadLocal response = new ThreadLocal();   
                    // Holds HttpServletResponse object 
   
  static ThreadLocal cookies = new ThreadLocal(); 
                     // Holds Hashtable of request cookies keyed by name 
   
  static ThreadLocal dbConnections = new ThreadLocal();   
                    // Holds Hashtable of database connections in use for a   
      // request 
   
  static java.lang.ThreadLocal out = new java.lang.ThreadLocal();   
                     // Holds the JspWriter out variable 
   
  static ThreadLocal jspCfgId = new ThreadLocal();   
                    // Holds JSP configuration id associated with this request 

  static ThreadLocal cdsCacheFile = new ThreadLocal();  
                    // Holds path of the CDS cache file 
   
 public static String getCdsCacheFile() { 
    return (String)cdsCacheFile.get(); 
     } 

  public static Hashtable getConnectionsInUse() { 
    return (Hashtable)dbConnections.get(); 
  } 
   
  /**
   * Returns the named cookie from the current thread's request, or null if absent; a request must
   * already be set on this thread before the first lookup, since the table is built from it.
   */
  public static Cookie getCookie(String name) { 
    Hashtable cookies_ht; 
    Cookie cookie=null; 
     
    if ((cookies_ht=(Hashtable)cookies.get())==null) { 
      Cookie cookie_array[] = ((HttpServletRequest)request.get()).getCookies(); 
      cookies_ht = new Hashtable(10); 
      cookies.set(cookies_ht); 
      // getCookies can return null when the request carries no cookies, leaving the cached table
      // empty so later lookups return null without rereading the request; with duplicate names the
      // later array entry wins.
      if (cookie_array != null) 
        for (int i=0; i<cookie_array.length; i++) 
          cookies_ht.put(cookie_array[i].getName(), cookie_array[i]); 
      cookie = (Cookie)cookies_ht.get(name); 
    }   
 else 
        cookie = (Cookie)cookies_ht.get(name); 
      return cookie; 
   }

    public static String getJspCfgId() { 
    return (String)jspCfgId.get(); 
    } 
 
  public static JspWriter getOut() { 
    return (JspWriter)out.get(); 
  } 
   
  public static HttpServletRequest getRequest() { 
    return (HttpServletRequest)request.get(); 
  } 
   
  public static HttpServletResponse getResponse() { 
    return (HttpServletResponse)response.get(); 
  } 
   
  public static void setCdsCacheFile(String cacheFile) { 
      cdsCacheFile.set(cacheFile); 
  } 
   
  public static void setConnectionsInUse(Hashtable connectionsInUse) { 
      dbConnections.set(connectionsInUse); 
  } 
   
  public static void setInputOutput(HttpServletRequest req, HttpServletResponse res) { 
      request.set(req); 
      // Clearing the cookie cache makes the next getCookie rebuild from this request instead of
      // returning the previous request's cookies.
      cookies.set(null); 
      response.set(res); 
  } 

    public static void setJspCfgId(String cfgId) { 
      jspCfgId.set(cfgId); 
    } 
 
  public static void setOut(JspWriter o) { 
      out.set(o); 
  } 
 
  /**
   * Same cookie reset as setInputOutput, leaving the stored response unchanged.
   */
  public static void setRequest(HttpServletRequest req) { 
      request.set(req); 
      cookies.set(null); 
  } 
   
  public static void setResponse(HttpServletResponse res) { 
      response.set(res); 
  } 
   
}
