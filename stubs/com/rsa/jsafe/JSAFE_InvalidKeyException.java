// Stand-in for RSA JSAFE's JSAFE_InvalidKeyException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when a key is missing or unusable.
package com.rsa.jsafe;

public class JSAFE_InvalidKeyException extends Exception {
  public JSAFE_InvalidKeyException(String msg) {
    super(msg);
  }
}
