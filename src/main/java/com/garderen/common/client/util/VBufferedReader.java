/*
 * Overrides readLine so a lone LF, a lone CR, or a CR LF or LF CR pair each ends one line;
 * lastChar remembers the last break character across calls so the second character of a pair is
 * skipped rather than read as an empty line.
 */
package com.garderen.common.client.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class VBufferedReader extends BufferedReader {
  public VBufferedReader(Reader in) {
    super(in);
  }

  public VBufferedReader(Reader in, int sz) {
    super(in, sz);
  }

  public String readLine() throws IOException {
    StringBuffer s = new StringBuffer(80);
    boolean done = false;
    synchronized (this.lock) {
      int c = read();
      while (!done && c >= 0) {
        if (c == 0x0a) {
          // For "a\r\nb" the first call stops at CR and returns "a"; the next call reads LF, sees
          // lastChar is CR, resets it to 0 and goes on to return "b".
          if (lastChar == 0x0d) {
            lastChar = 0;
          } else {
            lastChar = c;
            done = true;
          }
        }
        else if (c == 0x0d) {
          if (lastChar == 0x0a) {
            lastChar = 0;
          } else {
            lastChar = c;
            done = true;
          }
        }
        else {
          s.append((char)c);
          lastChar = c;
        }
        if (!done) {
          c = read();
        }
      }
      // Null only at end of stream with nothing read; a last line with no break is still returned.
      if ((c < 0) && (s.length() == 0)) {
        s = null;
      }
    }
    return (s == null ? null : s.toString());
  }

  private int lastChar = 0;
}
