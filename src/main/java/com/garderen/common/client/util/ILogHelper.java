/*
 * Exposes a log file name and an integer log level as settings.
 */
package com.garderen.common.client.util;

public interface ILogHelper 
{
    abstract String getLogFile();

    abstract int getLogLevel();
}
