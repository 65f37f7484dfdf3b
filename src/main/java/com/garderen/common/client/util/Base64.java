/*
 * Implements a keyed Base64: encode adds a cycling key char to each source char, keeps the low
 * eight bits, and emits standard Base64 text; decode reverses the Base64 step and subtracts the
 * same key chars. A key of null or "internal", in any case, selects a built-in key that the static
 * initializer prepares once. Each call borrows one work array from the shared pool and returns it
 * before it returns or throws.
 */
package com.garderen.common.client.util;

public class Base64
{
  /**
  * Object pool para no crear muchos arreglos
  */
  public static CharArrayPool    pool = new CharArrayPool(4096);

  /**
  * Encode array
  */
  private static final String EncodeString = 
  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; 
  private static char[]       EncodeArray  = EncodeString.toCharArray();

  /**
  * Decode array
  */
  private static char[] DecodeArray = {
    255, 255, 255, 255, 255, 255, 255, 255, 255, 255,    //   0  -   9
    255, 255, 255, 255, 255, 255, 255, 255, 255, 255,    //  10  -  19
    255, 255, 255, 255, 255, 255, 255, 255, 255, 255,    //  20  -  29
    255, 255, 255, 255, 255, 255, 255, 255, 255, 255,    //  30  -  39
    255, 255, 255,  62, 255, 255, 255,  63,  52,  53,    //  40  -  49
     54,  55,  56,  57,  58,  59,  60,  61, 255, 255,    //  50  -  59
    255, 255, 255, 255, 255,   0,   1,   2,   3,   4,    //  60  -  69
      5,   6,   7,   8,   9,  10,  11,  12,  13,  14,    //  70  -  79
     15,  16,  17,  18,  19,  20,  21,  22,  23,  24,    //  80  -  89
     25, 255, 255, 255, 255, 255, 255,  26,  27,  28,    //  90  -  99
     29,  30,  31,  32,  33,  34,  35,  36,  37,  38,    // 100  - 109
     39,  40,  41,  42,  43,  44,  45,  46,  47,  48,    // 110  - 119
     49,  50,  51, 255, 255, 255, 255, 255              // 120  - 127 
   };

   
  /**
  * para encriptar lo shrouded y ocultarlo
  */
  private static final String pCNetBuiltInBase64KeyShrouded = "";
  private static String       pCNetBuiltInBase64Key;
  private static char[]       pCNetBuiltInBase64KeyArray;
  private static boolean      AlreadyUnshrouded = false;

  static {
    // Runs at class load, so the built-in key array is set before any encode or decode can select
    // it.
    unshroudCNetBuiltInBase64Key();
  }

  /**
   * Decodes the source, subtracting the key (or the built-in key) from each byte.
  */
  public static String decode(String source, String Key) throws Base64Exception
  {
    if (source == null) 
      return null;

    String result = null;
    char[] in_key;
    
    char[] in_source = source.toCharArray();

    if (Key == null || Key.equalsIgnoreCase("internal"))
      {
        in_key = pCNetBuiltInBase64KeyArray;
      }
    else
      in_key = Key.toCharArray();

    int i, q, cor;
    int l = in_source.length;
    int key_length = in_key.length;
    // Decoded chars are written straight into this pooled array, so the output must fit its
    // length.
    char[] out = pool.getArray();

    for (i = 0, q = 0, cor = 0; i < l; ) 
    {

      // Each group of four Base64 chars yields up to three bytes; a table entry of 255 aborts with
      // Base64Exception after the work array is returned.
      int x = DecodeArray[in_source[i++]];
      if (x == 255) {
        pool.releaseArray(out);
        throw new Base64Exception("Invalid source");
      }

      int y = DecodeArray[in_source[i++]];
      if (y == 255) {
        pool.releaseArray(out);
        throw new Base64Exception("Invalid source");
      }

      // The key index wraps before every use, so output byte n pairs with key char n modulo the
      // key length, just as in encode.
      if (cor >= key_length) cor = 0;
      int _y = ((x << 2 | y >> 4) - in_key[cor++]);
      // Adding 256 undoes encode's & 0xff: encode turns 'A' (65) with key char 200 into 9, and
      // here 9 - 200 = -191, then -191 + 256 = 65.
      out[q++] = (char)(_y < 0 ? _y + 256 : _y);

      // An '=' (char 61) or the end of input stops decoding, so a padded last group yields one or
      // two bytes.
      if (i >= l || in_source[i]==61) break; // '='
      int z = DecodeArray[in_source[i++]];
      if (z == 255) {
        pool.releaseArray(out);
        throw new Base64Exception("Invalid source");
      }

      if (cor >= key_length) cor = 0; 
      int _z = (((y & 0x0f) << 4 | z >> 2) - in_key[cor++]);
      out[q++] = (char)(_z < 0 ? _z + 256 : _z);

      if (i >= l || in_source[i]==61) break; // '='
      int t = DecodeArray[in_source[i++]];
      if (t == 255) {
        pool.releaseArray(out);
        throw new Base64Exception("Inalid source");
      }

      if (cor >= key_length) cor = 0; 
      int _t = ((((z & 0x03) << 6) | t ) - in_key[cor++]);
      out[q++] = (char)(_t < 0 ? _t + 256 : _t);
    }

    result = new String(out, 0, q);
    pool.releaseArray(out);

    return result;
  }

  public static String encode(String source, String key)
  {
    if (source == null)
      return null;

    String result = null;
    char[] in_key;

    char[] in_source = source.toCharArray();

    if (key == null || key.equalsIgnoreCase("internal"))
      {
      in_key = pCNetBuiltInBase64KeyArray;
      }
    else
      in_key = key.toCharArray();

    int i, q, cor;
    int l = in_source.length;
    int key_length = in_key.length;
    char[] out = pool.getArray();

    for(i = 0, q = 0, cor = 0; i + 2 < l;)
    {
      if (cor >= key_length) cor = 0;
      // Because + binds tighter than &, this is (source char + key char) & 0xff; a round trip
      // restores the source only when source and key chars lie in 0..255.
      int calk,x = (in_source[i++] + in_key[cor++] & 0xff);
      if (cor >= key_length) cor = 0;
      int y = (in_source[i++] + in_key[cor++] & 0xff);
      if (cor >= key_length) cor = 0;
      int z = (in_source[i++] + in_key[cor++] & 0xff);
      out[q++] = EncodeArray[calk=(x >> 2)];
      out[q++] = EncodeArray[calk=((x & 0x03) << 4 | y >> 4)];
      out[q++] = EncodeArray[calk=((y & 0x0f) << 2 | z >> 6)];
      out[q++] = EncodeArray[calk=(z & 0x3f)];
    }

    // Handles the one or two chars left after the full groups. A 5-char source leaves two and ends
    // with three chars plus '='. A 4-char source leaves one and ends with two chars plus '=='.
    if (i+1 <= l)  // one or two trailing bytes left
    {
      if (cor >= key_length) cor = 0;
      int w,x = (in_source[i++] + in_key[cor++] & 0xff);
      out[q++] = EncodeArray[w=(x >> 2)];
      if (i + 1 <= l)
      {
        if (cor >= key_length) cor = 0;
        int y = (in_source[i++] + in_key[cor++] & 0xff);
        out[q++] = EncodeArray[w=(((x & 0x03) << 4) | y >> 4)];
        out[q++] = EncodeArray[w=((y & 0x0f) << 2)];
        out[q++] = '=';
      }
      else
      {
        out[q++] = EncodeArray[w=((x & 0x03) << 4)];
        out[q++] = '=';
        out[q++] = '=';
      }
    }

    result = new String(out, 0, q);
    pool.releaseArray(out);
    return result;
  }

  /**
  * Des ofustar el key, desencriptar el password
  */
  private static synchronized void unshroudCNetBuiltInBase64Key()
  {
    if (!AlreadyUnshrouded)
      {
      int l = pCNetBuiltInBase64KeyShrouded.length();
      int i, q = 0;

      char[] in_source = pCNetBuiltInBase64KeyShrouded.toCharArray();
      char[] out = pool.getArray();

      // Builds the key from every other char of the stored string, each lowered by one, stopping
      // early at a zero char.
      for(i = 0; i < l; i += 2)
      {
        if (in_source[i]==0) // eof
          break; 
        out[q++] = (char)(in_source[i] - 1);
      }

      pCNetBuiltInBase64Key = new String(out, 0, q) + "";
      pCNetBuiltInBase64KeyArray = pCNetBuiltInBase64Key.toCharArray();
      pool.releaseArray(out);

      AlreadyUnshrouded = true;
      }
  }
}
