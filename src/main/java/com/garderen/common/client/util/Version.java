/*
 * Prints the version and timestamp fields, joined by a colon, to standard output.
 */
package com.garderen.common.client.util;

public class  Version
{
	// YYMMDD-HHmm
	static public String version = "6.0";
	static public String timestamp = "010916-0423";
    
    public static void main(String argv[]) {
        System.out.println(version+":"+timestamp);
    }
}
