package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.SmartList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class contains the configuration data for a CMS instance and functions
 * to access that data.
 */

public final class CMS extends ConfigObject {
  /**
   * The CDS, OMS, database and MCS lists stay null until the first add or set call, so their
   * getters can return null. serviceList is created in the constructor and has no setter, so it is
   * never null afterwards.
   */
  private SmartList serviceList;
  private Vector cdsList;
  private SmartList omsList;
  private SmartList dbDefList;
  private SmartList mcsList;
  private String myHost;
  private String dbPath;
  private RMS rms;

  private static final boolean debug = false;
  private static final boolean debug2 = false;
  
  /**
   * The constructor.
   * 
   * @param dict represents the attributes of this object that will be extracted
   * from configuration data.
   * @param cs an <code>IConfigSpace</code> instance which contains the
   * server configuration information that was sent by the server.
   * @exception ConfigException is thrown if the configuration data is
   * inadequate or invalid.
   */

  public CMS(DictAttr dict, IConfigSpace cs) throws ConfigException {
    super(dict, cs);

    configId = ConfigStrings.CMS_CONFIG_ID;
    serviceList = new SmartList();

    // With a null dict the service list stays empty. Each top-level key of dict names one service,
    // and its nested dictionary holds that service's attributes.
    if (dict != null) {
      Enumeration enumeration = dict.keys();

      while (enumeration.hasMoreElements()) {
        String key = (String) enumeration.nextElement();
        DictAttr attrs = dict.getDict(key);
        CMSService service = CMSService.getService(this, cs, key, attrs);

        serviceList.add(service);
      }
    }
    
    // A missing host variable is not treated as an error: myHost then stays null, and
    // getInstallation still builds its lookup key from that value.
    try {
      myHost = cs.getConfigVariableAsString(ConfigStrings.CMS_CONFIG_ID + "/" +
                        ConfigStrings.MYHOST);
    }
    catch(ConfigException e) { 
    }

    // No RMS is attached until setRMS is called.
    rms = null; 
  }

  /**
   * The addCDS() method is used to add a CDS configuration item to the
   * list of all CDS configuration items associated with this CMS
   * configuration item.
   *
   * @param cds the CDS configuration item to be added.
   */

  public void addCDS(CDS cds) {
    // Created on first use; until then getCDSList returns null.
    if (cdsList == null)
      cdsList = new Vector(1);

    cdsList.addElement(cds);
  }

  /**
   * The addDBDef() method is used to add a database schema configuration
   * item to the list of all database schema configuration items associated
   * with this CMS configuration item.
   *
   * @param dbDef the database schema configuration item to be added.
   */

  public void addDBDef(DBDef dbDef) {
    if (dbDefList == null)
      dbDefList = new SmartList(1);

    dbDefList.add(dbDef);
  }

  /**
   * The addMCS() method is used to add an MCS configuration item to the
   * CMS configuration item.
   *
   * @param mcs the MCS configuration item to be added.
   */

  public void addMCS(MCS mcs) {
    if (mcsList == null)
      mcsList = new SmartList();

    mcsList.add(mcs);
  }

  /**
   * The addOMS() method is used to add an OMS configuration item to the
   * CMS configuration item.
   *
   * @param oms the OMS configuration item to be added.
   */

  public void addOMS(OMS oms) {
    if (omsList == null)
      omsList = new SmartList();

    omsList.add(oms);
  }

  /**
   * The getCDSList() method returns the list of all CDS configuration
   * items associated with this CMS configuration item.
   *
   * @return the list of CDS configuration items.
   */

  public Vector getCDSList() {
    return(cdsList);
  }

  /**
   * The getCDSName() method returns the name of the CDS configuration
   * item associated with this CMS configuration item.  The CDS name is
   * retrieved using the configId passed as its parameter.
   *
   * @param configId a String which is used to identify the CDS
   * configuration item to be used to retrieve the name.
   * @return the CDS name
   */

  public String getCDSName(String configId) {
    // Returns the name of the first CDS whose id matches exactly. The result is an empty string,
    // never null, when there is no list or no match.
    if (cdsList == null)
      return("");

    Enumeration enumeration = cdsList.elements();

    while (enumeration.hasMoreElements()) {
      CDS cds = (CDS) enumeration.nextElement();

      if (cds.getConfigId().equals(configId))
        return(cds.getName());
    }

    return("");
  }

  /**
   * The getCDSNames method will return a SmartList object that contains
   * all the CDS names associated with the current CMS instance.
   * @return names of all CDS
   */

  public SmartList getCDSNames(){
    // Always returns a new list, empty when no CDS was added, in the order the CDS items were
    // added.
    SmartList nameList = new SmartList();
    if (cdsList == null)
      return(nameList);

    Enumeration enumeration = cdsList.elements();
    
    while (enumeration.hasMoreElements()){
      CDS cds = (CDS) enumeration.nextElement();
      nameList.add(cds.getName());
    }
    return(nameList);                                                          
  }//end getCDSNames

  /**
   * The getDbDefinitionName() method returns the name of the database
   * schema associated with this CMS configuration item.
   *
   * @return the database schema name.
   */

  public String getDbDefinitionName() {
    // Example: for "a/b/dbxMain" the last '/' is at 3, index is 7 and the result is "Main". The
    // path needs at least three characters after its last '/' or substring throws, and a path
    // without '/' just loses its first three characters.
    String result = getDbPathName();

    // skip the separator and the three characters following it
    int index = result.lastIndexOf('/') + 4;

    return(result.substring(index));
  }

  /**
   * The getDbPathName() method returns the path name of the database
   * schema associated with this CMS configuration item.
   *
   * @return the database schema path name.
   */

  public String getDbPathName() {
    String result = null;

    // The template path is used whenever isTemplateDB is true, and that includes the case where
    // either lookup failed.
    if (isTemplateDB())
      result = getTemplateDBPathName();
    else
      result = getSystemDBPathName();

    return(result);
  }

  /**
   * The getInstallation() method returns the install path associated
   * with this CMS configuration item.
   *
   * @return the install path.
   */

  public String getInstallation() {
    return(getConfigString(myHost + "/" + ConfigStrings.INSTALL_PATH));
  }

  /**
   * The getLabel() method returns a String which may be used by a user
   * interface to describe this configuration item.
   *
   * @return the descriptive label.
   */

  public String getLabel() {
    return(ConfigStrings.CONTENT_MANAGEMENT_SERVER);
  }

  /**
   * The getMCSList() method returns the list of MCS configuration items
   * associated with this CMS configuration item.
   *
   * @return the list of MCS configuration items.
   */

  public SmartList getMCSList() {
    return(mcsList);
  }

  /**
   * The getName() method returns a String identifying this configuration
   * item.
   *
   * @return the name identifying this configuration item.
   */

  public String getName() {
    return(ConfigStrings.CONTENT_MANAGEMENT_SERVER);
  }

  /**
   * The getOMSList() method returns the list of OMS configuration items
   * associated with this CMS configuration item.
   *
   * @return the list of OMS configuration items.
   */

  public SmartList getOMSList() {
    return(omsList);
  }

  public SmartList getOMSNames(){
    SmartList nameList = new SmartList();
    if (omsList == null)
      return(nameList);

    Enumeration enumeration = omsList.elements();
    
    while (enumeration.hasMoreElements()){
      OMS oms = (OMS) enumeration.nextElement();
      nameList.add(oms.getName());
    }
    return(nameList);                                                          
  }//end getOMSNames


  /**
   * The getRMS() method returns the RMS configuration item associated
   * with this CMS configuration item.
   *
   * @return the RMS configuration item.
   */

  public RMS getRMS() {
    return(rms);
  }

  /**
   * The getServiceList() method returns the list of service
   * configuration items associated with this CMS configuration item.
   *
   * @return the list of service configuration items.
   */

  public SmartList getServiceList() {
    return(serviceList);
  }

  /**
   * Returns null, after printing the stack trace, when the system database variable cannot be
   * read.
   */
  private String getSystemDBPathName() {
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString("/" + 
              ConfigStrings.SYSTEM_DB);
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }

    return(result);
  }

  private String getTemplateDBPathName() {
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString("/" + 
              ConfigStrings.TEMPLATE_SYSTEM_DB);
    }
    catch (ConfigException e) {
      e.printStackTrace();
      // no template database: the system one is used
      result = getSystemDBPathName();
    }

    return(result);
  }

  /**
   * The hasDevCDS() method determines if a CDS configuration item has
   * been set to development.
   * 
   * @return true if the item has been set to development.  Otherwise,
   * false is returned.
   */

  public boolean hasDevCDS() {
    // True as soon as one CDS is marked dev; false for a missing or empty list.
    if (cdsList == null)
      return(false);

    Enumeration enumeration = cdsList.elements();

    while (enumeration.hasMoreElements()) {
      CDS cds = (CDS) enumeration.nextElement();

      if (cds.isDev())
        return(true);
    }

    return(false);
  }

  /**
   * The hasLiveCDS() method determines if a CDS configuration item has
   * been set to production (live).
   * 
   * @return true if the item has been set to production.  Otherwise,
   * false is returned.
   */

  public boolean hasLiveCDS() {
    // Same scan as hasDevCDS, testing isLive instead.
    if (cdsList == null)
      return(false);

    Enumeration enumeration = cdsList.elements();

    while (enumeration.hasMoreElements()) {
      CDS cds = (CDS) enumeration.nextElement();

      if (cds.isLive())
        return(true);
    }

    return(false);
  }

  /**
   * The isTemplateDB() method determines if this is a template CMS
   * configuration item.
   * 
   * @return true if this is a template CMS configuration item. 
   * Otherwise, false is returned.
   */

  public boolean isTemplateDB() {
    // Defaults to true, so if either variable cannot be read the instance counts as a template.
    // The result is false only when both paths are read and are equal strings.
    boolean result = true;
    try {
      String systemDB = configSpace.getConfigVariableAsString("/" + ConfigStrings.SYSTEM_DB);
      String templateDB = configSpace.getConfigVariableAsString("/" + 
                    ConfigStrings.TEMPLATE_SYSTEM_DB);
      if (templateDB.equals(systemDB)) {
        result = false;
      }
    } catch(ConfigException e) { e.printStackTrace(); } 
    return(result);
  }

  /**
   * The setCDSList() method sets the list of CDS configuration items
   * associated with this CMS configuration item.
   *
   * @param list a Vector containing the CDS configuration items.
   */

  public void setCDSList(Vector list) {
    // The vector is stored as given, not copied. Every element must be a CDS, because the lookups
    // above cast each one.
    cdsList = list;
  }

  /**
   * The setDBDefList() method sets the list of database definition
   * configuration items associated with this CMS configuration item.
   *
   * @param list a SmartList containing database definition configuration
   * items.
   */

  public void setDBDefList(SmartList list) {
    dbDefList = list;
  }

  /**
   * The setDBPath() method sets the path to the database schema
   * associated with this CMS configuration item.
   *
   * @param path a String containing the path to the database schema.
   */

  public void setDBPath(String path) {
    dbPath = path;
  }

  /**
   * The setMCSList() method sets the list of MCS configuration items
   * associated with this CMS configuration item.
   *
   * @param list a SmartList containing MCS configuration items.
   */

  public void setMCSList(SmartList list) {
    mcsList = list;
  }

  /**
   * The setOMSList() method sets the list of OMS configuration items
   * associated with this CMS configuration item.
   *
   * @param list a SmartList containing OMS configuration items.
   */

  public void setOMSList(SmartList list) {
    omsList = list;
  }

  /**
   * The setRMS() method associates the RMS configuration item with this
   * CMS configuration item.
   *
   * @param rms the RMS configuration item.
   */

  public void setRMS(RMS rms) {
    this.rms = rms;
  }
}
