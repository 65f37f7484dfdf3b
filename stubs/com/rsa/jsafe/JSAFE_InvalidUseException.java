// Stand-in for RSA JSAFE's JSAFE_InvalidUseException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when an object is used out of order (not initialized, output buffer too small).
package com.rsa.jsafe;

public class JSAFE_InvalidUseException extends Exception {
  public JSAFE_InvalidUseException(String msg) {
    super(msg);
  }
}
