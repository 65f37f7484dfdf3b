// Stand-in for RSA JSAFE's JSAFE_InputException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when the input cannot be processed (bad Base64 text, encrypted data of a wrong length).
package com.rsa.jsafe;

public class JSAFE_InputException extends Exception {
  public JSAFE_InputException(String msg) {
    super(msg);
  }
}
