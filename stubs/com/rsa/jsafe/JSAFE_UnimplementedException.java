// Stand-in for RSA JSAFE's JSAFE_UnimplementedException (RSA's library can't be had);
// only what cfgdatautil.Cryptography uses. Thrown when an algorithm is asked for that is not implemented.
package com.rsa.jsafe;

public class JSAFE_UnimplementedException extends Exception {
  public JSAFE_UnimplementedException(String msg) {
    super(msg);
  }
}
