/*
 * A SmartList that accepts only String elements and rejects other types with ClassCastException.
 * Every mutator returns silently when readOnly is set. Lookups match first through
 * SmartList.indexOf and then through StringUtil.equals, and contains, addUnique, remove and the
 * unique tokenizing constructor all rely on that matching. The list can be built from tokens,
 * arrays, another StringList or a ListAttr, and it can be turned back into an array, a joined
 * string or a ListAttr.
 */
package com.garderen.common.client.util;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
* SmartList of String objects.
*/

public class StringList extends SmartList {
	private static final boolean debug = false;

	public StringList () {}

	public StringList (int size) {
		super (size);
	}

	/**
	 * Copies only the StringAttr elements of the ListAttr as plain strings and skips all other
	 * attribute types.
	 */
	public StringList (ListAttr bobList) {
		this (bobList != null ? bobList.size() : 0);
		if (bobList != null) {
			for (Enumeration e = bobList.elements(); e.hasMoreElements();) {
				BobAttr obj = (BobAttr)e.nextElement();
				if (obj instanceof StringAttr)
					add (((StringAttr)obj).getValue ());
			}
		}
	}

	public StringList (StringList that) {
		this (that.size ());
		add (that);
	}

	public StringList (String input) {
		this (input, null);
	}

	public StringList (String input, String delims) {
		this (input, delims, false, false);
	}

	public StringList (String input, String delims, boolean trim) {
		this (input, delims, trim, false);
	}

	public StringList (String input, String delims, boolean trim,
					  boolean unique) {
		if (input == null)
			return;
		// The default delimiters are comma, space, newline and tab; for example, "a, b,a" with
		// unique set gives ["a", "b"].
		StringTokenizer tok =
			new StringTokenizer (input, delims != null ? delims : ", \n\t");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			if (trim)
				token = token.trim();
			if (unique && contains (token))
				continue;
			add (token);
		}
	}

	public StringList (String [] stringArray) {
		this (stringArray.length);
		for (int i = 0, n = stringArray.length; i < n; i++) {
			add (stringArray [i]);
		}
	}

	public void add (SmartList that) {
		// Only another StringList can be merged in, so every element stays a String.
		if (readOnly)
			return;

		if (that == null)
			return;
		if (!(that instanceof StringList))
			throw new ClassCastException ("Attempt to add a non-StringList to a StringList");
		super.add (that);
	}

	public void add (Object o) {
		if (readOnly)
			return;

		// Null is accepted and passed on to SmartList, while any non-String object is refused.
		if (!(o instanceof String) && (o != null)) {
			throw new ClassCastException ("Attempt to add a "
								+ o.getClass().getName()
								+ " to a StringList");
		}
		super.add (o);
	}

	public void addUnique (StringList that) {
		if (readOnly)
			return;

		if (that == null)
			return;
		for (Enumeration e = that.elements(); e.hasMoreElements();) {
			String s = (String)e.nextElement();
			// Duplicates are tested against this list as it grows, so repeated strings inside that
			// are added only once.
			if (!contains (s))
				super.add (s);
		}
	}

	public boolean contains (Object obj) {
		return indexOf (obj) >= 0;
	}

	/**
	 * Return the index of the String in the StringList that matches
	 * <code>obj</code>, first by reference, then by StringUtil.equals.
	 * @param obj the String to be matched
	 */
	public int indexOf (Object obj) {
		if (obj == null) return -1;
		if (!(obj instanceof String)) {
			throw new ClassCastException ("Attempt to check for a(n) "
								+ obj.getClass().getName()
								+ " in a StringList");
		}
		// The SmartList search is tried first, and the StringUtil.equals scan runs only when it
		// finds nothing.
		int i = super.indexOf (obj);
		if (i >= 0)
			return i;
		String matchObj = (String)obj;
		i = 0;
		for (Enumeration e = elements(); e.hasMoreElements(); i++) {
			String o = (String)e.nextElement();
			if (StringUtil.equals (o, matchObj))
				return i;
		}
		return -1;
	}

	public void insert (Object o, int index) {
		if (readOnly)
			return;

		if (!(o instanceof String)) {
			throw new ClassCastException ("Attempt to insert a "
						+ o.getClass().getName()
						+ " in a StringList");
		}
		super.insert (o, index);
	}


	public String join (String delim) { return toString (delim); }

	public String longestString () {
		int len = 0, longest_index = -1;
		for (int i = 0; i < size(); i++) {
			int l = stringAt (i).length();
			// The comparison is strict, so the first of several equally long strings wins; for
			// example, ["ab", "cd", "e"] gives "ab", and an empty list or one holding only empty
			// strings gives null.
			if (l > len) {
				len = l;
				longest_index = i;
			}
		}
		return longest_index != -1 ? stringAt (longest_index) : null;
	}

	/**
	* remove the element o if it exists. uses StringUtil.equals to compare.
	*/
	public void remove (Object o) {
		if (readOnly)
			return;

		if (!(o instanceof String)) {
			throw new ClassCastException ("Attempt to remove a "
						+ o.getClass().getName()
						+ " from a StringList");
		}
		if (list == null)
			return;
		// When isVector is false, the code treats list as a single String and clears it only if
		// that string matches.
		if (isVector) {
			super.remove (o);
		} else {
			String thisStr = (String)list, thatStr = (String)o;
			if (StringUtil.equals (thisStr, thatStr)) {
				list = null;
			}
		}
	}

	/** Replace current contents with contents of 'that' **/
	public void set (SmartList that) {
		if (readOnly)
			return;

		if (that != null && !(that instanceof StringList))
			throw new ClassCastException ("Attempt to add a non-StringList to a StringList");
		// Clearing first makes set a replacement, and a null argument leaves the list empty.
		clear ();
		add (that);
	}

	public void sort () {
		if (readOnly)
			return;

		sort (StringComp.comp);
	}

	/* cast the object to a String */
	public String stringAt (int index) {
		return (String)super.elementAt (index);
	}

	public String[] toArray () {
		String [] stringArray = new String [size()];
		for (int i = 0; i < size(); i++) {
			stringArray [i] = stringAt (i);
		}
		return stringArray;
	}

	public ListAttr toListAttr () {
		return new ListAttr (this);
	}
}
