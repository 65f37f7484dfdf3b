/*
 * Holds one string value that is never null and converts it to a boolean, a quoted and escaped
 * literal, or a length-prefixed UTF-8 form. Every constructor goes through init, which maps null
 * to the empty string and interns values of up to 32 characters. Equality and hashing both use the
 * held value, so two instances with the same text are equal.
 */
package com.garderen.common.client.util;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * A class to hold a String value.
 * Can be used to surround the String in quotes
 */

public class StringAttr extends BobAttr {
	private final boolean debug = false;
	private String value;

	///////////////////////////////////////////////////
	////////// construction ///////////////////////////////
	/////////////////////////////////////////////////////

	//
	// Note use of 'intern()' on short values.
	//

	public StringAttr (String v) {
		init (v);
	}

	public StringAttr (String v, int pos, int end) {
		init (v.substring (pos, end));
	}

	public StringAttr (StringBuffer v) {
		init (v.toString());
	}

	public StringAttr (boolean b) {
		// Booleans are stored as "y" or "n", which toBool reads back as true and false.
		this (b ? "y" : "n");
	}

	public StringAttr (byte[] buf, int off, int len) {
		init (StringUtil.create (buf, off, len));
	}

	public StringAttr (char[] buf, int off, int len) {
		init (new String (buf, off, len));
	}

	////////////////////////////////////////////////////
	//////////// utility methods ///////////////////////////////
	///////////////////////////////////////////////////////

	private static void appendHex (StringBuffer buf, char ch) {
		// Writes the code unit as two escaped byte pairs after StringUtil.pad brings it to four
		// hex digits; for example, char 0x263A gives "263a", which is written as \x26\x3a.
		String hex = Integer.toString (ch, 16);
		hex = StringUtil.pad (hex, 4, '0');
		buf.append ("\\x");
		buf.append (hex.substring (0, 2));
		buf.append ("\\x");
		buf.append (hex.substring (2));
	}

	private static void appendOctal (StringBuffer buf, char ch) {
		// Writes a three-digit octal escape; for example, char 200 is "310" in octal and is
		// written as \310.
		String octal = Integer.toString (ch, 8);
		octal = StringUtil.pad (octal, 3, '0');
		buf.append ('\\');
		buf.append (octal);
	}

	////////////////////////////////////////////////////
	//////////// interface methods ///////////////////////////////
	///////////////////////////////////////////////////////

	public BobAttr deepCopy() {
		return new StringAttr (value);
	}

	public boolean equals (Object obj) {
		if (!(obj instanceof StringAttr))
			return false;
		StringAttr that = (StringAttr) obj;
		if (this == that)
			return true;
		return value.equals (that.value);
	}

	public String getValue() { return value; }
	
	public int hashCode() {
		return value.hashCode();
	}

	private void init (String v) {
		if (v == null)
			value = "";
		else
			value = v;
		// Only short values are interned, so the common short strings share one instance while
		// long ones do not fill the intern pool.
		final int INTERN_SIZE_LIMIT = 32;
		if (value.length() <= INTERN_SIZE_LIMIT)
			value = value.intern();
	}

	public boolean toBool() {
		if (value.length() == 0)
			return false;
		// Only the first character decides the result, so "yes", "Y", "1", "true" and "T" are all
		// true; anything else, and the empty string, is false.
		int first = (int)value.charAt(0);
		switch (first) {
		case (int)'y':
		case (int)'Y':
		case (int)'1':
		case (int)'t':
		case (int)'T':
			return true;
		default:
			return false;
		}
	}

	public String toString (boolean binary) {
		int length = value != null ? value.length() : 0;
		StringBuffer buf;
		if (binary == false) {
			// quoted form with escapes
			buf = new StringBuffer (length + 2);
			buf.append ('"');
			for (int i = 0; i < length; i++) {
				char ch = value.charAt (i);
				switch (ch) {
				case '\n': buf.append ("\\n"); break;
				case '\t': buf.append ("\\t"); break;
				case '\r': buf.append ("\\r"); break;
				case '\b': buf.append ("\\b"); break;
				case '\f': buf.append ("\\f"); break;
				case '\\': buf.append ("\\\\"); break;
				case '\'': buf.append ("\\'"); break;
				case '\"': buf.append ("\\\""); break;
				default:
					// Code units from 32 to 127 are copied as they are, those up to 255 get an
					// octal escape, and higher ones get a hex escape.
					if (ch >= 32 && ch <= 127)
						buf.append (ch);
					else if (ch <= 255)
						appendOctal (buf, ch);
					else
						appendHex (buf, ch);
					break;
				}
			}
			buf.append ('"');
		} else {
			// The binary form has no quotes or escapes, only the byte-count marker followed by the
			// raw bytes.
			buf = new StringBuffer (length + 10);
			buf.append (toStringUtf8 (value));
		}
		return buf.toString();
	}

	/**
	 * The UTF-8 bytes of s, prefixed with "#length#".
	 */
	public String toStringUtf8 (String s) {
		StringBuffer bytes =
			new StringBuffer(s.length() + 10);
		try {
			int nBytes;
			// For example, "hi" encodes to two bytes and is returned as "#2#hi"; each byte is
			// widened to a char on its own.
			byte[] ba = s.getBytes ("UTF8");
			nBytes = ba.length;
			// append marker
			bytes.append('#');
			bytes.append(nBytes);
			bytes.append('#');
			for (int i = 0; i < ba.length; i++)
				bytes.append ((char) ba[i]);
		} catch (UnsupportedEncodingException uee) {
			// On an encoding failure, the stack trace is printed and whatever was built so far is
			// returned, possibly empty.
			uee.printStackTrace();
		}
		return bytes.toString();
	}


	public void trace (PrintStream ps, int level) {
		// Prints the raw value without quotes or escapes, indented for the given nesting level.
		printSpaces (ps, level);
		ps.print (value);
	}

}
