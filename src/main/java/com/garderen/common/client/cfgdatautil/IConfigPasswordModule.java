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
     * @param keyValue  encryption key
     * @param filename  name of config data file
     * @return the password
     */
    String getPassword(String keyValue, String filename);
    
    /**
     * Report an invalid password for the specified file.
     * @param keyValue  encryption key
     * @param filename  name of config data file
     * @return the action to take
     */
    int invalidPassword(String keyValue, String filename);
    
    /**
     * Set the password to access the specified file.
     * @param keyValue  encryption key
     * @param filename  name of config data file
     * @param password  valid password
     * @return one of the class action codes
     */
    int setPassword(String keyValue, String filename, String password);
}
