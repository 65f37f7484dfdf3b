// Stand-in for RSA JSAFE's JSAFE_SymmetricCipher (RSA's library can't be had): only the
// "PBE/SHA1/DES/CBC/PKCS5PBE-<iterations>-<salt bits>" cipher cfgdatautil.Cryptography uses,
// i.e. PKCS#5 v1.5 PBES1 with SHA-1 and DES-CBC, handed on to java.security / javax.crypto.
package com.rsa.jsafe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JSAFE_SymmetricCipher {
  private static final String PBE_PREFIX = "PBE/SHA1/DES/CBC/PKCS5PBE-";

  private int iterations;
  private int saltLength;
  private byte[] salt;
  private Cipher cipher;
  private int mode;

  private JSAFE_SymmetricCipher(int iterations, int saltLength) {
    this.iterations = iterations;
    this.saltLength = saltLength;
  }

  /**
   * The device argument is ignored, and any transformation other than this PBE form throws
   * JSAFE_UnimplementedException, whereas JSAFE also offers other ciphers such as DES or AES
   * without a password. The form is also refused when the iteration count is not positive or the
   * salt size is not a positive whole number of bytes, for example a salt size of 60 bits.
   */
  public static JSAFE_SymmetricCipher getInstance(String transformation, String device)
      throws JSAFE_UnimplementedException {
    int dash = transformation.lastIndexOf('-');
    if (transformation.startsWith(PBE_PREFIX) && dash > PBE_PREFIX.length()) {
      try {
        int iterations = Integer.parseInt(transformation.substring(PBE_PREFIX.length(), dash));
        int saltBits = Integer.parseInt(transformation.substring(dash + 1));
        if (iterations > 0 && saltBits > 0 && saltBits % 8 == 0)
          return new JSAFE_SymmetricCipher(iterations, saltBits / 8);
      }
      catch (NumberFormatException e) {
      }
    }
    throw new JSAFE_UnimplementedException("Unimplemented cipher: " + transformation);
  }

  public void setSalt(byte[] s, int off, int len) throws JSAFE_InvalidParameterException {
    if (len != saltLength)
      throw new JSAFE_InvalidParameterException("Salt must be " + saltLength + " bytes, not " + len);
    salt = Arrays.copyOfRange(s, off, off + len);
  }

  public JSAFE_SecretKey getBlankKey() {
    return new JSAFE_SecretKey();
  }

  public void encryptInit(JSAFE_SecretKey key)
      throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException, JSAFE_UnimplementedException {
    init(Cipher.ENCRYPT_MODE, key);
  }

  public int encryptUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws JSAFE_InvalidUseException {
    return update(Cipher.ENCRYPT_MODE, in, off, len, out, outOff);
  }

  public int encryptFinal(byte[] out, int outOff)
      throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
    return doFinal(Cipher.ENCRYPT_MODE, out, outOff);
  }

  public void decryptInit(JSAFE_SecretKey key)
      throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException, JSAFE_UnimplementedException {
    init(Cipher.DECRYPT_MODE, key);
  }

  public int decryptUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws JSAFE_InvalidUseException {
    return update(Cipher.DECRYPT_MODE, in, off, len, out, outOff);
  }

  public int decryptFinal(byte[] out, int outOff)
      throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
    return doFinal(Cipher.DECRYPT_MODE, out, outOff);
  }

  public void clearSensitiveData() {
    cipher = null;
    mode = 0;
  }

  // PBES1 key derivation: T1 = SHA1(password || salt), Ti = SHA1(Ti-1);
  // the DES key is the first 8 bytes of the last T, the IV the next 8.
  private void init(int m, JSAFE_SecretKey key)
      throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException, JSAFE_IVException, JSAFE_UnimplementedException {
    if (salt == null)
      throw new JSAFE_InvalidUseException("Salt not set");
    if (key == null || key.password == null)
      throw new JSAFE_InvalidKeyException("No password set in the key");
    byte[] t = null;
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      sha1.update(key.password);
      sha1.update(salt);
      t = sha1.digest();
      for (int i = 1; i < iterations; i++)
        t = sha1.digest(t);
      cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      cipher.init(m, new SecretKeySpec(t, 0, 8, "DES"), new IvParameterSpec(t, 8, 8));
      mode = m;
    }
    catch (NoSuchAlgorithmException e) {
      throw new JSAFE_UnimplementedException(e.getMessage());
    }
    catch (NoSuchPaddingException e) {
      throw new JSAFE_UnimplementedException(e.getMessage());
    }
    catch (InvalidKeyException e) {
      throw new JSAFE_InvalidKeyException(e.getMessage());
    }
    catch (InvalidAlgorithmParameterException e) {
      throw new JSAFE_IVException(e.getMessage());
    }
    finally {
      if (t != null)
        Arrays.fill(t, (byte) 0);
    }
  }

  private int update(int m, byte[] in, int off, int len, byte[] out, int outOff)
      throws JSAFE_InvalidUseException {
    checkMode(m);
    return JSAFE_Recode.copyOut(cipher.update(in, off, len), out, outOff);
  }

  private int doFinal(int m, byte[] out, int outOff)
      throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException {
    checkMode(m);
    try {
      return JSAFE_Recode.copyOut(cipher.doFinal(), out, outOff);
    }
    catch (IllegalBlockSizeException e) {
      throw new JSAFE_InputException(e.getMessage());
    }
    catch (BadPaddingException e) {
      throw new JSAFE_PaddingException(e.getMessage());
    }
  }

  private void checkMode(int m) throws JSAFE_InvalidUseException {
    if (cipher == null || mode != m)
      throw new JSAFE_InvalidUseException("Cipher not initialized for "
          + (m == Cipher.ENCRYPT_MODE ? "encryption" : "decryption"));
  }
}
