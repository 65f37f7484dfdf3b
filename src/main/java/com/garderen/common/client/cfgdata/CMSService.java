package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * This class contains the configuration data for a CMS service and functions
 * to access that data.
 */

public class CMSService extends ConfigObject {
  private String name;
  protected CMS cms;

  private static final boolean debug = false;
  private static final String TED_ID = "ted";
  private static final String BOB_ID = "bob";
  private static final String VHS_ID = "vhs";
  private static final String MSD_ID = "msd";

  /**
   * The constructor.
   * 
   * @param dict parameter contains the latest values for a CMS service.
   * @param cs an <code>IConfigSpace</code> instance which contains the
   * server configuration information that was sent by the server.
   */

  public CMSService(DictAttr dict, IConfigSpace cs) {
    super(dict, cs);
  }

  /**
   * The getBobHost() method returns the host name where a BOB instance
   * is running.
   * 
   * @return the BOB host name.
   */

  private String getBobHost() {
    String host = "";
    String path;

    try {
      try {
          path = "/cms/bob/" + ConfigStrings.BOB_HOST;
          host = configSpace.getConfigVariableAsString(path);
      }
      catch (ConfigException e) {
          host = "";
      }
    }
    catch (Throwable t) {}

    return(host);
  }

  /**
   * The getBobPort() method returns the port number where a BOB instance
   * is running.
   * 
   * @return the BOB port number.
   */

  private String getBobPort() {
    String port = "";
    String path;

    try {
      try {
          path = "/cms/bob/" + ConfigStrings.BOB_PORT;
          port = configSpace.getConfigVariableAsString(path);
      }
      catch (ConfigException e) {
          port = "";
      }
    }
    catch (Throwable t) {}
    
    return(port);
  }

  /**
   * The getBobVersion() method returns the version of a BOB instance.
   * 
   * @return the BOB version.
   */

  private String getBobVersion() {
    String ver = "";
    String path;

    try {
      try {
          path = "/" + ConfigStrings.VERSION;
          ver = configSpace.getConfigVariableAsString(path);
      }
      catch (ConfigException e) {
          ver = "";
      }
    }
    catch (Throwable t) {}
    
    return(ver);
  }

  /**
   * The getHost() method returns the host name where a CMS service
   * instance is running.
   * 
   * @return the host name.
   */

  public String getHost() {
    return(getConfigString(configId + "/" + ConfigStrings.HOST));
  }

  /**
   * The getLabel() method returns a String which may be used by a user
   * interface to describe this configuration item.
   *
   * @return the descriptive label.  For this class always returns null.
   */

  public String getLabel() {
    return(null);
  }

  /**
   * The getName() method returns a String identifying this configuration
   * item.
   *
   * @return the name identifying this configuration item.
   */

  public String getName() {
    return(name);
  }

  /**
   * The getParent() method returns parent CMS configuration item.
   *
   * @return the parent CMS configuration item.
   */

  public CMS getParent() {
	  return(cms);
  }
  
  /**
   * The getPort() method returns the port number where a CMS instance
   * is running.
   * 
   * @return the port number.
   */

  public String getPort() {
    return(getConfigString(configId + "/" + ConfigStrings.PORT));
  }

  /**
   * The getService() method instantiates a CMSService and returns it as a
   * CMSService.  One of the following objects is instantiated:
   * <ul>
   *  <li><b>TED</b>
   *  <li><b>BOB</b>
   *  <li><b>VHS</b>
   *  <li><b>MSD</b>
   *  <li><b>CMSService</b>:  (service name could not be matched)
   * </ul>
   * @param cms the parent CMS configuration item.
   * @param cs an <code>IConfigSpace</code> instance which contains the
   * server configuration information that was sent by the server.
   * @param key the service name (ted, bob, vhs, etc.) to be matched in
   * the DictAttr object.
   * @param attr the DictAttr object containing the service's 
   * configuration data.
   * @exception ConfigException is thrown if the configuration data is
   * inadequate or invalid.
   */

  public static CMSService getService(CMS cms, 
        IConfigSpace cs, String key, DictAttr attr) 
            throws ConfigException {
    CMSService service = null;

    // instantiate the object/class based on the service's key string

    if (key.equalsIgnoreCase(TED_ID))
      service = new TED(attr, cs);
    else if (key.equalsIgnoreCase(BOB_ID))
      service = new BOB(attr, cs);
    else if (key.equalsIgnoreCase(VHS_ID))
      service = new VHS(attr, cs);
    else if (key.equalsIgnoreCase(MSD_ID))
      service = new MSD(attr, cs);
    else
      service = new CMSService(attr, cs);

    if (service != null)
      service.init(cms, key);

    return(service);
  }

  /**
   * The getVersion() method returns the version number of a CMS instance.
   * 
   * @return the version number.
   */

  public String getVersion() {
    return(getConfigString(configId + "/" + ConfigStrings.VERSION));
  }

  /**
   * The init() method is an internal call used when instantiating the
   * object.
   */

  protected void init(CMS parent, String key) {
    cms = parent;
    name = key;
  }
}
