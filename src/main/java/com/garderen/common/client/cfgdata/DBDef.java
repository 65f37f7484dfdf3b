package com.garderen.common.client.cfgdata;

/**
 * This class contains the configuration definition data for a particular
 * CMS instance and functions to access that data.  There is a single
 * DBDef configuration item for each CMS instance defined in a particular
 * configuration file.  There is an additional DBDef object for the default
 * (template) database defined for each application.
 */

public class DBDef extends ConfigObject {
  private CMS cms;
  private String name;
  private String dbPath;
  private IConfigSpace configSpace;
  
  /**
   * True if dumping errors.
   */
  private static final boolean debug = false;
	
  /**
   * The constructor.
   *
   * @param parent the parent object.
   * @param title contains the name of the DBDef configuration item.
   * @param cs an <code>IConfigSpace</code> instance which contains the
   * server configuration information that was sent by the server.
   */

  public DBDef(CMS parent, String title, IConfigSpace cs)  {
    // There is no attribute dictionary; every value is read through cs, using the title as the
    // path.
    super(null, cs);
    cms = parent;
    configSpace = cs;

    // skip the separator and the three characters following it
    int index = title.lastIndexOf("/") + 4;
    
    // Example: title "a/b/dbxMain" gives name "Main", while dbPath keeps the full title. The title
    // needs at least three characters after its last '/' or substring throws, and a title without
    // '/' just loses its first three characters.
    name = title.substring(index);
    dbPath = title;
  }

  /**
   * The getDbDefinitionName() method returns the name of a database
   * definition.
   *
   * @return the name of a database definition.
   */

  public String getDbDefinitionName() {
    return(name);
  }

  /**
   * The getDbName() method returns the name of a database instance. 
   *
   * @return the name of a database instance.
   */

  public String getDbName() {
    // Each database getter reads dbPath + "/" + key. When the variable cannot be read, it prints
    // the stack trace and returns null.
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString(dbPath + "/" + 
                ConfigStrings.DB_DATABASE);
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }

    return(result);
  }

  /**
   * The getDbPath() method returns the path to a database instance. 
   *
   * @return the path to a database instance.
   */

  public String getDbPath() {
    return(dbPath);
  }

  /**
   * The getDbSID() method returns the name of a database SID.
   *
   * @return the name of a database SID.
   */

  public String getDbSID() {
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString(dbPath + "/" + 
                ConfigStrings.DB_SID);
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }

    return(result);
  }

  /**
   * The getDbServer() method returns the name of the database server.
   *
   * @return the name of the database server.
   */

  public String getDbServer() {
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString(dbPath + "/" + 
                ConfigStrings.DB_SERVER_NAME);
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }

    return(result);
  }

  /**
   * The getDbType() method returns the type of database.
   *
   * @return the name of the type of database.
   */

  public String getDbType() {
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString(dbPath + "/" + 
                    ConfigStrings.DB_TYPE);
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }

    return(result);
  }

  /**
   * The getDbUser() method returns the name of the database user.
   *
   * @return the name of the database user.
   */

  public String getDbUser() {
    String result = null;

    try {
      result = configSpace.getConfigVariableAsString(dbPath + "/" + 
                    ConfigStrings.DB_USERNAME);
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }

    return(result);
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
	 * The getParent() method returns the parent CMS object
	 */
	
  public CMS getParent() {
		return(cms);
  }
	
  /**
   * The isTemplateDB() method returns whether the database is a
   * template (default) database or a "real world" database.
   *
   * @return true if the database is a template (default) database.  
   * Otherwise, a value of false is returned.
   */

  public boolean isTemplateDB() {
    // Unlike CMS.isTemplateDB, a failed lookup here yields false. The match is an exact string
    // comparison of the template path with the full title.
    boolean isTemp = false;
		
    try {
      String tempDB = configSpace.getConfigVariableAsString(
                    "/" + ConfigStrings.TEMPLATE_SYSTEM_DB);
      				
      if(tempDB.equals(getDbPath()))
        isTemp = true;
      else 
        isTemp = false;
    }
    catch (ConfigException e) {
      e.printStackTrace();
    }
    
    return(isTemp);
  }
}
