package com.garderen.common.client.cfgdata;

import com.garderen.common.client.util.DictAttr;

/**
 * This class contains the configuration data for a CTLD instance and 
 * functions to access that data.
 */

public class CTLD extends CDSDaemon {
  /**
   * The constructor.
   * 
   * @param dict represents the attributes of this object that will be
   * extracted from configuration data.
   * @param cs an <code>IConfigSpace</code> instance which contains the
   * server configuration information that was sent by the server.
   */

  public CTLD(DictAttr dict, IConfigSpace cs) {
    super(dict, cs);
  }

  /**
   * The getDocRoot() method returns the docroot used by the CTLD. 
   *
   * @return the CTLD docroot.
   */

  public String getDocRoot() {
    // Read under this daemon's own configId, so each CTLD has its own docroot.
    return(getConfigString(configId + "/" 
                + ConfigStrings.DOCROOT));
  }

  /**
   * The getLabel() method returns a String which may be used by a user
   * interface to describe this configuration item.
   *
   * @return the descriptive label.
   */

  public String getLabel() {
    return(ConfigStrings.PAGE_GENERATOR);
  }

  /**
   * The getWritesCachedPages() methods returns whether a CTLD should
   * write cached pages.
   *
   * @return "true" if pages should be written.
   */

  public String getWritesCachedPages() {
    return(getConfigString(configId + "/"
                + ConfigStrings.PG_WRITES_CACHED_PAGES));
  }

  /**
   * The init() method is an internal method used when instantiating the
   * object.
   *  
   * @param parent the parent CDSComponent configuration item.
   */

  protected void init(CDSComponent parent) {
    // The parent's extension path is set only after the base init has run, and it is set to this
    // daemon's configId.
    super.init(parent);

    // set the CTLD extension paths

    parent.setExtensionPath(configId);
  }

  /**
   * The writesCachedPages() methods returns whether a CTLD should write
   * cached pages.
   *
   * @return true if pages should be written.  Otherwise, false is
   * returned.
   */

  public boolean writesCachedPages() {
    // Only the exact lowercase string "true" counts; null, "TRUE" or any other value gives false.
    return("true".equals(getWritesCachedPages()));
  }
}
