// Stand-in for RSA JSAFE's JSAFE_InvalidParameterException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when a parameter such as the salt has a wrong size.
package com.rsa.jsafe;

public class JSAFE_InvalidParameterException extends Exception {
  public JSAFE_InvalidParameterException(String msg) {
    super(msg);
  }
}
