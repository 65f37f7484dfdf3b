package com.garderen.common.client.cfgdata;

/**
 * ComponentStatus subclasses the <code>ConfigResult</code> class and provides
 * methods to retrieve and set the status of a CO configuration item.
 */

public class ComponentStatus extends ConfigResult {
  private boolean _componentStatus;

  /**
   * The getComponentStatus() method returns a boolean which indicates
   * the status of the configuration item.
   * 
   * @return the settings of the component status flag.
   */
  
  public boolean getComponentStatus() {
	  return _componentStatus;
  }
  
  /**
   * The setComponentStatus() method sets the component status flag to
   * either true or false based on the state of the component.
   *
   * @param status the status of the configuration item.
   */
  
  public void setComponentStatus(boolean status) {
	  _componentStatus = status;
  }
}
