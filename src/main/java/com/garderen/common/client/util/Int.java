/*
 * Provides a mutable int holder that acts as a Number, with equality and hash based on the held
 * value. It also parses decimal text straight from a byte range with full overflow checks.
 */
package com.garderen.common.client.util;

public final class Int extends Number {
    private int value;

    public Int(int value) {
        this.value = value;
    }

    /**
     * Accepts only base-10 text in int range; anything else throws NumberFormatException.
     */
    public Int(String s) throws NumberFormatException {
        this.value = Integer.parseInt(s, 10);
    }

    public double doubleValue() {
        return this.value;
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Int) {
            Int i = (Int)obj;
            return this.value == i.value;
        } else {
            return false;
        }
    }

    public float floatValue() {
        return this.value;
    }

    public static String format(int num, int width, char pad) {
        return StringUtil.pad(String.valueOf(num), width, pad);
    }

    public int getValue() {
        return this.value;
    }

    /**
     * The hash equals the value, matching equals. Because setValue changes the value, an Int must
     * not be changed while it is a key in a hash collection.
     */
    public int hashCode() {
        return this.value;
    }

    public int intValue() {
        return this.value;
    }

    public long longValue() {
        return this.value;
    }

    /**
     * Parses buf[start..end] inclusive as decimal with an optional leading '-'. Throws
     * NumberFormatException, quoting the text, when end < start, on a non-digit, or on overflow.
     */
    public static int parseInt(byte[] buf, int start, int end)
         throws NumberFormatException
    {
        if (end < start)
            throw new NumberFormatException("null");

        int result = 0;
        int RADIX = 10;
		
        int i = start;
        int limit;
        boolean negative;

        if ((char)buf[i] == '-')
        {
            negative = true;
            // A negative number may reach Integer.MIN_VALUE. A positive one stops at
            // -Integer.MAX_VALUE so that negating it at the end cannot overflow.
            limit = Integer.MIN_VALUE;
            i++;
        }
        else
        {
            negative = false;
            limit = -Integer.MAX_VALUE;
        }

        // A result below multmin would overflow when multiplied by 10; for positive input multmin
        // is -214748364.
        int multmin = limit / RADIX;

        // accumulate negatively to cover the full range down to Integer.MIN_VALUE
        boolean firstTime = true;
        // For "123", result goes -1, -12, -123, and -123 is negated to 123. For "2147483648", the
        // last step finds -2147483640 < limit+8 and throws.
        while (i <= end)
        {
            int digit = Character.digit((char)buf[i++], RADIX);
            if (digit < 0) {
                throw new NumberFormatException(new String(buf, start, end - start + 1));
            }
            if (!firstTime) {
                if (result < multmin)
                    throw new NumberFormatException(new String(buf, start, end - start + 1));
                result *= RADIX;
                if (result < limit + digit)
                    throw new NumberFormatException(new String(buf, start, end - start + 1));
            }
            else
                firstTime = false;
			
            result -= digit;
        }
        if (negative) {
            if (i > 1)
                return result;
            else
                throw new NumberFormatException(new String(buf, start, end - start + 1));
        } else {
            return -result;
        }
    }

    public void setValue(int i) {
        this.value = i;
    }

    public String toString() {
        return String.valueOf(this.value);
    }
}
