package com.garderen.common.client.util;

/**
 * <def>A checked exception thrown when Base64 decoding encounters an
 * error.
 */
public class Base64Exception extends Exception {

    public Base64Exception() {}

    public Base64Exception(String s) { super(s); }
}
