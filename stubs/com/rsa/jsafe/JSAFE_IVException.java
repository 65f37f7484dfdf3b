// Stand-in for RSA JSAFE's JSAFE_IVException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when the cipher cannot be set up with the initialization vector derived from the password.
package com.rsa.jsafe;

public class JSAFE_IVException extends Exception {
  public JSAFE_IVException(String msg) {
    super(msg);
  }
}
