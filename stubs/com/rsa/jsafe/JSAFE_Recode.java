// Stand-in for RSA JSAFE's JSAFE_Recode (RSA's library can't be had): only the
// "Base64-76" recoder that cfgdatautil.Cryptography uses, handed on to java.util.Base64 (MIME).
package com.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

public class JSAFE_Recode {
  private ByteArrayOutputStream input;
  private boolean encoding;

  private JSAFE_Recode() {
  }

  /**
   * The device argument is ignored in this stub, whereas JSAFE uses it to choose the
   * implementation, such as Java or native.
   */
  public static JSAFE_Recode getInstance(String transformation, String device)
      throws JSAFE_UnimplementedException {
    if (!transformation.equals("Base64-76"))
      throw new JSAFE_UnimplementedException("Unimplemented recoder: " + transformation);
    return new JSAFE_Recode();
  }

  public void encodeInit() {
    input = new ByteArrayOutputStream();
    encoding = true;
  }

  public void decodeInit() {
    input = new ByteArrayOutputStream();
    encoding = false;
  }

  // The whole input is converted at the end: update collects it and writes nothing.
  public int encodeUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws JSAFE_InvalidUseException {
    collect(true, in, off, len);
    return 0;
  }

  public int encodeFinal(byte[] out, int outOff) throws JSAFE_InvalidUseException {
    // MIME Base64: lines of 76 characters
    return copyOut(Base64.getMimeEncoder().encode(collect(true, null, 0, 0)), out, outOff);
  }

  public int decodeUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws JSAFE_InvalidUseException {
    collect(false, in, off, len);
    return 0;
  }

  public int decodeFinal(byte[] out, int outOff)
      throws JSAFE_InvalidUseException, JSAFE_InputException {
    byte[] text = collect(false, null, 0, 0);
    try {
      // line breaks and other characters outside the alphabet are skipped
      return copyOut(Base64.getMimeDecoder().decode(text), out, outOff);
    }
    catch (IllegalArgumentException e) {
      throw new JSAFE_InputException("Invalid Base64 input: " + e.getMessage());
    }
  }

  // Room for the output of len input bytes (util.VBase64Util sizes its buffer with it):
  // 4 characters for 3 bytes plus a line break each 76 characters, or at most len bytes decoded.
  public int getOutputBufferSize(int len) {
    return encoding ? (len + 2) / 3 * 4 + (len / 57 + 1) * 2 : len;
  }

  public void clearSensitiveData() {
    input = null;
  }

  private byte[] collect(boolean encode, byte[] in, int off, int len)
      throws JSAFE_InvalidUseException {
    if (input == null || encoding != encode)
      throw new JSAFE_InvalidUseException("Recoder not initialized for " + (encode ? "encoding" : "decoding"));
    if (in != null) {
      input.write(in, off, len);
      return null;
    }
    byte[] all = input.toByteArray();
    input = null;
    return all;
  }

  static int copyOut(byte[] result, byte[] out, int outOff) throws JSAFE_InvalidUseException {
    if (result == null)
      return 0;
    if (out.length - outOff < result.length)
      throw new JSAFE_InvalidUseException("Output buffer too small: " + result.length + " bytes needed");
    System.arraycopy(result, 0, out, outOff, result.length);
    Arrays.fill(result, (byte) 0);
    return result.length;
  }
}
