package com.garderen.common.client.cfgdata;

/**
 * The names used to find configuration data: the keys of the dictionaries
 * that describe the components, the names of the configuration variables
 * and nodes, and the labels a user interface shows for each component.
 */

public class ConfigStrings {
  // dictionary keys
  /** Key of the dictionary entry that holds a component's config id. */
  public static final String CONFIG_ID_ATTR = "ConfigId";
  /** Key that says whether a component runs on this host: "yes" or "". */
  public static final String LOCAL = "Local";
  /** Key of an MCS's list of plugins. */
  public static final String PLUGINS = "Plugins";

  // config ids and nodes
  public static final String CMS_CONFIG_ID = "/cms";
  public static final String ANALYSIS = "ANALYSIS";
  public static final String REPORTING = "REPORTING";
  // appended to an MCS's config id as they are
  public static final String MCS_DEV_CDS = "/DEV_CDS";
  public static final String MCS_LIVE_CDS = "/LIVE_CDS";

  // variables
  public static final String BOB_HOST = "BOB_HOST";
  public static final String BOB_PORT = "BOB_PORT";
  public static final String CONFIG_ID = "CONFIG_ID";
  public static final String DB_DATABASE = "DB_DATABASE";
  public static final String DB_SERVER_NAME = "DB_SERVER_NAME";
  public static final String DB_SID = "DB_SID";
  public static final String DB_TYPE = "DB_TYPE";
  public static final String DB_USERNAME = "DB_USERNAME";
  public static final String DOCROOT = "DOCROOT";
  public static final String HOST = "HOST";
  public static final String HTTPD_CFG_TYPE = "HTTPD_CFG_TYPE";
  public static final String HTTPD_INSTANCE_NAME = "HTTPD_INSTANCE_NAME";
  public static final String INSTALL_PATH = "INSTALL_PATH";
  public static final String MCS_HOST = "MCS_HOST";
  public static final String MCS_PORT = "MCS_PORT";
  // appended to an MSD's config id as they are
  public static final String MSD_HOST = "/MSD_HOST";
  public static final String MSD_PORT = "/MSD_PORT";
  public static final String MYHOST = "MYHOST";
  public static final String NAME = "NAME";
  public static final String PG_WRITES_CACHED_PAGES = "PG_WRITES_CACHED_PAGES";
  public static final String PORT = "PORT";
  public static final String PROTOCOL = "PROTOCOL";
  public static final String SYSTEM_DB = "SYSTEM_DB";
  public static final String TED_WORKING_DIR = "TED_WORKING_DIR";
  public static final String TEMPLATE_SYSTEM_DB = "TEMPLATE_SYSTEM_DB";
  public static final String VERSION = "VERSION";
  public static final String VHS_PROTO_DOCROOT = "VHS_PROTO_DOCROOT";
  public static final String VISITOR_DB = "VISITOR_DB";

  // labels
  public static final String CONTENT_MANAGEMENT_SERVER = "Content Management Server";
  public static final String MULTI_CHANNEL_DAEMON = "Multi Channel Daemon";
  public static final String MULTI_CHANNEL_PLUGIN = "Multi Channel Plugin";
  public static final String MULTI_CHANNEL_SERVER = "Multi Channel Server";
  public static final String OBSERVATION_MANAGER = "Observation Manager";
  public static final String OBSERVATION_MANAGER_SERVER = "Observation Manager Server";
  public static final String PAGE_GENERATOR = "Page Generator";
  public static final String PLACEMENT_MANAGER = "Placement Manager";
  public static final String REQUEST_SERVICE = "Request Service";
  public static final String ROUTER = "Router";
  public static final String TEMPLATE_MANAGER = "Template Manager";
  public static final String TIMED_EVENT_SERVICE = "Timed Event Service";
  public static final String WATCHDOG = "Watchdog";
}
