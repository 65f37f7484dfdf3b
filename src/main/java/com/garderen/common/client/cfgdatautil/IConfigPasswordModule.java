package com.garderen.common.client.cfgdatautil;

/**
 * The interface for modules that supply passwords for config data files.
 */
public interface IConfigPasswordModule {
    
    /**
     * Get the last error that occured in this class.
     * @return the last error as a string
     */
    String getLastError();
    
    /**
     * Get the password to access the specified file.
     * @param configFile  name of config data file
     * @param instancePath  path to the instance directory
     * @return the password
     */
    String getPassword(String configFile, String instancePath);
    
    /**
     * Report an invalid password for the specified file.
     * @param configFile  name of config data file
     * @param instancePath  path to the instance directory
     * @return the action to take
     */
    int invalidPassword(String configFile, String instancePath);
    
    /**
     * Set the password to access the specified file.
     * @param password  valid password
     * @param configFile  name of config data file
     * @param instancePath  path to the instance directory
     * @return one of the class action codes
     */
    int setPassword(String password, String configFile, String instancePath);
}
