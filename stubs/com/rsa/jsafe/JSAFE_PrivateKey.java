// Stand-in for RSA JSAFE's JSAFE_PrivateKey (RSA's library can't be had): a private key read from
// its PKCS#8 encoding, handed on to java.security (RSA, EC or DSA); only what util.VPrivateKey and
// the com.rsa.ssl stand-in use.
package com.rsa.jsafe;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

public class JSAFE_PrivateKey {
  private static final String[] ALGORITHMS = { "RSA", "EC", "DSA" };

  private PrivateKey key;

  private JSAFE_PrivateKey(PrivateKey key) {
    this.key = key;
  }

  public static JSAFE_PrivateKey getInstance(byte[] keyBER, int offset, String device)
      throws JSAFE_InvalidKeyException {
    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Arrays.copyOfRange(keyBER, offset, keyBER.length));
    for (int i = 0; i < ALGORITHMS.length; i++) {
      try {
        return new JSAFE_PrivateKey(KeyFactory.getInstance(ALGORITHMS[i]).generatePrivate(spec));
      }
      catch (Exception e) {
        // not a key of this algorithm: try the next
      }
    }
    throw new JSAFE_InvalidKeyException("Not a PKCS#8 RSA, EC or DSA private key");
  }

  public PrivateKey getJavaKey() {
    return key;
  }
}
