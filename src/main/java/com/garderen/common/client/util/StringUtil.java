package com.garderen.common.client.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Collator;
import java.util.Locale;

/**
 * String utility functions.
 * <p>
 * 
 */
public final class StringUtil {

    /**
     * Shared by every caller. compare(String, String, boolean) changes its strength before each
     * use, so any code that uses it must lock on it too.
     */
    static Collator collator = Collator.getInstance(Locale.getDefault());

    /**
     * Filled lazily by getSpecialChars(). If two threads make the first call at once, both build
     * the same string, so either result is fine.
     */
    private static String specialChars = null;

    /**
     * No-arg constructor, to keep others from instantiating this class.
     */
    private StringUtil() {
    }

    /**
     ** Convert a byte to a hexadecimal string.
     **/
    public static String byteToHex(byte b) {
        // Masking with 0x0f after the shift drops the sign bits a negative byte brings. For
        // example (byte) 0xAB is -85: the high nibble gives 10 ('a') and the low nibble gives 11
        // ('b'), so the result is "ab".
        char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    /**
     ** Compare two strings with a <code>Collator</code> object
     ** @param sa String a
     ** @param sb String b
     ** @param collator Collator object
     ** @return <ul><li>-1 if sa is less than sb <li>0 if sa equals sb <li>+1 if
     ** sa is greater than sb</ul>
     **/
    public static int compare(String sa, String sb, Collator collator) {
        // A null sorts before any non-null string, and two nulls are equal.
        if (sa == null && sb == null)
            return 0;
        if (sa == null)
            return -1;
        if (sb == null)
            return 1;
        // The same reference is equal without asking the collator.
        if (sa == sb)
            return 0;
        // Collator returns a negative, zero or positive value, so callers should test the sign
        // rather than look for exactly -1 or +1.
        return collator.compare(sa, sb);
    }

    /**
     ** Compare two strings (case-insensitively if requested).
     ** @param sa String a
     ** @param sb String b
     ** @param ignoreCase true to ignore case when comparing
     ** @return <ul><li>-1 if sa is less than sb <li>0 if sa equals sb <li>+1 if
     ** sa is greater than sb</ul>
     **/
    public static int compare(String sa, String sb, boolean ignoreCase) {
        if (sa == null && sb == null)
            return 0;
        if (sa == null)
            return -1;
        if (sb == null)
            return 1;
        if (sa == sb)
            return 0;
        // Setting the strength and comparing must happen under one lock. Otherwise another thread
        // could change the strength between the two calls. The strength stays set after the call
        // returns.
        synchronized (collator) {
            // SECONDARY ignores case differences but keeps accent differences. TERTIARY also tells
            // case apart.
            collator.setStrength(ignoreCase ? Collator.SECONDARY : Collator.TERTIARY);
            return collator.compare(sa, sb);
        }
    }

    /**
     ** Compare two strings containing ints.
     ** @param sa String a
     ** @param sb String b
     ** @return <ul><li>-1 if sa is less than sb <li>0 if sa equals sb <li>+1 if
     ** sa is greater than sb</ul>
     **/
    public static int compareInts(String sa, String sb) {
        if (sa == null && sb == null)
            return 0;
        if (sa == null)
            return -1;
        if (sb == null)
            return 1;
        // Throws NumberFormatException for text that is not a base-10 int or is out of int range.
        int ia = Integer.parseInt(sa, 10);
        int ib = Integer.parseInt(sb, 10);
        // Explicit tests are used instead of ia - ib, which could overflow for operands of
        // opposite sign.
        if (ia < ib)
            return -1;
        if (ia > ib)
            return 1;
        return 0;
    }

    /**
     ** Count how many instances of character <b>c </b> are in string <b>str </b>.
     ** @param c character to count
     ** @param str String to look for character <b>c </b>
     ** @return the number of characters
     **/
    public static int countOf(char c, String str) {
        int count = 0;
        // Counts UTF-16 chars, so a supplementary character can only be matched one half at a
        // time.
        char[] chars = str.toCharArray();
        for (int len = chars.length, i = 0; i < len; i++)
            if (chars[i] == c)
                count++;
        return count;
    }

    /**
     ** Create a string object from a byte array.
     ** @param buffer source bytes
     * @param start index of the first byte
     * @param len number of bytes
     ** @return String object
     **/
    public static String create(byte buffer[], int start, int len) {
        // Decodes with the platform default charset. Throws IndexOutOfBoundsException if start and
        // len fall outside buffer.
        return new String(buffer, start, len);
    }

    /**
     ** Compare two strings, case-sensitively.
     ** @param sa String a
     ** @param sb String b
     ** @return true if sa equals sb
     **/
    public static boolean equals(String sa, String sb) {
        // Equality here is collator equality at tertiary strength, not String.equals. Two nulls
        // are equal.
        return compare(sa, sb, false) == 0;
    }

    /**
     ** Compare a string buffer with a string
     ** @param strBuf StringBuffer object
     ** @param str String object
     ** @param ignoreCase ignore case
     ** @return true if <b>strBuf </b> and <b>str </b> are equal
     **/
    public static boolean equals(StringBuffer strBuf, String str, boolean ignoreCase) {
        // The length test is a cheap exit before collation. Even with ignoreCase, strings of
        // different lengths are never equal.
        int len1 = strBuf.length();
        int len2 = str.length();
        if (len1 != len2)
            return false;
        return compare(strBuf.toString(), str, ignoreCase) == 0;
    }

    /**
     * Builds the ASCII characters from 0 to 127 that are not letters, digits, '-', '_' or control
     * characters. That leaves space plus 30 punctuation marks, 31 characters in all.
     */
    public static String getSpecialChars() {
        if (specialChars == null) {
            StringBuffer buf = new StringBuffer(128);
            for (char c = 0; c < 128; c++) {
                if (c != '-' && c != '_' && !Character.isLetterOrDigit(c) && !Character.isISOControl(c) && c != 127)
                    buf.append(c);
            }
            specialChars = buf.toString();
        }
        return specialChars;
    }

    /**
     ** Check if str contains any character from CheckString.
     */
    public static boolean hasChars(String str, String checkString) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (checkString.indexOf(c) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     ** Check for special characters in a string.
     **/
    public static boolean hasSpecialChars(String str) {
        // Unicode letters and digits pass, so non-ASCII letters are not special here. Space and
        // control characters are special.
        for (int len = str.length(), i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (c != '-' && c != '_' && !Character.isLetterOrDigit(c))
                return true;
        }
        return false;
    }

    /**
     ** Check for special characters in a string. This version accepts a String
     ** containing "allowed" special characters.
     **/
    public static boolean hasSpecialChars(String str, String okStr) {
        for (int len = str.length(), i = 0; i < len; i++) {
            char c = str.charAt(i);
            // Unlike the one-argument form, '-' and '_' are not allowed unless okStr holds them.
            if (!Character.isLetterOrDigit(c) && okStr.indexOf(c) == -1)
                return true;
        }
        return false;
    }

    /**
     ** Return the first index of <i>c</i> in StringBuffer <i>buf</i>, starting
     ** from the beginning.
     **/
    public static int indexOf(char c, StringBuffer buf) {
        return indexOf(c, buf, 0);
    }

    /**
     ** Return the first index of <i>c</i> in StringBuffer <i>buf</i>, starting
     ** at position <i>fromIndex</i>.
     **/
    public static int indexOf(char c, StringBuffer buf, int fromIndex) {
        // A fromIndex at or past the end returns -1. A negative fromIndex throws from charAt.
        for (int len = buf.length(), i = fromIndex; i < len; i++)
            if (buf.charAt(i) == c)
                return i;
        return -1;
    }

    /**
     ** Return the index of target string, optionally searching in a
     ** case-insensitive manner
     **/
    public static int indexOf(String src, String target, int fromIndex, boolean ignoreCase) {
        if (ignoreCase) {
            int srcLength = src.length();
            int targetLength = target.length();
            // max is the last start position where the whole target still fits. If the target is
            // longer than src, max is negative and the loop returns -1 at once.
            int max = srcLength - targetLength;
            int n, k, j, i;

            if (fromIndex < 0) {
                fromIndex = 0;
            } else if (fromIndex >= srcLength) {
                return -1;
            }

            for (i = fromIndex; i <= max; i++) {
                /* Compare the target with src starting at i */
                for (n = targetLength, j = i, k = 0; n-- != 0;) {
                    // Case is folded one char at a time, so case mappings that change the length
                    // are never matched.
                    if (Character.toLowerCase(src.charAt(j++)) != Character.toLowerCase(target.charAt(k++))) {
                        break;
                    }
                }
                /* Whole substring matched */
                if (n == -1) {
                    return i;
                }
            }
            return -1;
        } else {
            return src.indexOf(target, fromIndex);
        }
    }

    /**
     ** Return true if the given string is an int
     **/
    public static boolean isInt(String val) {
        try {
            // Accepts a leading sign. Null, out-of-range and non-numeric input all return false.
            Integer.parseInt(val);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     ** Return the index of target string, optionally searching in a
     ** case-insensitive manner.
     **/
    public static int lastIndexOf(String src, String target, int fromIndex, boolean ignoreCase) {
        if (ignoreCase) {
            int srcLength = src.length();
            int targetLength = target.length();
            int n, k, j, i;

            if (fromIndex < 0) {
                return -1;
            } else if (fromIndex >= srcLength - targetLength) {
                // Clamps the start to the last position where the target fits. For example, src of
                // length 10 and target of length 3 start at 7. If the target is longer than src,
                // this goes negative and the search returns -1.
                fromIndex = srcLength - targetLength;
            }

            // An empty target matches at the clamped start, which is src's length when fromIndex
            // was large.
            if (targetLength == 0) {
                return fromIndex;
            }
            // i moves back only on a mismatch; a full match returns from inside the inner loop.
            for (i = fromIndex; i >= 0;) {
                /* Compare the target with src starting at i, moving back on mismatch */
                for (n = targetLength, j = i, k = 0; n-- != 0;) {
                    if (Character.toLowerCase(src.charAt(j++)) != Character.toLowerCase(target.charAt(k++))) {
                        i--;
                        break;
                    } else {
                        /* Whole substring matched */
                        if (n <= 0) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        } else {
            return src.lastIndexOf(target, fromIndex);
        }
    }

    /**
     ** Return a string ordinal representation of num, as in 1st, 2nd, 3rd, 4th,
     ** 5th, etc.
     **/
    public static String ordString(int num) {
        // Works on the decimal text, so 11, 12 and 13 (and 111, 212 and so on) get "th", while 21
        // gets "21st" and -2 gets "-2nd".
        String str = String.valueOf(num);
        String suffix = "th";
        if (str.endsWith("1")) {
            if (!str.endsWith("11"))
                suffix = "st";
        } else if (str.endsWith("2")) {
            if (!str.endsWith("12"))
                suffix = "nd";
        } else if (str.endsWith("3")) {
            if (!str.endsWith("13"))
                suffix = "rd";
        }
        return str + suffix;
    }

    /**
     ** Pad a string on the left until it has at least <i>length</i> characters.
     **
     ** @param val String to pad
     ** @param length Desired minimum length for the String
     ** @param padChar Character to pad val with
     **
     ** @return String padded to <i>length</i> characters with char
     **/
    public static String pad(String val, int length, char padChar) {
        // Pads on the left and never truncates. For example, pad("7", 3, '0') gives "007", and
        // pad("1234", 3, '0') returns "1234" unchanged.
        int len = val.length();
        if (len >= length) {
            return val;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = len; i < length; i++) {
            buf.append(padChar);
        }
        buf.append(val);
        return buf.toString();
    }

    /**
     ** Replace all characters in a string with a char.
     **/
    public static String replace(String str, char c) {
        // Keeps the length and overwrites every char, so replace("abc", '*') gives "***".
        int len = str.length();
        StringBuffer bf = new StringBuffer(len);
        bf.append(str);
        for (int i = 0; i < len; i++) {
            bf.setCharAt(i, c);
        }
        return bf.toString();
    }

    /**
     ** Replace occurrences of pattern <code>pat</code> in parameter
     ** <code>str</code> with new value <code>val</code>. If <code>pat</code>
     ** is not found <code>str</code> is returned. Starting at index
     ** <code>0</code> -- shorthand for replace(String,String,String,0).
     ** @param str source string
     ** @param pat pattern to find
     ** @param val replacement value
     ** @return resulting string
     **/
    public static String replace(String str, String pat, int val) {
        return replace(str, pat, String.valueOf(val), 0);
    }

    /**
     ** Replace occurrences of pattern <code>pat</code> in parameter
     ** <code>str</code> with new value <code>val</code>, starting at index
     ** <code>start</code> -- shorthand for replace(String,String,String,start).
     ** @param str source string
     ** @param pat pattern to find
     ** @param val new value
     ** @param start starting index
     ** @return resulting string
     **/
    public static String replace(String str, String pat, int val, int start) {
        return replace(str, pat, String.valueOf(val), start);
    }

    /**
     ** Replace occurrences of pattern <code>pat</code> in parameter
     ** <code>str</code> with new value <code>val</code>, starting at index
     ** <code>0</code> -- shorthand for replace(String,String,String,0).
     ** @param str source string
     ** @param pat pattern to find
     ** @param val new value
     ** @return resulting string
     **/
    public static String replace(String str, String pat, String val) {
        return replace(str, pat, val, 0);
    }

    /**
     ** Replace occurrences of pattern <code>pat</code> in parameter
     ** <code>str</code> with new value <code>val</code>, starting at index
     ** <code>start</code>. If val is null the string "null" is used instead.
     ** @param str source string
     ** @param pat pattern to find
     ** @param val new value
     ** @param start starting index
     ** @return resulting string
     **/
    public static String replace(String str, String pat, String val, int start) {
        int index;
        StringBuffer buf;

        if (val == null)
            val = String.valueOf(val);
        // The next search starts after the inserted value, so the replacement is not scanned
        // again. replace("aa", "a", "aa") gives "aaaa". Each hit rebuilds the whole string.
        for (index = str.indexOf(pat, start); index >= 0; index = str.indexOf(pat, index + val.length())) {
            buf = new StringBuffer(str.length());
            buf.append(str.substring(0, index));
            buf.append(val);
            buf.append(str.substring(index + pat.length()));
            str = buf.toString();
        }
        return str;
    }

    /*
     * Method that prints a stack trace
     * @param Throwable t
     * @return String
     */
    public static String toStringWithStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Output includes the cause chain. The flush makes sure all of it has reached sw before it
        // is read.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /*
     * Method that takes an array of objects and returns the values of those
     * objects in the array delimited by a ", "
     * @param array
     * @return String
     */
    public static String valueOf(Object[] array) {
        StringBuffer buf = new StringBuffer();
        for (int len = array.length, i = 0; i < len; i++) {
            if (i > 0)
                buf.append(", ");
            // An empty array gives "". A null element throws NullPointerException.
            buf.append(array[i].toString());
        }
        return buf.toString();
    }

}
