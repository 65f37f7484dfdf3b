package com.garderen.common.client.bob;

import com.garderen.common.client.util.AppInfo;
import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.HaltableThread;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.PasswordEncoder;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.SecurityConfig;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.StringUtil;
import com.garderen.common.client.util.VDate;
import com.garderen.common.client.util.Version;
import com.garderen.common.client.util.VgnSocketFactory;
import com.garderen.common.client.util.Watchable;
import com.garderen.common.client.util.WeakValueHashMap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
   BobConnection represents a connection to the CMS server.
*/

public final class BobConnection extends Watchable
{
  private BobClient requester;
  private BobClient informer;
  /**
   * Returned by the informer's setIdentity and sent with every notify request, so the server
   * routes notifications to the informer.
   */
  private int informerId;
  private int notifyLevel;
  /**
   * 0 when unknown.
   */
  private int sessionId;
  /**
   * The current subscription as sent with NOTIFY_SET_FOR, holding CREATE, DELETE and SET entries.
   */
  private DictAttr notifications;

  private static final boolean debug = false;
  private static final boolean debug2 = false;
  private static final boolean tracing = false;

  /** Use the new kind of notification registration. */
  public static final boolean SERVER_SUPPORTS_NOTIFY_ADD = true;

  /** Value used when notifying observers of a disconnection */
  public static final String DISCONNECT = "Disconnect";

  /** Value used when notifying observers of cache invalidation */
  public static final String INVALIDATE = "Invalidate";

  // The deletedIdMap holds the oids of recently deleted objects
  // so that change notifications for them can be ignored.

  private static int MAX_DELETED_ID_MAP_SIZE = 1024;
  /**
   * 15 minutes is 900000 ms.
   */
  private static long DELETED_ID_LIFETIME = 1000 * 60 * 15; // 15 minutes

  public AppInfo appInfo = new AppInfo("JSP API");
  private SecurityConfig securityConfig;
  private InformerThread infoThread;

  /**
   * Set by systemDown() so an outage is handled once, and cleared by connect.
   */
  private boolean _systemIsDown;

  private String vhsHost;
  private int vhsPort;
  private String vuid, creds;
  private String peVerStr;
  private int peVerMajor, peVerMinor;

  // classes to catch system-level events and info
  private Config _cf;
  private Authn _an;
  private TK _tk;
  private CI _ci;
  private KR _kr;

  // the root project
  protected Project rootProj;
  protected String rootProjOID;

  // for caching
  private HashMap objTypeMap;
  private HashMap objFactMap;
  /**
   * A load factor of 4 lets each table hold 64 entries before it grows from 16 buckets.
   */
  private HashMap cacheMap = new HashMap(16, 4f);
  private HashMap listenerMap = new HashMap(16, 4f);

  // for selecting templates
  private DictAttr[] templateTypes;

  /** The clock skew for the CMS system.
  This is the amount of time in milliseconds that must be
  added to the client clock to calculate approximately the
  CMS system time. */
  private long clockSkew;

  /** The version number of the CMS program that we are running on. 
    versionNumberMajor.versionNumberMinor, as a string, ie. 5.6
   */
  public String getPeVersionStr()
  {
    return peVerStr;
  }

//=========================================================
//=== Management Methods
//=========================================================

  private BobEventHandler beHandler;
  /**
   * Maps a deleted oid to its deletion time in ms, guarded by the map's own monitor.
   */
  private HashMap deletedIdMap;
  /**
   * The time of the oldest entry in deletedIdMap, or 0 when none is known.
   */
  private long oldestDeletedIdTime;

  /** Creates a connection object.
      The list of objects that can be cached is created and
      an event handler is registered to watch for changes to server side objects.
  */
  public BobConnection()
  {
    objTypeMap = new HashMap(16, 4f);
    objFactMap = new HashMap(16, 4f);

    // A capacity of 1024, which is also the trim threshold used in rememberDeletedObject.
    deletedIdMap = new HashMap(MAX_DELETED_ID_MAP_SIZE, 4f);

    registerBobClass(Project.BOB_CLASS, getProjectClass(), new ProjectFactory(this), MAX_DELETED_ID_MAP_SIZE);
    registerBobClass(Content.BOB_CLASS, getContentClass(), new ContentFactory(this), MAX_DELETED_ID_MAP_SIZE);
    registerBobClass(Task.BOB_CLASS,    getTaskClass(),    new TaskFactory(this), MAX_DELETED_ID_MAP_SIZE);
    registerBobClass("ur",              getURObjectClass(), new URObjectFactory(this), MAX_DELETED_ID_MAP_SIZE);

    // Singleton classes
    registerSingleton("/an/class",      getAuthnClass(),   new AuthnFactory(this));
    registerSingleton("/cf/class",      getConfigClass(),  new ConfigFactory(this));
    registerSingleton("/ci/class",      getCIType(),       new CIFactory(this));
    registerSingleton("/tk/class",      getTKType(),       new TKFactory(this));
    registerSingleton("/kr/class",      getKRType(),       new KRFactory(this));

    beHandler = new BobEventHandler();
  }

  /** Turns tracing on and off.
  @param trace Turns trace on or off.
  */
  public void enableTracing(boolean trace)
  {
    enableTracing(trace, null);
    return;
  }

  /** Turns tracing on and off.
  @param trace Turns trace on or off.
  @param filename The name of the file and a valid path to the file, to which trace and exception messages are sent.
  */
  public void enableTracing(boolean trace, String filename)
  {
    if (trace)
      appInfo.enableTracing(filename);
    else
      appInfo.disableTracing();
    return;
  }

  /** Connects to the server.
      @param host The name or IP address of the server
      @param port The port on the server
      @param cfg The security configuration
      @exception BobException Displays on errors from server
  */
  public void connect(String host, int port, SecurityConfig cfg)
      throws BobException
  {
    connect(host, port, cfg, ConnectionType.TCP);
  }

  /** Connects to the server.
      @param host The name or IP address of the server
      @param port The port on the server
      @exception BobException Displays on errors from server
      @param cfg The security configuration
      @param connectionType The kind of connection to use
  */
  public void connect(String host, int port, SecurityConfig cfg, ConnectionType connectionType)
      throws BobException
  {
    connect(host, port, cfg, connectionType, 15);
    return;
  }

  /** Connects to the server. 
      @param host The name or IP address of the server
      @param port The port on the server
      @param cfg The security configuration
      @param connectionType The kind of connection to use
      @param timeoutSeconds the timeout interval used while connecting
      @exception BobException Displays on errors from server
  */
  public void connect(String host, int port, SecurityConfig cfg, ConnectionType connectionType, int timeoutSeconds)
      throws BobException
  {
    BobClient newRequester = null;
    BobClient newInformer = null;
    int newInformerId = 0;
    // The caller's default timeout is saved so the finally block can restore it on the shared
    // default and on both new clients, even when the handshake fails.
    int saveTimeout = VgnClient.getDefaultTimeoutInterval();

    securityConfig = cfg;

    // Clear the cert list, keeping the old one to restore on failure.
    Vector oldCertList = cfg.getSocketFactory().getCertList().getCertificates();
    // The certificate list is emptied for the new handshake. The saved vector is put back only
    // when the engine version check below fails.
    cfg.getSocketFactory().getCertList().removeAll();

    // While the two clients are built, the default timeout is lowered. A timeoutSeconds below 15
    // is used as is; otherwise the timeout is capped at 15 seconds, but only when the saved
    // default is longer. For example, timeoutSeconds 30 with a default of 60 connects with 15, and
    // with a default of 10 it keeps 10.
    try {
      // Set the timeout for the temporary client objects that we're
      // going to create.
      if (timeoutSeconds < 15)
        VgnClient.setDefaultTimeoutInterval(timeoutSeconds);
      else if (saveTimeout > 15)
        VgnClient.setDefaultTimeoutInterval(15);

      if (connectionType.isHttp())
      {
        // Ensure that VgnHandle is created anew.
        VgnClient.clearHttpHandle();
      }

      // Two separate clients are used. The requester carries every request, and the informer is
      // handed to the InformerThread to receive notifications. Only the informer's setIdentity id
      // is kept, as informerId.
      newRequester = new BobClient(this, host, port, connectionType);
      newInformer  = new BobClient(this, host, port, connectionType);

      // give informer and requester a chance to connect
      // and then register the informer socket. If we fail and an exception is thrown,
      // clean up the mess after ourselves.
      try {
        newRequester.setIdentity(appInfo.appName, "Request");
        newInformerId = newInformer.setIdentity(appInfo.appName, "Notification");
      } catch (BobException ex) {
        securityConfig = null;
        throw ex;
      } catch (Exception ex) {
        securityConfig = null;
        // Any exception from the first requests other than a BobException is reported as
        // FIRST_REQUEST_FAILED, and its cause is not kept.
        throw new BobException(ErrorAttr.FIRST_REQUEST_FAILED, "First request to server failed.");
      }
    } finally {
        // Restore the original VgnClient and BobClient timeouts.
        VgnClient.setDefaultTimeoutInterval(saveTimeout);
  
        if (newRequester != null)
          newRequester.setTimeoutInterval(saveTimeout);

        if (newInformer != null)
      newInformer.setTimeoutInterval(saveTimeout);
    }

    try
    {
      // The version check runs before requester, informer or the caches are replaced, so a server
      // older than 5.6 leaves them as they were; securityConfig is cleared.
      getEngineVersion(newRequester);
    }
    catch (BobException ex)
    {
      cfg.getSocketFactory().getCertList().setCertificates(oldCertList);
      newRequester.dispose();
      newInformer.dispose();
      securityConfig = null;
      throw ex;
    }

    // if we didn't fail above, then update our session info
    // and set up the notification thread.
    boolean newConnection = true;

    // requester is swapped under the same monitor every request takes, so no request is sent
    // part-way through the switch.
    synchronized (this) {
      // Reconnecting to the same port and host keeps the caches, with the host compared
      // case-insensitively. Any other server, or the first connect, ends in invalidate() below.
      if ((requester != null) && (requester.port == newRequester.port) && (requester.host.equalsIgnoreCase(newRequester.host)))
        newConnection = false;

      requester = newRequester;
    }

    // vhsHost is reset so that getVhsClient looks up the VHS host and port again for this server.
    vhsHost = null;
    informer = newInformer;    // a fully created BobClient
    informerId = newInformerId;
    // This clears the flag that systemDown() sets, so a later outage is handled again.
    _systemIsDown = false;

    // Compute the difference between the server and client clocks
    // from a roundtrip request and its midpoint time.
    setClockSkew();

    // The previous InformerThread is halted on a separate HalterThread, so connect does not wait
    // for it to stop before the new one starts.
    if (infoThread != null)
      new HalterThread(this, infoThread).start();

    // informerId must already be set here, because initNotifications sends it in NOTIFY_SET_FOR.
    infoThread = new InformerThread(this, informer);
    infoThread.start();

    // Subscribe to notifications.  Create/delete messages for all objects
    // and a set notification for all summary attrs.

    initNotifications();
    if (newConnection)
      invalidate();

    // This fetches and caches the Config singleton right away; getConfig() returns null while not
    // connected.
    getConfig();
  }

  /**
   * Runs HaltableThread.halt() off the calling thread, so the caller never blocks while the old
   * informer thread stops.
   */
  private static class HalterThread extends Thread {
      private final BobConnection connection;
      HaltableThread haltee;
    
      public HalterThread(BobConnection connection, HaltableThread thread) {
        this.connection = connection;
        this.haltee = thread;
      }

      public void run() {
        haltee.halt();
      }
    }

  /** Disconnects from the server.
      All server connections are closed and caches content, projects, and tasks are cleared.
  */
  public void disconnect()
  {
    trace("closing connections");

    // The informer thread is told to halt first, asynchronously, before the clients it reads from
    // are disposed.
    if (infoThread != null) {
      new HalterThread(this, infoThread).start();
      infoThread = null;
    }

    // requester is cleared under the request monitor; isConnected() reads it under the same lock
    // and returns false from then on.
    synchronized (this) {
      if (requester != null)
      {
        requester.dispose();
        requester = null;
      }
    }

    if (informer != null) {
      informer.dispose();
      informer = null;
    }

    vhsHost = null;
    // Observers receive INVALIDATE from invalidate() first, then DISCONNECT. onDisconnect() runs
    // last and expects the notifications dictionary built by initNotifications.
    invalidate();
    notifyObservers(DISCONNECT);
    onDisconnect();
  }

  /** Clears all cached content, projects, and tasks. */
  public void invalidate()
  {
    // Dropping the root project and the singleton fields makes the lazy getters, such as
    // getRootProject and getConfig, fetch them again on next use.
    rootProj = null;
    rootProjOID = null;

    _cf = null;            // remove the system classes
    _an = null;
    _tk = null;
    _ci = null;
    _kr = null;

    // Each cache is cleared under its own lock, the same lock that findObject, registerInstance
    // and the cache scans use. The registered classes, factories and listeners are kept.
    for (Iterator iter = cacheMap.values().iterator(); iter.hasNext(); ) {

      Map cache = (Map) iter.next();

      synchronized (cache) {
        cache.clear();
      }
    }

    // Deleted ids are forgotten too, since they belong to the cache that was just dropped.
    synchronized (deletedIdMap) {
      deletedIdMap.clear();
    }

    notifyObservers(INVALIDATE); // and indicate to observers that the cache is stale
  }

//=========================================================
//=== Bob Object Public Methods
//=========================================================

  public void addClassListener(Class cls, ClassListener l) {

    trace("Adding "+l+" as a listener for class "+cls);

    ClassListenerList list = getListeners(cls);

    // Classes with no listener list of their own or on any superclass are ignored silently, and
    // the same listener is never added twice.
    if (list != null) {

      // Only add the listener if it has not already been added.
      // This prevents redundant listeners from being created.
      if (!list.contains(l)) {
        list.add(l);
      }
    }

  }

  /**
   * Add a class listener for the Content class.
   */
  public void addContentListener(ClassListener l) {
    addClassListener(getContentClass(), l);
  }

  /**
   * Add a class listener for the Project class.
   */
  public void addProjectListener(ClassListener l) {
    addClassListener(getProjectClass(), l);
  }

  /**
   * Add a class listener for the Task class.
   */
  public void addTaskListener(ClassListener l) {
    addClassListener(getTaskClass(), l);
  }

  /**
   * Add a class listener for the URObject class.
   */
  public void addURObjectListener(ClassListener l) {
    addClassListener(getURObjectClass(), l);
  }

  protected void appendAttrX(String oid, String attr, BobAttr val, int modcount)
        throws BobException
  {
    synchronized (this) { requester.appendAttrX(oid, attr, val, modcount); }
  }

  protected void blockNotifications(boolean block)
  {
    if (infoThread != null) infoThread.blockNotifications(block);
  }

  public DictAttr createObj(String type, DictAttr dict)
        throws BobException
  {
    synchronized (this) { return requester.createObj(type, dict); }
  }

//=========================================================
//=== Listing Methods
//=========================================================

  public void cancelListingFor(ListingObserver eye)
  {
     BobEvent.cancelRequest(this, eye);
     return;
  }

  public void createExpireTask(StringList oidList, boolean recurse, VDate when, Project proj)
        throws BobException
  {
     createTask("expire", oidList, recurse, when, proj);
  }

  public void createLaunchTask(StringList oidList, boolean recurse, VDate when, Project proj)
       throws BobException
  {
     createTask("launch", oidList, recurse, when, proj);
  }

  /**
   * Builds a one-off Task that runs the type command. For type "expire", recurse true and oids A
   * and B, the program is "expire -r A B", the name is "expire multiple", and the description
   * starts "Expire the following:".
   */
  private void createTask(String type, StringList oidList, boolean recurse, VDate when, Project proj)
       throws BobException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(type).append(' ');

    if (recurse)
      buf.append("-r ");

    Enumeration enumeration = oidList.elements();

    String oid;

    while (enumeration.hasMoreElements()) {
      oid = (String) enumeration.nextElement();
      buf.append(oid);

      if (enumeration.hasMoreElements())
        buf.append(' ');
    }

    String str = buf.toString();

    // create the description
    BobObject obj;
    StringBuffer desc = new StringBuffer();
    StringBuffer action = new StringBuffer();

    Task t = new Task(this);

    // A single oid names the task after its full program string.
    if (oidList.size() == 1) {
      t.setName(str);
    } else {
      t.setName(type + " multiple");
    }

    action.append(type);
    // Only the first letter is capitalized, so "launch" becomes "Launch".
    action.setCharAt(0, Character.toUpperCase(action.charAt(0)));

    if (oidList.size() != 1) {
      desc.append(action).append(" the following:\n\n");

      for (enumeration = oidList.elements(); enumeration.hasMoreElements(); ) {
        oid = (String) enumeration.nextElement();

        // Oids not in the cache are described by the oid itself, and cached projects are described
        // with proj's name.
        if ((obj = findObject(oid)) != null) {
          if (obj instanceof Project) {

            if (type.equals("expire"))
               desc.append("The \"unexpired");
            else
               desc.append("The \"Ready to ").append(action);

            desc.append("\" items in project \"").append(proj.getName());
            if (recurse)
              desc.append("\" and all its subprojects.");

          } else {

            desc.append(obj.getObjectType()).append(" \"").append(obj.getName()).append("\".\n");
          }
        } else {
          desc.append("item \"").append(oid).append("\".\n");
        }
      }
    } else {
      oid = oidList.stringAt(0);
      obj = findObject(oid);
      desc.append(action);

      if (obj != null) {
        if (obj instanceof Project) {

          if (type.equals("expire"))
            desc.append(" the \"unexpired");
          else
            desc.append(" the \"Ready To ").append(action);

          desc.append("\" items in project \"").append(proj.getName());
          if (recurse)
            desc.append("\" and all its subprojects.");
        } else {
          desc.append(" ").append(obj.getObjectType()).append(" \"").append(obj.getName()).append("\".");
        }
      } else {
        desc.append(" item \"").append(oid).append("\".");
      }
    }

    t.setProgram(str);
    t.setDescription(desc.toString());
    t.setProject(proj);
    t.setRecurring(false);
    t.setDueDate(when);
    t.realize();
  }

  public void deleteObj(BobObject obj)
       throws BobException
  {

    // The whole server delete runs while holding deletedIdMap, and this object's monitor is taken
    // inside it. An oid already remembered as deleted skips the server call but is still passed to
    // objectDeleted with the current session id.
    synchronized (deletedIdMap) {

      if (!deletedIdMap.containsKey(obj.getID())) {

        try {

          // Templates and external files are deleted through a VhsClient; all other objects go
          // through the requester.
          if ((obj instanceof Template) || (obj instanceof ExternalFile))
            getVhsClient().deleteObj(obj.getID());
          else {
            synchronized (this) {
              requester.deleteObj(obj.getID());
            }
          }

        } catch (BobException err) {

          // code 7: the object is already gone
          if (err.code != ErrorAttr.BOB_NOOBJ) {
            throw err;  // rethrow
          }
        }
      }
    }

    // forget about the object if they are watching
    objectDeleted(obj, getSessionId());
    return;
  }

  public void deleteObj(String oid)
       throws BobException
  {

    // A cached object goes through deleteObj(BobObject) so its cache entry, observers and
    // listeners are updated. An uncached oid is always sent to the requester and is only recorded
    // in deletedIdMap.
    BobObject obj = findObject(oid);

    if (obj != null) {
      deleteObj(obj);
      return;
    }

    try {

      synchronized (this) {
        requester.deleteObj(oid);
      }

      // Remembering the oid lets the notification handler ignore change notifications that arrive
      // for it afterwards.
      rememberDeletedObject(oid);

      return;

    } catch (BobException err) {

      // code 7: the object is already gone
      if (err.code != ErrorAttr.BOB_NOOBJ) {
        throw err;  // rethrow
      }
    }

    return;
  }

  public void deleteProjectTree(String oid)
       throws BobException
  {

    ListAttr request = new ListAttr();
    request.add(BobStrings.DELETE_PROJECT_TREE);
    request.add(oid);

    ListAttr reply = sendRequest(request);
    // Every reply read in this class holds its result from index 2 onward.
    BobAttr result = reply.elementAt(2);

    if (result instanceof ErrorAttr) {
      throw new BobException(BobStrings.DELETE_PROJECT_TREE + ": ", (ErrorAttr)result);
    }

    return;
  }

  public String docrootPathToOid(String path)
       throws BobException
  {

     ListAttr request = new ListAttr();
     request.add(BobStrings.DOCROOT_PATH_TO_OID);
     request.add(path);

     ListAttr reply = sendRequest(request);

     String oid = null;
     // A reply that is neither a string nor an error yields null.
     BobAttr attr = reply.elementAt(2);

     if (attr instanceof StringAttr) {
       oid = ((StringAttr)attr).getValue();
     } else if (attr instanceof ErrorAttr) {
       throw new BobException("bad reply", (ErrorAttr)attr);
     }

     return oid;
  }

  public void expire(String oid, boolean recurse, VDate when, Project proj)
       throws BobException
  {

       // A null when runs the expire immediately through the VHS client; any other date schedules
       // it as a Task in proj.
       if (when == null) {
            // do it now
           VhsClient vc = getVhsClient();
           vc.expire(oid, recurse);

        } else {

           StringList oidList = new StringList();
           oidList.add(oid);
           createExpireTask(oidList, recurse, when, proj);
       }

       return;
  }

  public synchronized Content findContent(String oid)
  {

    BobObject obj = null;

    // Tries the Template, ExternalFile and InternalFile caches in that order; each class resolves
    // to the cache of its nearest registered superclass.
    obj = findObject(getTemplateClass(),  oid);

    if (obj == null)
        obj = findObject(getExternalFileClass(),  oid);

    if (obj == null)
        obj = findObject(getInternalFileClass(),  oid);

    return (Content) obj;
  }

  public synchronized BobObject findObject(Class cls, String oid)
  {

    if (oid == null)
       return null;

    BobObject obj = null;

    // Returns null when no cache is registered for the class or any of its superclasses.
    Map cache = getSynchronizedCacheMap(cls);

    if (cache != null) {

      synchronized (cache) {
        obj = (BobObject) cache.get(oid);
      }
    }

    return obj;
  }

  public synchronized BobObject findObject(String oid)
  {

    if (oid == null)
       return null;

    // Oids whose type is not registered return null without touching any cache.
    Class cls = getObjectClass(oid);

    if (cls == null)
       return null;

    return findObject(cls, oid);
  }

  public synchronized Project findProject(String oid)
  {

    return (Project)findObject(getProjectClass(), oid);
  }

  public synchronized Project findProjectWithPath(String path)
          throws BobException {

    if (path == null)
       return null;

    Project proj = getRootProject();

    String name = proj.getName();

    // The root project's name is stripped from the front. The rest is split on '>', and each piece
    // must name a child of the project reached so far; the first missing child returns null.
    if (path.startsWith(name))
       path = path.substring(name.length());

    Project sub;

    String ps = String.valueOf('>');
    StringList l = new StringList(path, ps);

    for (Enumeration enumeration = l.elements(); enumeration.hasMoreElements();) {
          name = (String) enumeration.nextElement();

      if ((sub = proj.findProjectWithName(name)) == null)
         return null;

         proj = sub;
       }

    return proj;
  }

  public synchronized Task findTask(String oid)
  {

    return (Task)findObject(getTaskClass(), oid);
  }

  private void finishLogin()
  {
    // Cached access answers belong to the previous user, so they are flushed on every login.
    initAccess();                    // update any caches
  }

  public ListAttr getAllContentEntryTemplates() throws BobException {
    return listTemplatesOfType(BobStrings.ENTRY);
  }

  public ListAttr getAllPreviewTemplates() throws BobException {
    return listTemplatesOfType(BobStrings.ITEM);
  }

  protected BobAttr getAttr(String oid, String attr)
      throws BobException
  {
    BobAttr result;

    synchronized (this) {
      result = requester.getAttr(oid, attr);
    }

    return result;
  }

  protected DictAttr getAttrs(StringList oids, StringList attrs)
      throws BobException
  {
    DictAttr result;

    synchronized (this) {
      result = requester.getAttrs(oids, attrs);
    }

    return result;
  }

  protected DictAttr getAttrs(String oid, StringList attrs)
      throws BobException
  {
    DictAttr result;

    synchronized (this) {
      result = requester.getAttrs(oid, attrs);
    }

    return result;
  }

  protected DictAttr getAttrsAndSubscribe(String oid, StringList getList, StringList subList)
      throws BobException
  {
    DictAttr attrsAndSubscribe;

    synchronized (this) {
      attrsAndSubscribe = requester.getAttrsAndSubscribe(oid, getList, subList);
    }

    return attrsAndSubscribe;
  }

  public Authn getAuthn()
  {
    if (_an == null) {
      _an = isConnected() ? (Authn)getObject("/an/class") : null;
    }

    return _an;
  }

  public CI getCIClass()
  {
    if (_ci == null) {
      _ci = isConnected() ? (CI)getObject("/ci/class") : null;
    }

    return _ci;
  }

  /**
   * Returns the clock skew in milliseconds between the CMS server and the client.
   */
  public long getClockSkew()
  {

    return clockSkew;
  }

  public Config getConfig()
  {
    if (_cf == null) {
      _cf = isConnected() ? (Config)getObject("/cf/class") : null;
    }

    return _cf;
  }

  public ListAttr getConfigNodes(String node)
      throws BobException
  {
    ListAttr configNodes;

    synchronized (this) {
      configNodes = requester.getConfigNodes(node);
    }

    return configNodes;
  }

  public ListAttr getConfigVars(ListAttr vars, boolean lookup)
      throws BobException
  {
    ListAttr configVars;

    synchronized (this) {
      configVars = requester.getConfigVars(vars, lookup);
    }

    return configVars;
  }

  public ListAttr getConfigVarsNode(String node)
      throws BobException
  {
    ListAttr configVarsNode;

    synchronized (this) {
      configVarsNode = requester.getConfigVarsNode(node);
    }

    return configVarsNode;
  }

  public synchronized Content getContent(String oid)
  {
    return getContent(oid, null);
  }

  public synchronized Content getContent(String oid, DictAttr attrs)
  {

    if (oid == null)
      return null;

    Content cont = findContent(oid);

    // if the oid is meant for content, but it is not locally
    // cached, then we should get using general getObject method.
 
    if (cont == null && oid.startsWith(Content.OID_PREFIX))
        cont = (Content) getObject(oid);

    return cont;
  }

  public String getCreds()
  {
    return creds;
  }

  public void getCreds(String user, String pass)
       throws BobException
  {
    getCreds(user, pass, null);
  }

  private void getCreds(String user, String pass, String newPass)
        throws BobException
  {
    synchronized (this) {

       // Passwords are encoded before they reach login; a null password or new password is passed
       // on as null.
       if (pass != null)
           pass = PasswordEncoder.encode(pass);

       if (newPass != null)
           newPass = PasswordEncoder.encode(newPass);

       creds = requester.login(user, pass, newPass);
    }

    // now, also get the session ID associated with these creds
    ListAttr list = new ListAttr();
    // A second request maps the creds to a session id. A reply that is not an integer leaves
    // sessionId at 0, meaning unknown.
    list.add(BobStrings.AUTHN_GET_SESSION_ID);
    list.add(creds);

    list = sendRequest(list);
    BobAttr reply = list.elementAt(2);

    if (reply instanceof IntAttr) {
      sessionId = ((IntAttr)reply).getValue();
    } else {
      sessionId = 0;
    }
  }

  public VDate getCurrentTime()
      throws BobException
  {
    VDate currentTime;

    synchronized (this) {
      currentTime = requester.getCurrentTime();
    }

    return currentTime;
  }

  private void getEngineVersion(BobClient bc)
      throws BobException
  {
    try
    {
      ListAttr list = new ListAttr();
      list.add(BobStrings.VERSION);
      // The client's own version is sent with the request; the reply string holds the server
      // version.
      list.add(Version.version);

      synchronized (bc) {
        list = bc.sendRequest(list);
      }

      BobAttr reply = list.elementAt(2);

      if (reply instanceof ErrorAttr)
        throw new BobException("Engine Version:", (ErrorAttr)reply);

      if (reply instanceof StringAttr)
        peVerStr = ((StringAttr)reply).getValue();

      // The version string is split on dots and spaces, so "5.6" gives major 5 and minor 6. A
      // missing minor part leaves the previous value in peVerMinor.
      StringTokenizer tokens = new StringTokenizer(peVerStr, ". ");

      if (tokens.hasMoreTokens()) {
        peVerMajor = Integer.parseInt(tokens.nextToken());
      }

      if (tokens.hasMoreTokens()) {
        peVerMinor = Integer.parseInt(tokens.nextToken());
      }
    }
    catch (BobException ex) {

      // A server that answers VERSION with code -1 "Unknown Request" predates the request and is
      // reported as too old.
      if ((ex.code == -1) && ex.error.msg.equals("Unknown Request")) {

         peVerStr = null;
         peVerMajor = 0;
         peVerMinor = 0;

         throw new BobException(ErrorAttr.BOB_VERSION,
           "Content Management Server (CMS) version 5.6 or higher required.");
      } else {
         throw ex;
      }
    }

    // Version 5.6 or later is required: 4.9 and 5.5 are refused, while 5.6 and 6.0 pass.
    if (peVerMajor < 5) {

      throw new BobException(ErrorAttr.BOB_VERSION,
         "Cannot connect to Content Management Server (CMS) version \""+peVerStr+
         "\". Content Management Server (CMS) version 5.6 or higher required.");

    } else if ((peVerMajor == 5) && (peVerMinor < 6)) {

      throw new BobException(ErrorAttr.BOB_VERSION,
         "Cannot connect to Content Management Server (CMS) version \""+peVerStr+
         "\". Content Management Server (CMS) version 5.6 or higher required.");
    }

  }

  public ExternalFile getExternalFileWithPath(String path)
           throws BobException
  {

    // returns the external file with the exact path matching the
    // path specified.

    if ((path == null) || (path.length() == 0))
      return null;

    // first search in the local cache, via iterative looping

    Map ciCache = getSynchronizedCacheMap(getContentClass());

    synchronized (ciCache) {

      for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
        BobObject o = (BobObject)iter.next();

        if (o instanceof ExternalFile) {

          if (hasPath(o.getAttrs(), path)) {
             return (ExternalFile)o;
          }
        }
      }
    }

    // nothing yet, then ask the server
    ListAttr request = new ListAttr();
    request.add(BobStrings.FILE_PATH_TO_OID);
    request.add(path);

    ListAttr reply = sendRequest(request);

    BobAttr attr = reply.elementAt(2);

    // NilAttr means the server knows no file with this path.
    if (attr instanceof NilAttr) {
      return null;
    }

    String oid = null;

    if (attr instanceof StringAttr) {
      oid = ((StringAttr)attr).getValue();
    }

    // A reply that is not a string leaves oid null, and getContent(null) returns null.
    return (ExternalFile)(getContent(oid));
  }

  private BobObjectFactory getFactory(Class cls)
  {

    BobObjectFactory fact = null;

    // This walks up the superclass chain, so a subclass without its own registration uses the
    // nearest registered ancestor's factory.
    while ((fact == null) && (cls != null)) {
      fact = (BobObjectFactory) objFactMap.get(cls);

      if (fact == null)
        cls = cls.getSuperclass();
    }

    return fact;
  }

  public synchronized String getHost()
  {
    return requester.host;
  }

  public String getHostAndPort()
  {

    StringBuffer buf = new StringBuffer();

    synchronized (this) {
      buf.append(requester.host);

      // The default BOB port is left out, so port BOB_PORT gives "host" and any other gives
      // "host:port".
      if (requester.port != BobClient.BOB_PORT)
        buf.append(':').append(String.valueOf(requester.port));
    }

    return buf.toString();
  }

  public BobClient getInformer()
  {

    return informer;
  }

  public int getInformerId()
  {

    return informerId;
  }

  public KR getKRClass()
  {
    if (_kr == null) {
      _kr = isConnected() ? (KR)getObject("/kr/class") : null;
    }

    return _kr;
  }

  public String getLdLibraryPath()
         throws BobException {

    ListAttr request = new ListAttr();
    request.add(BobStrings.LD_LIBRARY_PATH);

    ListAttr reply = sendRequest(request);

    BobAttr attr = reply.elementAt(2);

    if (attr instanceof StringAttr) {
      return ((StringAttr)attr).getValue();
    }

    return null;  // unable to extract the library path
  }

  protected ClassListenerList getListeners(Class cls) {

    ClassListenerList list = null;

    // Listener lists are found the same way, from the nearest registered superclass.
    while ((list == null) && (cls != null)) {
      list = (ClassListenerList) listenerMap.get(cls);

      if (list == null) {
        cls = cls.getSuperclass();
      }
    }

    return list;
  }

  public String getMyVuid()
  {
    return vuid;
  }

  public DictAttr getNotifications()
  {
    return notifications;
  }

  public synchronized BobObject getObject(String oid) {

    return getObject(oid, null);
  }

  /**
   * Returns the cached object when there is one; otherwise the type's factory builds it from
   * attrs. Returns null when the oid's type or its factory is not registered.
   */
  public synchronized BobObject getObject(String oid, DictAttr attrs) {

    if (oid == null) {
      return null;
    }

    Class cls = getObjectClass(oid);

    if (cls == null) {
      return null;
    }

    BobObject obj = findObject(cls, oid);

    if (obj != null) {
      return obj;
    }

    BobObjectFactory fact = getFactory(cls);

    if (fact != null) {
      return fact.createObject(oid, attrs);
    }

    return obj;
  }

  public Class getObjectClass(String oid) {

    Class cls = null;
    String objType;

    // Oids ending in CLASS_SUFFIX are used whole as the type key. Other oids use the text between
    // the first character and the last '/', so "/ur/123" gives "ur". An oid without '/' is used
    // whole.
    if (oid.endsWith(BobStrings.CLASS_SUFFIX)) {
        objType = oid;
    } else {
        int index = oid.lastIndexOf('/');
        objType = (index >= 0) ? oid.substring(1, index) : oid;
    }

    cls = (Class) objTypeMap.get(objType);

    return cls;
  }

  /**
   * Returns this connection's actual port.
   */
  public synchronized int getPort()
  {
    return requester.port;
  }

  public synchronized Project getProject(String oid)
  {
    return getProject(oid, null);
  }

  public synchronized Project getProject(String oid, DictAttr attrs)
  {
    if (oid == null)
      return null;

    Project proj = findProject(oid);

    if (proj == null)
      proj = new Project(this, oid, attrs);

    return proj;
  }

  public Project getRootProject()
        throws BobException
  {
    // Fetched once from the ROOT_PROJECT attribute of "/pr/class"; while not connected and nothing
    // is cached, null is returned.
    if ((rootProj == null) && isConnected()) {

      BobAttr attr = getAttr("/pr/class", BobStrings.ROOT_PROJECT);
      rootProjOID = ((StringAttr)attr).getValue();

      rootProj = getProject(rootProjOID);
      return rootProj;
    }

    return rootProj;
  }

  public CMSSecurityConfig getSecurityConfig()
    throws BobException {

    ListAttr list = new ListAttr();
    list.add(BobStrings.GET_SECURITY);
    ListAttr reply = sendRequest(list);
    DictAttr security = (DictAttr)(reply.elementAt(2));

    list = new ListAttr();
    list.add(BobStrings.GET_AUTHMODE);
    reply = sendRequest(list);

    DictAttr authmode = (DictAttr)(reply.elementAt(2));
    return new CMSSecurityConfig(security, authmode);
  }

  /**
   * Returns this connection's session id, if known
   * Otherwise, returns zero
   */
  public int getSessionId()
  {
    return sessionId;
  }

  /**
   * Returns the socket factory of this connection's security configuration.
   */
  public  VgnSocketFactory getSocketFactory()
  {
    return securityConfig.getSocketFactory();
  }

  public DictAttr getSubscription()
  {
     return notifications;
  }

  public Map getSynchronizedCacheMap(Class cls) {

    WeakValueHashMap cache = null;
    Map syncMap = null;

    while ((cache == null) && (cls != null)) {
      cache = (WeakValueHashMap) cacheMap.get(cls);

      if (cache == null) {
        cls = cls.getSuperclass();
      }
    }

    if (cache != null) {
      syncMap = cache;  // its users lock the cache itself, as invalidate() does
    }

    return syncMap;
  }

  protected static Class getTaskClass() {
    return Task.class;
  }

  public TK getTKClass()
  {
    if (_tk == null) {
      _tk = isConnected() ? (TK)getObject("/tk/class") : null;
    }

    return _tk;
  }

  public synchronized Task getTask(String oid)
  {
    return getTask(oid, null);
  }

  public synchronized Task getTask(String oid, DictAttr attrs)
  {
    if (oid == null)
      return null;

    Task task = findTask(oid);

    if (task == null) {
      task = new Task(this, oid, attrs);
    }

    return task;
  }

  public SmartList getTaskList(TaskListFilter filter)
        throws BobException
  {

    // A disconnected connection returns null, while a filter that passes nothing returns an empty
    // list without asking the server.
    if (!isConnected()) {
      return null;
    }

    trace("Loading tasks using filter: " + filter);

    SmartList thisList = new SmartList();

    if (filter.passesNothing()) {
      return thisList;
    }

    StringList attrList = new StringList(Task.summaryAttrs());
    String attr = BobStrings.OID;

    // The OID is requested because each returned row is turned into a Task by its oid.
    if (!attrList.contains(attr)) {
      // we're going to need it
      attrList.add(attr);
    }

    ListAttr returns = attrList.toListAttr();
    ListAttr list = null;

    synchronized (this) {
      list = requester.listTasks(filter.toRequestAttr(this), returns);
    }

    trace("   found " + list.size() + " tasks");

    for (Enumeration enumeration = list.elements(); enumeration.hasMoreElements(); ) {
      DictAttr dict = (DictAttr) enumeration.nextElement();
      String oid = dict.getString(BobStrings.OID);
      Task t = getTask(oid, dict);
      t.summaryComplete();

      // Recurring tasks are left out of the list, though each row still creates or updates the
      // cached Task.
      if (! t.isRecurring()) {
        trace("   adding object: "+oid);

        thisList.add(t);
      }
    }

    return thisList;
  }

  public String getTemplateExt(int type)
  {

    try {
      if (templateTypes == null) {
        initTemplateTypes();
      }
    } catch (BobException e) {
      trace(e.getMessage());
      return "";
    }

    // Template types are numbered from 1, so type 1 reads templateTypes[0]. An empty string is
    // returned when the types cannot be loaded.
    return templateTypes[type - 1].getString("Extension");
  }

  private ListAttr getTemplateOIDs(String type)
        throws BobException
  {

    ListAttr attrList = new ListAttr();
    CI ci = getCIClass();

    if (ci == null)
      throw new BobException(ErrorAttr.BOB_IO,
            "Cannot communicate with CMS.");

    // The cache is trusted only when it holds as many templates as the server reports; otherwise
    // the server is asked, and its template list is read from index 1 of the reply.
    if (localTemplateCount() == ci.getTemplateCount()) {

      // Loop through the local cache and find all templates
      // with a matching subtype.

      Map ciCache = getSynchronizedCacheMap(getContentClass());

      synchronized (ciCache) {

        for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
          Object obj = iter.next();

          if (obj instanceof Template) {

            Template temp = (Template)obj;

            if ((temp.getSubtype()).equals(type)) {

              DictAttr dict = new DictAttr();
              dict.put(BobStrings.OID, temp.getID());
              attrList.add(dict);
            }
          }
        }

        // Cache hits return dictionaries holding only the OID, the same shape the server listing
        // returns when asked for OID alone.
        return attrList;
      }
    }

    ListAttr typeList = new ListAttr();
    typeList.add(type);

    DictAttr dict = new DictAttr();
    dict.put(BobStrings.SUBTYPE, typeList);

    ListAttr returns = new ListAttr();
    returns.add(BobStrings.OID);

    ListAttr list = null;

    synchronized (this) {
      list = requester.listTemplates(dict, null, returns);
    }

    attrList = list.listAt(1);
    return attrList;
  }

  public String getTemplateType(int type)
  {

    try {
      if (templateTypes == null) {
        initTemplateTypes();
      }
    } catch (BobException e) {
      trace(e.getMessage());
      return "";
    }

    return templateTypes[type - 1].getString(BobStrings.NAME);
  }

  public int getTemplateType(String typeStr)
  {

    try {
      if(templateTypes == null) {
        initTemplateTypes();
      }
    } catch(BobException e) {
      trace(e.getMessage());
      return 0;
    }

    // Names are matched case-insensitively. This returns the 1-based type number, or 0 when
    // nothing matches or the types cannot be loaded.
    for (int i = 0; i < templateTypes.length; i++) {
      if (typeStr.equalsIgnoreCase(templateTypes[i].getString(BobStrings.NAME))) {
        return i + 1;
      }
    }

    return 0;
  }

  public DictAttr[] getTemplateTypes()
  {

    try {
      if (templateTypes == null) {
        initTemplateTypes();
      }
    } catch (BobException e) {
      trace(e.getMessage());
      return new DictAttr[0];
    }

    // A new array is returned so callers cannot replace entries in templateTypes; the DictAttr
    // elements themselves are shared.
    DictAttr[] templateTypesCopy = new DictAttr[templateTypes.length];
    System.arraycopy(templateTypes, 0, templateTypesCopy, 0, templateTypes.length);

    return templateTypesCopy;
  }

  public Template getTemplateWithName(String name)
      throws BobException
  {

    if (( name == null) || (name.length() == 0))
      return null;

    // first search in the local cache, via iterative looping
    int tcount = 0;

    // tcount counts every cached template, so a miss can be trusted when it equals the server's
    // template count.
    Map ciCache = getSynchronizedCacheMap(getContentClass());

    synchronized (ciCache) {

      for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
        BobObject o = (BobObject)iter.next();

        if (o instanceof Template) {
           tcount++;

           if (hasName(o.getAttrs(), name)) {
              return (Template)o;
           }
        }
      }
    }

    // if the cache holds every template on the server, the name was not
    // found; otherwise look it up on the server

    if (tcount == getCIClass().getTemplateCount())
        return null;

    ListAttr request = new ListAttr();
    request.add(BobStrings.TMPL_NAME_TO_OID);
    request.add(name);

    ListAttr reply = sendRequest(request);
    BobAttr attr = reply.elementAt(2);

    if (attr instanceof NilAttr) {
      return null;
    }

    String oid = null;

    // A reply that is not a string falls back to listing every template's name and oid and
    // matching the name locally.
    if (attr instanceof StringAttr) {
      oid = ((StringAttr)attr).getValue();
    } else {
      DictAttr dict = new DictAttr();
      ListAttr returns = new ListAttr();
      returns.add(BobStrings.NAME);
      returns.add(BobStrings.OID);

      ListAttr list = null;

      synchronized (this) {
        list = requester.listTemplates(dict, null, returns);
      }

      list = list.listAt(1);

      if (list == null)
        return null;

      for (Enumeration enumeration = list.elements(); oid == null && enumeration.hasMoreElements(); ) {
        DictAttr d = (DictAttr) enumeration.nextElement();

        if (hasName(d, name)) {
          oid = d.getString(BobStrings.OID);
        }
      }
    }

    return (Template)(getContent(oid));
  }

  public Template getTemplateWithPath(String path)
           throws BobException {

    if ((path == null) || (path.length() == 0))
      return null;

    // first search in the local cache, via iterative looping
    int tcount = 0;

    Map ciCache = getSynchronizedCacheMap(getContentClass());

    synchronized (ciCache) {

      for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
        BobObject o = (BobObject)iter.next();

        if (o instanceof Template) {
           tcount++;

           if (hasPath(o.getAttrs(), path)) {
              return (Template)o;
           }
       }
     }
    }

    // if the cache holds every template on the server, the path was not
    // found; otherwise look it up on the server

    if (tcount == getCIClass().getTemplateCount())
        return null;

    ListAttr request = new ListAttr();
    request.add(BobStrings.TMPL_PATH_TO_OID);
    request.add(path);

    ListAttr reply = sendRequest(request);
    BobAttr attr = reply.elementAt(2);

    if (attr instanceof NilAttr) {
      return null;
    }

    String oid = null;

    // A reply that is not a string falls back to listing every template's paths and oid and
    // matching the path locally.
    if (attr instanceof StringAttr) {
      oid = ((StringAttr)attr).getValue();
    } else {
      DictAttr dict = new DictAttr();
      ListAttr returns = new ListAttr();
      returns.add(BobStrings.PATHS);
      returns.add(BobStrings.OID);

      ListAttr list = null;

      synchronized (this) {
        list = requester.listTemplates(dict, null, returns);
      }

      list = list.listAt(1);

      if (list == null)
        return null;

      for (Enumeration enumeration = list.elements(); oid == null && enumeration.hasMoreElements(); ) {
        DictAttr d = (DictAttr) enumeration.nextElement();

        if (hasPath(d, path)) {
          oid = d.getString(BobStrings.OID);
        }
      }
    }

    return (Template)(getContent(oid));
  }

  /**
   * Returns a Template with the given rowid.
   * @param id The RowId of the template to get
   */
  public Template getTemplateWithRowID(String id) throws BobException {

    if ((id == null) || (id.length() == 0))
      return null;

    Template thisTemplate;
    String thisTemplateId;
    int tcount = 0;

    // first search in the local cache, via iterative looping
    Map ciCache = getSynchronizedCacheMap(getContentClass());

    synchronized (ciCache) {

      for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
        BobObject o = (BobObject)iter.next();

        if (o instanceof Template) {

          tcount++;
          thisTemplate = (Template)  o;
          thisTemplateId = thisTemplate.getString(BobStrings.ROW_ID);

          if (id.equals(thisTemplateId)) {
            return  thisTemplate;
          }
        }
     }
    }

    // if the cache holds every template on the server, the row id was not
    // found; otherwise look it up on the server

    if (tcount == getCIClass().getTemplateCount())
        return null;

    ListAttr request = new ListAttr();
    request.add(BobStrings.TMPL_ROW_ID_TO_OID);
    request.add(id);

    ListAttr reply = sendRequest(request);
    BobAttr attr = reply.elementAt(2);

    if (attr instanceof NilAttr)
      return null;

    String oid = null;

    // A reply that is neither Nil nor a string leaves oid null, and getContent(null) returns null.
    if (attr instanceof StringAttr) {
      oid = ((StringAttr)attr).getValue();
    }

    return  (Template) getContent(oid);
  }

  public SmartList getTemplates(String type)
        throws BobException {

    SmartList list = new SmartList();

    if ((type == null) || (type.length() == 0))
       return list;

    ListAttr oids = getTemplateOIDs(type);

    for (int i = 0; i < oids.size(); i++) {
       DictAttr d = (DictAttr) oids.elementAt(i);
       String oid = d.getString(BobStrings.OID);
       Template t = (Template) getContent(oid);

       if (t != null)
          list.add(t);
    }

    return list;
  }

  public ListAttr getTemplatesWithNames(StringList nameList)
           throws BobException {

     ListAttr req = new ListAttr();
     // All names go in one request as a single list, and every reply element from index 2 onward
     // is returned in order.
     req.add(BobStrings.TMPL_NAME_TO_OID);

     Enumeration enumeration = nameList.elements();
     ListAttr list = new ListAttr();

     while (enumeration.hasMoreElements()) {
           list.add((String) enumeration.nextElement());
     }

     req.add(list);

     ListAttr reply = sendRequest(req);

     BobAttr result = reply.elementAt(2);

     if (result instanceof ErrorAttr) {
       throw new BobException("getTemplatesWithNames: ", (ErrorAttr)result);
     }

     ListAttr resultAttr = new ListAttr();

     for (int i = 2; i < reply.size(); i++) {

         result = reply.elementAt(i);
         resultAttr.add(result);
     }

     return resultAttr;
  }

  /**
   * Returns a VhsClient for this connection's host and the CMS VHS port.
   */
  public VhsClient getVhsClient()
           throws BobException {

    // Host and port are looked up once per connection, and vhsHost is reset by connect and
    // disconnect. If the PORT lookup fails, vhsPort keeps its previous value, which is 0 before
    // any success. A new VhsClient is built on every call.
    if ((vhsHost == null) && isConnected()) {

      synchronized (this) {
        vhsHost = requester.host;
      }

      // look up the VHS port in the configuration

      ListAttr request = new ListAttr();
      request.add("/cms/vhs/PORT");

      try {
        ListAttr vhs = getConfigVars(request, true);
        DictAttr varDict = (DictAttr)vhs.elementAt(0);
        vhsPort = Integer.parseInt(varDict.getString("VarValue"));

      } catch (BobException be) {
        trace("Could not find CMS VHS process port");
      }
    }

    return new VhsClient(this, vhsHost, vhsPort, ConnectionType.TCP);
  }

  public static boolean hasName(DictAttr dict, String name)
  {

    // NAME may hold one string or a list of strings; the match is exact and case-sensitive, and a
    // null name never matches.
    if (name == null)
      return false;

    BobAttr attr = dict.get(BobStrings.NAME);

    if (attr instanceof ListAttr) {
      for (Enumeration enumeration = ((ListAttr) attr).elements(); enumeration.hasMoreElements();) {
        StringAttr sa = (StringAttr) enumeration.nextElement();
        String val = sa.getValue();

        if (val.equals(name)) {
          return true;
        }
      }
    } else if (attr instanceof StringAttr) {
      String val = ((StringAttr) attr).getValue();

      if (val.equals(name)) {
        return true;
      }
    }

    return false;
  }

  public static boolean hasPath(DictAttr dict, String path)
  {

    // PATHS may hold one string or a list of strings; the match is exact and case-sensitive, and a
    // null path never matches.
    if (path == null)
      return false;

    BobAttr attr = dict.get(BobStrings.PATHS);

    if (attr instanceof ListAttr) {
      for (Enumeration enumeration = ((ListAttr) attr).elements(); enumeration.hasMoreElements();) {
        StringAttr sa = (StringAttr) enumeration.nextElement();
        String val = sa.getValue();

        if (val.equals(path)) {
          return true;
        }
      }
    } else if (attr instanceof StringAttr) {
      String val = ((StringAttr) attr).getValue();

      if (val.equals(path)) {
        return true;
      }
    }

    return false;
  }

  public void initAccess()
  {
    // first, flush the can-do access cache in the current user object
    Authn an = (Authn)findObject("/an/class");

    // Only objects already cached are flushed; nothing is fetched from the server.
    if (an != null) {
      an.initAccess();
    }

    // Next, we need to also tell each of the various cached projects
    // to also flush their caches.

    Map prCache = getSynchronizedCacheMap(getProjectClass());

    synchronized (prCache) {

      for (Iterator vals = prCache.values().iterator(); vals.hasNext(); ) {
        Project p = (Project) vals.next();
        p.initAccess();
      }
    }
  }

  public void initNotifications()
        throws BobException
  {
    // tell the server we wish to be notified of create/delete of
    // every registered non-singleton type, and of changes to the
    // summary attrs of every registered type.

    notifications = new DictAttr();
    ListAttr createArgs = new ListAttr();
    DictAttr changeArgs = new DictAttr();

    Class cls;
    Iterator iter = objTypeMap.keySet().iterator();

    while (iter.hasNext()) {

      String key = (String) iter.next();

      // Singleton keys get no create or delete subscription, but every registered type with a
      // factory subscribes to its summary attrs.
      if (!key.endsWith(BobStrings.CLASS_SUFFIX)) {
        // skip singleton classes
        createArgs.add(key);
      }

      cls = (Class) objTypeMap.get(key);

      BobObjectFactory fact = getFactory(cls);

      if (fact != null) {

        StringList slist = fact.getSummaryAttrs();

        if (key == BobStrings.CI) {
          slist.add(BobStrings.FILE_BITS_CHANGED);
        }

        if (slist != null) {
          changeArgs.put(key, slist.toListAttr());
        }
      }
    }

    notifications.put(BobStrings.CREATE, createArgs);
    // CREATE and DELETE share the same list object, so onDisconnect empties both through CREATE.
    notifications.put(BobStrings.DELETE, createArgs);
    notifications.put(BobStrings.SET,    changeArgs);

    ListAttr req = new ListAttr();
    req.add(BobStrings.NOTIFY_SET_FOR);
    // informerId routes the notifications to the informer client, not the requester.
    req.add(informerId);
    req.add(notifications);

    sendRequest(req);
    return;
  }

  private void initTemplateTypes()
        throws BobException
  {

    ListAttr list = new ListAttr();
    list.add(BobStrings.GET_TEMPLATE_TYPES);

    list = sendRequest(list);
    BobAttr reply = list.elementAt(2);

    if (reply instanceof ErrorAttr)
      throw new BobException("GetTemplateTypes: ", (ErrorAttr)reply);

    ListAttr typeList = (ListAttr)reply;
    int numTypes = typeList.size();
    templateTypes = new DictAttr[numTypes];

    // each type is stored at the index given by its TypeId
    for (Enumeration enumeration = typeList.elements(); enumeration.hasMoreElements(); ) {
      DictAttr dict = (DictAttr) enumeration.nextElement();
      // Each type is stored at TypeId - 1, so TypeIds must run from 1 to the number of types; for
      // example, TypeId 3 of 3 goes to index 2.
      int type = dict.getInt("TypeId").getValue();
      templateTypes[type - 1] = dict;
    }

    return;
  }

  /**
   * Returns whether the current user is a member of the Administrators group.
   * @return True if the current user is an administrator
   */

  public boolean isAdmin()
  {

    return isConnected() && getAuthn().isAdmin();
  }

  public synchronized boolean isConnected()
  {

    return (requester != null) && requester.isConnected();
  }

  /**
   * Returns true if this connection is currently connected to the server at
   * the given host and port.
   *
   * @param host The host to test for.
   * @param port The port to test for.
   * @return True if connected, false otherwise.
   */
  public synchronized boolean isConnectedTo(String host, int port)
  {

    // The host is compared case-sensitively here, unlike the reconnect test in connect.
    return isConnected() && requester.host.equals(host) &&
           requester.port == port;
  }

  /**
   * Returns true if the connection is encrypted (i.e., https or ssl )
   */
  public synchronized boolean isEncrypted()
  {
    return requester != null && requester.isEncrypted();
  }

  protected DictAttr labelObjVersion(String oid, DictAttr dict)
        throws BobException {

    DictAttr attr;

    synchronized (this) {
      attr = requester.labelObjVersion(oid, dict);
    }

    return attr;
  }

  public void launch(String oid, boolean recurse, VDate when, Project proj)
       throws BobException
  {

     // A null when launches immediately through the VHS client; any other date schedules it as a
     // Task in proj.
     if (when == null) {
            // do it now
        VhsClient vc = getVhsClient();
        vc.launch(oid, recurse);
     } else {
        StringList oidList = new StringList();
        oidList.add(oid);
        createLaunchTask(oidList, recurse, when, proj);
     }

     return;
  }

  public StringList listBrowserFeatures()
       throws BobException {

    ListAttr list = new ListAttr();
    list.add(BobStrings.LIST_BROWSER_FEATURES);

    list = sendRequest(list);
    BobAttr attr = list.elementAt(2);

    if (attr instanceof ErrorAttr)
       throw new BobException("ListBrowserFeatures: ", (ErrorAttr)attr);

    StringList flist = ((ListAttr) attr).toStringList();

    // sort the list of features
    flist.sort();

    return flist;
  }

  public ListAttr listProject(String oid, DictAttr filter, String sortKey, ListAttr ciAttrs, ListAttr tkAttrs)
            throws BobException
  {

    ListAttr attr;

    synchronized (this) {
      attr = requester.listProject(oid, filter, sortKey, ciAttrs, tkAttrs);
    }

    return attr;
  }

  /**
   * Does the work for the getAllPreviewTemplates and getAllContentEntryTemplates methods.
   * If the local cache holds as many templates as the server, returns the attributes
   * of the live templates of this type from the cache; otherwise asks the server.
   * @param type The type of template.
   */
  private ListAttr listTemplatesOfType(String type) throws BobException
  {

    ListAttr attrList = new ListAttr();
    // Only the ITEM and ENTRY types are matched in the cache, so any other type finds nothing
    // there. Only live templates are kept.
    boolean doItem = type.equals(BobStrings.ITEM);
    boolean doEntry = type.equals(BobStrings.ENTRY);
    CI ci = getCIClass();

    if (ci == null)
      throw new BobException(ErrorAttr.BOB_IO,
        "Cannot communicate with CMS: \n");

    if (localTemplateCount() == ci.getTemplateCount()) {

      // Loop through the local cache to find all templates.
      Map ciCache = getSynchronizedCacheMap(getContentClass());
      synchronized (ciCache) {
        for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
          Object obj = iter.next();
          if (obj instanceof Template) {
            Template temp = (Template)obj;
            if (((doItem && temp.isItem()) || (doEntry && temp.isEntry()))
                && temp.isLive())
              attrList.add(temp.getAttrs());
          }
        }
      }

      return attrList;
    }

    ListAttr typeList = new ListAttr();
    typeList.add(type);

    DictAttr dict = new DictAttr();
    dict.put(BobStrings.SUBTYPE, typeList);

    ListAttr returns = new ListAttr();
    // The server path returns NAME, STATE and PATHS, while the cache path returns each template's
    // full attributes.
    returns.add(BobStrings.NAME);
    returns.add(BobStrings.STATE);
    returns.add(BobStrings.PATHS);

    ListAttr list = null;

    synchronized (this) {
      list = requester.listTemplates(dict, null, returns);
    }

    attrList = list.listAt(1);
    return attrList;
  }

  /**
   * Returns a count of the number of templates in this connection's local cache.
   */
  private int localTemplateCount()
  {
    int count = 0;
    Map ciCache = getSynchronizedCacheMap(getContentClass());

    synchronized (ciCache) {
      for (Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
        if (iter.next() instanceof Template)
          count++;
      }
    }

    return count;
  }

  protected void lockX(String oid, int modcount, boolean force)
        throws BobException
  {

    synchronized (this) {
      requester.lockX(oid, modcount, force);
    }

    return;
  }

  public void login(String userCreds)
        throws BobException {

    creds = userCreds;

    ListAttr list = new ListAttr();
    // Two commands travel in one request: the creds check, whose result is at index 2, and the
    // VUID lookup, whose result is the last element.
    list.add(BobStrings.AUTHN_CREDS);
    list.add(creds);

    // get the VUID here
    list.add(BobStrings.AUTHN_GET_VUID_FROM_CREDS);
    list.add(creds);

    list = sendRequest(list);

    BobAttr reply = list.elementAt(2);

    if (reply instanceof ErrorAttr) {
      // Any error in the creds check is reported as API_BAD_CREDS with the server's message.
      throw new BobException(ErrorAttr.API_BAD_CREDS, ((ErrorAttr)reply).msg);
    }

    BobAttr vuidReply = list.elementAt(list.size() - 1);
    vuid = ((StringAttr)vuidReply).getValue();

    finishLogin();
    return;
  }

  public String login(String user, String pass)
        throws BobException
  {
    return login(user, pass, null);
  }

  public synchronized String login(String user, String pass, String newPass)
        throws BobException
  {

    getCreds(user, pass, newPass);
    // With a user-name login, the vuid is the user name as given.
    vuid = user;

    finishLogin();
    return creds;
  }

  public int numTemplateTypes()
  {

    try {
      if (templateTypes == null) {
        initTemplateTypes();
      }
    } catch (BobException e) {
      trace(e.getMessage());
      return 0;
    }

    return templateTypes.length;
  }

  public StringList objNameToOid(String type, String name)
         throws BobException {

    ListAttr request = new ListAttr();
    request.add(BobStrings.OBJ_NAME_TO_OID);
    request.add(type);
    request.add(name);

    ListAttr reply = sendRequest(request);

    BobAttr result = reply.elementAt(2);

    if (result instanceof ErrorAttr) {
      throw new BobException("bad reply", (ErrorAttr)result);
    }

    // NilAttr means no match and yields an empty list; otherwise every element from index 2 on
    // must be a string oid.
    if (result instanceof NilAttr) {
      return new StringList();
    }

    // get the oids

    StringList oids = new StringList();

    for (int i = 2; i < reply.size(); i++)  {
        result = reply.elementAt(i);

        if (!(result instanceof StringAttr))
          throw new BobException(-1, "Expected string from ObjNameToOid");

        oids.add(((StringAttr) result).getValue());
    }

    return oids;
  }

  public String objPathToOid(String type, String path)
         throws BobException {

     ListAttr request = new ListAttr();
     request.add(BobStrings.OBJ_PATH_TO_OID);
     request.add(type);
     request.add(path);

     ListAttr reply = sendRequest(request);

     String oid = null;
     BobAttr result = reply.elementAt(2);

     if (result instanceof ErrorAttr) {
       throw new BobException("bad reply", (ErrorAttr)result);
     }

     if ((result instanceof StringAttr)) {
       oid = ((StringAttr) result).getValue();
     } else {
       throw new BobException(-1, "Expected string from ObjPathToOid");
     }

     return oid;
  }

  public void objectChanged(BobObject obj, DictAttr changes, int session) {

    beHandler.objectChanged(obj, changes, session);
    return;
  }

  public void objectChanged(String oid, DictAttr changes, int session) {

    beHandler.objectChanged(oid, changes, session);
    return;
  }

  public void objectCreated(String oid, DictAttr attrs, int session) {

    beHandler.objectCreated(oid, attrs, session);
    return;
  }

  public void objectDeleted(BobObject obj, int session) {

    beHandler.objectDeleted(obj, session);
    return;
  }

  public void objectDeleted(String oid, int session) {

    beHandler.objectDeleted(oid, session);
    return;
  }

  /**
   * Returns true if the object is either in the cache,
   * or can be found on the server. This returns false if, for example,
   * the object has been deleted
   */
  public boolean objectExists(String oid)
  {

    // Answers from the cache first, then from the deleted-id record, and only then asks the
    // server.
    if (objectIsCached(oid))
        return true;

    synchronized (deletedIdMap) {

      if (deletedIdMap.containsKey(oid))
        return false;
    }

    // Ask the server for the oid attribute to see if the object exists.

    try {

      getAttr(oid, BobStrings.OID);
      return true;

    } catch (BobException err) {

      // code 7: the object has been deleted
      if (err.code != ErrorAttr.BOB_NOOBJ) {
        // Only BOB_NOOBJ counts as deleted; any other error is treated as the object existing.
        return true;
       } else {
        return false;
       }
     }

  }

  /**
   * Returns true if the object is in the cache, otherwise false.
   */
  public boolean objectIsCached(String oid) {

    return (findObject(oid) != null);
  }

  void oldNotifySet(String id, StringList keyList, boolean add)
       throws BobException
  {

    // Old style request
    DictAttr changeArgs = notifications.getDict(BobStrings.SET);

    if (add) {
      changeArgs.put(id, keyList.toListAttr());
    } else {
      changeArgs.remove(id);
    }

      // now re-do the original request
      ListAttr req = new ListAttr();
      req.add(BobStrings.NOTIFY_SET_FOR);
      req.add(informerId);
      req.add(notifications);

      BobAttr reply = sendRequest(req);

      if (reply instanceof ErrorAttr) {
          throw new BobException(req + ": ", (ErrorAttr)reply);
      }
  }

  /**
   * Clean up our data structures. This should only be called by disconnect()
   */
  public void onDisconnect()
  {
    BobEvent.onDisconnect();

    if(templateTypes != null) {
      for(int i = 0; i < templateTypes.length; i++) {
        DictAttr da = templateTypes[i];
        da.removeAll();
      }
      templateTypes = null;
    }

    Iterator iter = null;

    // Undoes initNotifications: the shared create/delete list is emptied and removed, each factory
    // gets onDisconnect, and every SET entry is cleared.
    ListAttr createArgs = notifications.getList(BobStrings.CREATE);

    if (createArgs != null) {
      iter = objTypeMap.keySet().iterator();

      while (iter.hasNext()) {
        String key = (String) iter.next();

        if (!key.endsWith(BobStrings.CLASS_SUFFIX)) {
          createArgs.remove(key);
        }
      }

      notifications.remove(BobStrings.DELETE);
      notifications.remove(BobStrings.CREATE);
    }

    DictAttr changeArgs = notifications.getDict(BobStrings.SET);

    if (changeArgs != null) {
      iter = objTypeMap.keySet().iterator();

      while (iter.hasNext()) {
        String key = (String) iter.next();

        // First, call the onDisconnect on the associated class
        Class cls = (Class) objTypeMap.get(key);
        BobObjectFactory fact = getFactory(cls);

        if (fact != null) {
          fact.onDisconnect();
        }

        // now continue with what we were doing

        ListAttr la = changeArgs.getList(key);
        while (la.size() > 0) {
          la.removeAt(0);
        }

        changeArgs.remove(key);
      }

      changeArgs.removeAll();
    }

    // now remove the set list
    notifications.remove(BobStrings.SET);
    notifications.removeAll();

    // And last, the deleted ids (the caches were emptied by invalidate(); the
    // registered types, factories, caches and listeners stay for the next connect).

    deletedIdMap.clear();
    return;
  }

  public boolean[] pathExists(StringList pathList) throws BobException {

    ListAttr list = new ListAttr();
    list.add(BobStrings.PATH_EXISTS);

    list.add(pathList);
    list = sendRequest(list);

    BobAttr attr = list.elementAt(2);

    if (attr instanceof ErrorAttr)
      throw new BobException("PathExists: ", (ErrorAttr)attr);

    // One boolean is returned per path, in order; three paths are read from reply elements 2, 3
    // and 4.
    int count = pathList.size();
    boolean vals[] = new boolean[count];

    for(int i = 0, j = 2; i < count; i++, j++) {
      attr = list.elementAt(j);
      vals[i] = attr.toBool();
    }

    return vals;
  }

  public boolean pathExists(String path) throws BobException {
    ListAttr list = new ListAttr();
    list.add(BobStrings.PATH_EXISTS);

    list.add(path);
    list = sendRequest(list);

    BobAttr attr = list.elementAt(2);

    if (attr instanceof ErrorAttr) {
      throw new BobException("PathExists: ", (ErrorAttr)attr);
    }

    return attr.toBool();
  }

  protected void persistentLockX(String oid, int modcount)
        throws BobException
  {

    synchronized (this) {
      requester.persistentLockX(oid, modcount);
    }
  }

  protected void persistentUnlockX(String oid, int modcount)
            throws BobException {

    synchronized (this) {
      requester.persistentUnlockX(oid, modcount);
    }

    return;
  }

  private static void print(String msg) {

    Pr.outn(msg);
  }

  public String recordIdToOid(String server, String database, String table, String recordId)
      throws BobException
  {
    ListAttr request = new ListAttr();
    request.add(BobStrings.RECORD_ID_TO_OID);
    request.add(server);
    request.add(database);
    request.add(table);
    request.add(recordId);

    ListAttr reply = sendRequest(request);
    String oid = null;

    BobAttr result = reply.elementAt(2);

    // if we get an error, assume it's because we don't know this oid
    if (result instanceof ErrorAttr)
       return null;
    else if (!(result instanceof StringAttr)) {
      // Any other reply kind is an error, while an error reply returns null.
      throw new BobException(-1, BobStrings.RECORD_ID_TO_OID + ": Unknown reply");
    } else {
      oid = ((StringAttr)result).getValue();
       return oid;
    }

  }

  /**
   * Registers a type of BobObject, together with the factory that creates
   * its objects, a cache and a listener list.
   * @param type The object type
   * @param cls The class to be associated with the given type
   * @param fact The ObjectFactory that creates objects of this type
   * @param count The initial capacity of the cache
   */
  public void registerBobClass(String type, Class cls,
                BobObjectFactory fact, int count)
  {
    // One registration fills four maps: type to class, class to factory, class to a weak-valued
    // cache of the given capacity, and class to a listener list. Registering a class again
    // replaces its cache and listener list, dropping their contents.
    objTypeMap.put(type, cls);
    objFactMap.put(cls, fact);
    cacheMap.put(cls, new WeakValueHashMap(count, 4f));
    listenerMap.put(cls, new ClassListenerList());
  }

  protected void registerInstance(BobObject obj) {

    if (obj.getID() == null) {
        return;
    }

    Class cls = obj.getClass();

    Map cache = getSynchronizedCacheMap(cls);

    if (cache != null) {

      synchronized (cache) {
        Object cached = cache.get(obj.getID());

        // The first registered instance for an id wins, so a later object with the same id is not
        // cached. Objects without an id are never cached.
        if (cached == null) {
            cache.put(obj.getID(), obj);
        }
      }
    }

    return;
  }

  public void registerSingleton(String oid, Class cls,
            BobObjectFactory fact) {

       // Singletons get a cache with an initial capacity of 1.
       registerBobClass(oid, cls, fact, 1);
       return;
  }

  /**
   * Stores objects that were deleted for awhile in order to detect
   * "stale" change notifications.
   */
  public void rememberDeletedObject(String oid)
  {

    synchronized (deletedIdMap) {

      if (!deletedIdMap.containsKey(oid)) {

        long curTime = System.currentTimeMillis();

        // Trimming only starts once more than 1024 ids are held and the oldest is over 15 minutes
        // old. While all entries are younger than that, the map keeps growing.
        if (deletedIdMap.size() > MAX_DELETED_ID_MAP_SIZE) {

          long oldestDiff = (curTime - oldestDeletedIdTime);

          if (oldestDiff > DELETED_ID_LIFETIME) {
            // Trim items older than DELETED_ID_LIFETIME (15 minutes)
            oldestDeletedIdTime = 0;
            Map syncMap = Collections.synchronizedMap(deletedIdMap);

            synchronized (syncMap) {

              for (Iterator iter = syncMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry ent = (Map.Entry) iter.next();
                long time = ((Long) ent.getValue()).longValue();

                long diff = curTime - time;

                if (diff > DELETED_ID_LIFETIME) {
                  iter.remove();

                } else if (oldestDeletedIdTime == 0 || time < oldestDeletedIdTime) {

                  // The oldest surviving time is recomputed during the sweep; 0 means none is
                  // known yet.
                  oldestDeletedIdTime = time;
                }
              }
            }
          }
        }

        deletedIdMap.put(oid, new Long(curTime));

        // The first id recorded after an empty or fully trimmed map sets the oldest time.
        if (oldestDeletedIdTime == 0) {
          oldestDeletedIdTime = curTime;
        }
      }
    }

    return;
  }

  protected void removeAttr(String oid, String attr)
        throws BobException
  {

    synchronized (this) {
      requester.removeAttr(oid, attr);
    }
  }

  public void removeClassListener(Class cls, ClassListener l) {

    trace("Removing "+l+" as a listener for class "+cls);

    ClassListenerList list = getListeners(cls);

    if (list != null) {
      list.remove(l);
    }

    return;
  }

  /**
   * Remove a class listener for the Content class.
   */
  public void removeContentListener(ClassListener l) {
    removeClassListener(getContentClass(), l);
  }

  /**
   * Remove a class listener for the Project class.
   */
  public void removeProjectListener(ClassListener l) {
    removeClassListener(getProjectClass(), l);
  }

  /**
   * Remove a class listener for the Task class.
   */
  public void removeTaskListener(ClassListener l) {
    removeClassListener(getTaskClass(), l);
  }

  /**
   * Remove a class listener for the URObject class.
   */
  public void removeURObjectListener(ClassListener l) {
    removeClassListener(getURObjectClass(), l);
  }

  public ListAttr sendRequest(ListAttr request)
        throws BobException
  {

    ListAttr attr;

    // Every call on requester in this class is made while holding this object's monitor, so
    // requests from different threads never interleave. Methods already synchronized on this can
    // call these wrappers because the lock is reentrant.
    synchronized (this) {
      attr = requester.sendRequest(request);
    }

    return attr;
  }

  public ListAttr sendRequestX(String oid, int modcount, BobAttr request)
        throws BobException
  {

    ListAttr attr;

    synchronized (this) {
      attr = requester.sendRequestX(oid, modcount, request);
    }

    return attr;
  }

  protected void setAttrX(String oid, String attr, BobAttr val, int modcount)
        throws BobException
  {

   setAttrX(oid, attr, val, modcount, false);
  }

  protected void setAttrX(String oid, String attr, BobAttr val, int modcount,
         boolean ignoreNegativeModCount)
        throws BobException
  {

    synchronized (this) {
      requester.setAttrX(oid, attr, val, modcount, ignoreNegativeModCount);
    }
  }

  protected void setAttrsX(String oid, DictAttr attrs, int modcount)
        throws BobException
  {

    synchronized (this) {
      requester.setAttrsX(oid, attrs, modcount);
    }
  }

  /** Calculates the clock skew so that it can be used to correct the
      displayed time values.
  */

  private void setClockSkew() throws BobException
  {

    long reqTime;
    long bobTime, ansTime;

    // The three timestamps are taken under the request monitor, so no other request can delay the
    // measured round trip.
    synchronized (this) {
      reqTime = System.currentTimeMillis();
      bobTime = requester.getCurrentTime().getTime();
      ansTime = System.currentTimeMillis();
    }

    // round milliseconds down to whole seconds
    reqTime = (reqTime / 1000) * 1000;
    ansTime = (ansTime / 1000) * 1000;

    // Skew is server time minus the midpoint of the round trip. A request at 10.2 s and an answer
    // at 12.7 s round down to 10 s and 12 s, giving a midpoint of 11 s; a server time of 11.5 s
    // then gives a skew of 500 ms.
    long midTime = reqTime + ((ansTime - reqTime) >> 1);
    clockSkew = bobTime - midTime;
  }

  /**
   * The app developers can use this method to register with the BOB server
   * (providing that BOB server supports the notify_add_for request).
   */
  public void setNotifications(String id, StringList keyList)
        throws BobException
  {

    // A null or empty keyList removes the subscription for id; otherwise the keys are added.
    boolean add = (keyList != null && keyList.size() > 0) ? true : false;

    // build the request
    ListAttr req = new ListAttr();

    if (add) {
        req.add(BobStrings.NOTIFY_ADD_FOR);
    } else {
        req.add(BobStrings.NOTIFY_REMOVE_FOR);
    }

    req.add(informerId);
    req.add(id);

    if (add) {
        req.add(keyList.toListAttr());
    }

    BobAttr reply = null;
    boolean badNoti;

    try {
       reply = sendRequest(req);
       badNoti = false;

    } catch (BobException err) {

       badNoti = true;

       ErrorAttr error = err.error;

       // Only code -1 "Unknown Request" means the server lacks the add or remove request; any
       // other failure is rethrown. The same answer may also come back as an error reply, handled
       // further down, and both cases fall back to oldNotifySet.
       if (error.code != -1 || !error.msg.equals("Unknown Request"))
           throw err; // rethrow
    }

    if (badNoti) {

       String msg = "Server does not support %{REQUEST} .";

       msg = StringUtil.replace(msg, "%{REQUEST}", req.stringAt(0));
       Pr.errn(msg);

       msg = "Please use a newer server or an older client";
       Pr.errn(msg);
       oldNotifySet(id, keyList, add);
       return;
    }

    if (reply instanceof ErrorAttr) {

       ErrorAttr error = (ErrorAttr) reply;

       if (error.code != -1 || !error.msg.equals("Unknown Request"))
           throw new BobException(req + ": ", (ErrorAttr)reply);

       String msg = "Server does not support "+req.stringAt(0);
       Pr.errn(msg);

       msg = "   Please use a newer server or an older client.";
       Pr.errn(msg);
       oldNotifySet(id, keyList, add);
       return;
    }

    return;
  }

  public void sweepCache()
  {
    // Collecting garbage first lets purgeRefs drop the entries whose objects were reclaimed.
    System.gc();

    for (Iterator iter = cacheMap.values().iterator(); iter.hasNext(); ) {
      WeakValueHashMap cache = (WeakValueHashMap) iter.next();
      synchronized (cache) {
        cache.purgeRefs();
      }
    }
  }

  void systemDown()
  {

    // Only the first call after a connect acts, because connect clears the flag.
    if (_systemIsDown) {
      return;      // already handled
    }

    trace("system went down");
    _systemIsDown = true;

    if (infoThread != null) {
      // When the informer thread itself reports the outage, disconnect() is posted to the Swing
      // event thread, since it halts infoThread and disposes the informer. This thread then sleeps
      // up to 100 seconds. From any other thread the disconnect runs directly.
      if (Thread.currentThread() == infoThread) {
        // disconnect on the Swing event thread
        SwingUtilities.invokeLater(new DisconnectHandler());

        try {
        // sleep a bit until the thread is disconnected
        Thread.sleep(100000);
        } catch (InterruptedException ex) { }
      } else {
        disconnect();

        notifyObservers(BobStrings.SHUTDOWN);
      }
    }
  }

  /**
   * Check if template name is being used
   * @param name The name of the new template
   * @exception BobException Displays on errors from server
   */
  public boolean templateNameInUse( String name )
        throws BobException
  {
    int tcount = 0;

    // Loop through the local cache to find a matching name.
    Map ciCache = getSynchronizedCacheMap(getContentClass());

    synchronized (ciCache) {
      for(Iterator iter = ciCache.values().iterator(); iter.hasNext(); ) {
        BobObject o = (BobObject)iter.next();
        if(o instanceof Template) {
          tcount++;
          if(name.equals(o.getName()))
          {
            return true;
          }
        }
      }
    }

    // Check to see if the cache contains all the
    // templates in the CMS already. If so, the name
    // was not found.

    if (tcount == getCIClass().getTemplateCount())
      return false;

    // Check the server.
    ListAttr request = new ListAttr();
    request.add(BobStrings.TMPL_NAME_EXISTS);
    request.add(name);

    // A StringAttr reply tells whether this template name exists;
    // otherwise fall back to listing the templates.

    ListAttr reply = sendRequest(request);
    BobAttr attr = reply.elementAt(2);

    // A string reply is read as a boolean. Any other reply falls back to listing every template
    // name and comparing it exactly.
    if (attr instanceof StringAttr) {
       return attr.toBool();
    }

    DictAttr dict = new DictAttr();
    ListAttr returns = new ListAttr();
    returns.add(BobStrings.NAME);

    ListAttr list = null;

    synchronized (this) {
      list = requester.listTemplates(dict, null, returns);
    }

    // loop through the list and look for the template
    // with matching name
    list = list.listAt(1);

    if (list == null)
      return false;

    for(Enumeration enumeration = list.elements(); enumeration.hasMoreElements(); ) {
      DictAttr d = (DictAttr) enumeration.nextElement();
      String tname = d.getString(BobStrings.NAME);

      if (name.equals(tname))
        return true;
    }

    return false;
  }

  /**
   * Sends a trace message to the machine's console.
   * @param msg A string message that will be traced
   */
  public void trace(String msg)
  {

    // The calling thread's hash code tags each trace line, alongside the session id.
    appInfo.trace(getSessionId(), Thread.currentThread().hashCode(), msg);
    return;
  }

  /**
   * Sends a trace message to the machine's console.
   * @param name A string message that will be traced
   * @param arg A message argument that will be traced
   */
  public void trace(String name, BobAttr arg)
  {

    appInfo.trace(getSessionId(), Thread.currentThread().hashCode(), name, arg);
    return;
  }

  protected void unlockX(String oid, int modcount)
       throws BobException
  {

    synchronized (this) {
      requester.unlockX(oid, modcount);
    }

    return;
  }

  protected void unregisterInstance(BobObject obj) {

    if (obj.getID() == null) {
        return;
    }

    Class cls = obj.getClass();

    Map cache = getSynchronizedCacheMap(cls);

    if (cache != null) {

      synchronized (cache) {
        cache.remove(obj.getID());
      }
    }

    return;
  }

  public boolean versionNameInUse(String vname)
       throws BobException
  {
    ListAttr list = new ListAttr();
    list.add(BobStrings.LABEL_EXISTS);
    list.add(vname);

    list = sendRequest(list);
    BobAttr attr = list.elementAt(2);

    if (attr instanceof ErrorAttr) {
         throw new BobException(BobStrings.LABEL_EXISTS + ": ", (ErrorAttr)attr);
    }

    return attr.toBool();
  }

  protected static Class getContentClass() {
    return Content.class;
  }

  protected static Class getProjectClass() {
    return Project.class;
  }

  protected static Class getAuthnClass() {
    return Authn.class;
  }

  protected static Class getURObjectClass() {
    return URObject.class;
  }

  protected static Class getConfigClass() {
    return Config.class;
  }

  protected static Class getCIType() {
    return CI.class;
  }

  protected static Class getTKType() {
    return TK.class;
  }

  protected static Class getKRType() {
    return KR.class;
  }

  protected static Class getTemplateClass() {
    return Template.class;
  }

  protected static Class getExternalFileClass() {
    return ExternalFile.class;
  }

  protected static Class getInternalFileClass() {
    return InternalFile.class;
  }

  private class DisconnectHandler implements Runnable {

    public void run() {

      // SHUTDOWN follows the INVALIDATE and DISCONNECT notices that disconnect() has already sent.
      BobConnection.this.disconnect();
      BobConnection.this.notifyObservers(BobStrings.SHUTDOWN);
    }
  }

  /**
    This object handles all the BobEvents that we receive.
  */

  private class BobEventHandler implements BobEventListener
  {

    /**
     * Returns whether we should even pay attention to the object.
     */
    protected boolean interestedInChange(String oid, DictAttr changes, int session) {

      // Returns false when the oid's type, or any listener list for it, is not registered.
      Class cls = getObjectClass(oid);

      if (cls != null) {

        ClassListenerList list = getListeners(cls);

        if (list != null) {
          return list.interestedInChange(oid, changes, session);
        }
      }

      return false;
    }

    protected ClassListenerList interestedInCreate(String oid, DictAttr attrs, int session) {

      Class cls = getObjectClass(oid);

      if (cls != null) {

        ClassListenerList list = getListeners(cls);

        if (list != null) {
          return list.interestedInCreate(oid, attrs, session);
        }
      }

      return null;
    }

    public void objectChanged(BobObject obj, DictAttr changes, int session) {

      // A notification whose MOD_COUNT is below the object's current count is older than what is
      // cached and is dropped; an equal count is still applied.
      if (changes.containsKey(BobStrings.MOD_COUNT)) {
        int newCount = changes.getInt(BobStrings.MOD_COUNT).getValue();

        if (obj.modCount(false) > newCount) {
          // a stale, late arriving notification
          trace("Got old notification for " + obj + " (" + obj.modCount(false) + " vs " + newCount + ")");
          return;
        }
      }

      // Listeners are told only when attrsChanged reports a change and the object is realized.
      boolean changed = obj.attrsChanged(changes, session);

      if (changed) {
        // notify any listeners

        if (obj.isRealized()) {

          Class cls = obj.getClass();

          ClassListenerList list = BobConnection.this.getListeners(cls);

          if (list != null) {
            list.objectChanged(obj, changes, session);
          }
        }

      } else
        trace("no significant changes");

    }

    /**
     * Handles changes to objects that aren't in the cache.
     * If listeners are interested, the object is fetched and reported as created.
     */
    public void objectChanged(String oid, DictAttr attrs, int session) {

      if (!isConnected()) {
        return;
      }

      trace("Object " + oid + " changed");
      BobObject obj = findObject(oid);

      if (obj != null) {
        objectChanged(obj, attrs, session);
        return;
      }

      // Changes for recently deleted oids are dropped before any listener is asked.
      synchronized (deletedIdMap) {

          if (deletedIdMap.containsKey(oid)) {
             trace("   Ignoring change for deleted object");
             return;
          }
      }

      trace("   Object is not cached");

      // not in the cache, only interested if other people are

      if (!interestedInChange(oid, attrs, session)) {
        trace("   Nobody cares");
        return;
      }

      try {
        StringList attrList = null;
        Class cls = getObjectClass(oid);

        if(cls != null) {
          BobObjectFactory fact = getFactory(cls);
          if(fact != null)
            attrList = fact.getSummaryAttrs();
        }
        synchronized(BobConnection.this) {
          // When summary attrs are known, only those are fetched and merged into attrs; otherwise
          // the whole object is fetched. The change is then reported as a create, so listeners see
          // the object for the first time.
          if(attrList == null)
            attrs = requester.getObj(oid);
          else
            attrs.add(requester.getAttrs(oid, attrList));
        }
        objectCreated(oid, attrs, session);
      } catch(BobException e) {
        // code 7: the object has been deleted
        if(e.code != ErrorAttr.BOB_NOOBJ)
          trace(e.getMessage());
      }
    }

    public void objectCreated(String oid, DictAttr attrs, int session) {

      if (!isConnected()) {
        return;
      }

      trace("Object " + oid + " created");
      // Even with no interested listener, the object is built and cached when it is already cached
      // or its PARENT_PROJECT is; otherwise the notification is dropped.
      ClassListenerList list = interestedInCreate(oid, attrs, session);

      if (list == null) {

        trace("   nobody above cares");
        BobObject obj = findObject(oid);

        if (obj == null) {
            // check whether it's a child of something we know about
            if (attrs == null || !attrs.containsKey(BobStrings.PARENT_PROJECT))
                return;

            String poid = attrs.getString(BobStrings.PARENT_PROJECT);

            if (findObject(poid) == null)
                return;
        }

        trace("   but we do anyway");
      }

      BobObject obj = getObject(oid, attrs);

      // A newly created project is added to its parent's project list.
      if (obj instanceof Project) {

        Project proj = (Project)obj;
        Project par = proj.getParent();

        if (par != null)
          par.addProject(proj);
      }

      // Listeners are notified only when one of them asked about the create.
      if (list != null && obj != null) {
        list.objectCreated(obj, attrs, session);
      }

      return;
    }

    public void objectDeleted(BobObject obj, int session) {

      trace(obj+" deleted");

      // remove it from the cache
      Class cls = obj.getClass();

      // Cache removal, the deleted flag and the DELETED notice to the object's own observers all
      // come before the class listeners, so the listeners find the object already gone from the
      // cache.
      Map cache = getSynchronizedCacheMap(cls);

      if (cache != null) {

        synchronized (cache) {
          cache.remove(obj.getID());
        }
      }

      obj.setDeleted(); // for any of the hangers on
      obj.notifyObservers(BobStrings.DELETED);

      if (obj instanceof Project) {
        Project p = (Project)obj;
        Project par = p.getParent();

        if (par != null) {
          trace("Removing from parent " + par + " with: " + par.prjList);
          par.removeProject(p);
        }
      }

      ClassListenerList list = BobConnection.this.getListeners(cls);

      if (list != null) {
        list.objectDeleted(obj, session);
      }

      return;
    }

    public void objectDeleted(String oid, int session) {

      if (!isConnected()) {
        return;
      }

      trace("Object " + oid + " deleted");
      BobObject obj = findObject(oid);

      if (obj != null) {
        objectDeleted(obj, session);
      } else {
        trace("   Object is not cached");

        // An uncached oid is remembered so later change notifications for it are ignored;
        // listeners still get the delete by oid.
        rememberDeletedObject(oid);

        Class cls = getObjectClass(oid);

        if (cls != null) {

          ClassListenerList list = getListeners(cls);

          if (list != null) {
            list.objectDeleted(oid, session);
          }
        }
      }

      return;
    }
  }
}
