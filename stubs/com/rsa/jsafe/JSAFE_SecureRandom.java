// Stand-in for RSA JSAFE's JSAFE_SecureRandom (RSA's library can't be had): the "SHA1Random"
// generator cfgdatautil.Cryptography uses, handed on to the JDK's java.security.SecureRandom.
package com.rsa.jsafe;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class JSAFE_SecureRandom extends SecureRandom {

  private JSAFE_SecureRandom() {
  }

  public static JSAFE_SecureRandom getInstance(String algorithm, String device)
      throws NoSuchAlgorithmException {
    if (!algorithm.equals("SHA1Random"))
      throw new NoSuchAlgorithmException("Unimplemented random generator: " + algorithm);
    return new JSAFE_SecureRandom();
  }

  public void generateRandomBytes(byte[] out, int off, int len) {
    byte[] r = new byte[len];
    nextBytes(r);
    System.arraycopy(r, 0, out, off, len);
    Arrays.fill(r, (byte) 0);
  }

  // The JDK generator keeps its state to itself: nothing held here to wipe.
  public void clearSensitiveData() {
  }
}
