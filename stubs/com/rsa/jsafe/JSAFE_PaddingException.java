// Stand-in for RSA JSAFE's JSAFE_PaddingException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when the padding of decrypted data is wrong (usually a wrong password).
package com.rsa.jsafe;

public class JSAFE_PaddingException extends Exception {
  public JSAFE_PaddingException(String msg) {
    super(msg);
  }
}
