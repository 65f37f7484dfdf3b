// Stand-in for RSA JSAFE's JSAFE_SecretKey (RSA's library can't be had): the password
// key of a JSAFE_SymmetricCipher, with only the members cfgdatautil.Cryptography calls.
package com.rsa.jsafe;

import java.util.Arrays;

public class JSAFE_SecretKey {
  byte[] password;

  JSAFE_SecretKey() {
  }

  // PKCS#5 takes the password as octets: the low 8 bits of each character
  public void setPassword(char[] pw, int off, int len) {
    clearSensitiveData();
    password = new byte[len];
    for (int i = 0; i < len; i++)
      password[i] = (byte) pw[off + i];
  }

  public void clearSensitiveData() {
    if (password != null)
      Arrays.fill(password, (byte) 0);
    password = null;
  }
}
