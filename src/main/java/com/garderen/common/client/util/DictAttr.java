package com.garderen.common.client.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A DictAttr ("dictionary attribute") is a map from Strings to BobAttrs. It is
 * similar to a Java java.util.Hashtable in that we can store any object by key
 * and retrieve it later, but it has a fixed set of methods.
 */
public class DictAttr extends BobAttr
	{
	/**
	 * Null until the first put and again after clear(); every reader treats null as an empty
	 * dictionary, so any new accessor must check for it.
	 */
	private Hashtable table;

	/**
	 * Empty constructor.
	 */
	public DictAttr()
		{
		}

	/**
	 * Copy constructor.
	 * @param da the attr to copy.
	 */
	public DictAttr(DictAttr da)
		{
		if (da!=null)
			{
			// Presizes for the source with load factor 2.0. A source of 100 entries gives capacity
			// 100 and threshold 200, so filling the copy never rehashes. A null source leaves the
			// table null, which is an empty dictionary. Values are shared with the source, not
			// copied; deepCopy gives independent values.
			int size=Math.max(16, da.size());
			table=new Hashtable(size, 2.0f);
			add(da);
			}
		}

	/**
	 * Adds all the values in the given dictionary to this dictionary.
	 *
	 * @param da the values to add
	 * @see       com.garderen.common.client.util.DictAttr#put(com.garderen.common.client.util.DictAttr)
	 */
	public final void add(DictAttr da)
		{
		// Goes through put(DictAttr), so the mutability check and key interning apply here too.
		put(da);
		}

	/**
	 * Associates the specified value with the specified key in this dictionary.
	 * If the dictionary previously contained a value for this key, the old
	 * value is replaced.
	 *
	 * @param key the String used to reference the value
	 * @param val the value to associate with the key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public final void add(String key, int val)
		{
		put(key, val);
		}

	/**
	 * Associates the specified value with the specified key in this dictionary.
	 * If the dictionary previously contained a value for this key, the old
	 * value is replaced.
	 *
	 * @param key the String used to reference the value
	 * @param val the value to associate with the key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public final void add(String key, BobAttr val)
		{
		put(key, val);
		}

	/**
	 * Associates the specified value with the specified key in this dictionary.
	 * If the dictionary previously contained a value for this key, the old
	 * value is replaced.
	 *
	 * @param key the String used to reference the value
	 * @param val the value to associate with the key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public final void add(String key, VDate val)
		{
		put(key, val);
		}

	/**
	 * Associates the specified value with the specified key in this dictionary.
	 * If the dictionary previously contained a value for this key, the old
	 * value is replaced.
	 *
	 * @param key the String used to reference the value
	 * @param val the value to associate with the key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public final void add(String key, String val)
		{
		put(key, val);
		}

	/**
	 * Associates the specified value with the specified key in this dictionary.
	 * If the dictionary previously contained a value for this key, the old
	 * value is replaced.
	 *
	 * @param key the String used to reference the value
	 * @param val the value to associate with the key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public final void add(String key, boolean val)
		{
		put(key, val);
		}

	/**
	 * Removes all mappings from this dictionary.
	 */
	public void clear()
		{
		checkMutable();
		// Drops the whole table instead of emptying it, unlike removeAll(); the next put allocates
		// a new 16-bucket table.
		table=null;
		}

	/**
	 * Returns true if this dictionary maps a key to a value, false otherwise.
	 *
	 * @param key the key to search for in this dictionary
	 * @return true if this dictionary contains the specified
	 *     key, false otherwise
	 */
	public boolean containsKey(String key)
		{
		return (table==null)?false:table.containsKey(key);
		}

	/**
	 * Performs a deep copy of this Attr.
	 * @return a clone of this Attr.
	 */
	public BobAttr deepCopy()
		{
		// The copy has its own table and its own copy of every value, so later changes on either
		// side do not reach the other.
		DictAttr newDict=new DictAttr();
		for (Enumeration enumeration=keys(); enumeration.hasMoreElements(); )
			{
			String key=(String)enumeration.nextElement();
			BobAttr val=get(key);
			// Values are never null here because Hashtable refuses null values in put.
			newDict.put(key, val.deepCopy());
			}
		return newDict;
		}

	/**
	 * Returns an enumeration of the values in this dictionary.
	 *
	 * @return an enumeration of the values in this dictionary
	 * @see     java.util.Enumeration
	 * @see       com.garderen.common.client.util.DictAttr#keys()
	 */
	public Enumeration elements()
		{
		return (table==null)?(Enumeration)new NullEnumeration():table.elements();
		}

	public boolean equals(Object o)
		{
		// class check
		if (! (o instanceof DictAttr)) return false;
		DictAttr that=(DictAttr)o;
		// equality check
		if (this==that) return true;
		// size check
		if (that.size()!=size()) return false;
		// key/value check
		for (Enumeration enumeration=keys(); enumeration.hasMoreElements(); )
			{
			String key = (String)enumeration.nextElement();
			BobAttr thatVal=that.get(key);
			// A key missing on the other side makes them unequal; present values are compared with
			// the value class's own equals.
			if (thatVal==null) return false;
			BobAttr thisVal=get(key);
			if (!thisVal.equals(thatVal)) return false;
			}
		return true;
		}

	/**
	 * Gets the Attr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the attribute to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 * @see       com.garderen.common.client.util.DictAttr#add(java.lang.String, boolean)
	 * @see       com.garderen.common.client.util.DictAttr#add(java.lang.String, int)
	 */
	public BobAttr get(String key)
		{
		return (table==null)?null:(BobAttr)table.get(key);
		}

	/**
	 * Gets the boolean value associated with the specified key in this
	 * dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the boolean to which the key maps in this dictionary, false if the
	 * dictionary contains no mapping for this key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public boolean getBool(String key)
		{
		BobAttr attr=get(key);
		// A missing key reads as false; a present value is read by its own toBool, which includes
		// the "y"/"n" strings written by put(String, boolean).
		return (attr==null)?false:attr.toBool();
		}

	/**
	 * Gets the DateAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the date to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 */
	public VDate getDate(String key)
		{
		BobAttr attr=get(key);
		// Unlike the other typed getters this never throws on a mismatched type. A DateAttr yields
		// its date, a ListAttr is converted to a new VDate, and anything else, NilAttr included,
		// gives null.
		if (attr instanceof DateAttr) return ((DateAttr)attr).getDate();
		if (attr instanceof ListAttr) return new VDate((ListAttr)attr);
		return null;
		}

	/**
	 * Gets the DictAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the dictionary to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 */
	public DictAttr getDict(String key)
		{
		BobAttr attr=get(key);
		// A stored NilAttr reads as absent. Any other value that is not a DictAttr throws
		// ClassCastException; the getters below follow the same rule for their own types.
		if (attr==null || attr instanceof NilAttr) return null;
		return (DictAttr)attr;
		}

	/**
	 * Gets the ErrorAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the error to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 */
	public ErrorAttr getError(String key)
		{
		BobAttr attr=get(key);
		if (attr==null || attr instanceof NilAttr) return null;
		return (ErrorAttr)attr;
		}

	/**
	 * Gets the ExpAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the expression to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 */
	public ExpAttr getExp(String key)
		{
		BobAttr attr=get(key);
		if (attr==null || attr instanceof NilAttr) return null;
		return (ExpAttr)attr;
		}

	/**
	 * Gets the FloatAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the floating point number to which the key maps in this dictionary,
	 * or null if the dictionary contains no mapping for this key
	 */
	public FloatAttr getFloat(String key)
		{
		BobAttr attr=get(key);
		if (attr==null || attr instanceof NilAttr) return null;
		return (FloatAttr)attr;
		}

	/**
	 * Gets the IntAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the integer to which the key maps in this dictionary, or null if the
	 * dictionary contains no mapping for this key
	 */
	public IntAttr getInt(String key)
		{
		BobAttr attr=get(key);
		if (attr==null || attr instanceof NilAttr) return null;
		return (IntAttr)attr;
		}

	/**
	 * Gets the ListAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the list to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 */
	public ListAttr getList(String key)
		{
		BobAttr attr=get(key);
		if (attr==null || attr instanceof NilAttr) return null;
		return (ListAttr)attr;
		}

	/**
	 * Gets the StringAttr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @return the string to which the key maps in this dictionary, or null if
	 * the dictionary contains no mapping for this key
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public String getString(String key)
		{
		BobAttr attr=get(key);
		if (attr==null || attr instanceof NilAttr) return null;
		// Keys written by put(String, boolean) hold StringAttrs, so this returns "y" or "n" for
		// them.
		return ((StringAttr)attr).getValue();
		}

	/**
	 * Returns a list of the keys in this dictionary.
	 *
	 * @return a list of the keys in this dictionary, unsorted.
	 * @see       com.garderen.common.client.util.DictAttr#keys()
	 * @see       com.garderen.common.client.util.DictAttr#elements()
	 */
	public StringList keyList()
		{
		StringList l=new StringList();
		for (Enumeration e=keys(); e.hasMoreElements(); ) l.add((String)e.nextElement());
		return l;
		}

	/**
	 * Returns an enumeration of the keys in this dictionary.
	 *
	 * @return an enumeration of the keys in this dictionary
	 * @see     java.util.Enumeration
	 * @see       com.garderen.common.client.util.DictAttr#keys(boolean)
	 * @see       com.garderen.common.client.util.DictAttr#elements()
	 */
	public Enumeration keys()
		{
		return (table==null)?(Enumeration)new NullEnumeration():table.keys();
		}

	/**
	 * Returns an enumeration of the keys in this dictionary.
	 *
	 * @return either sorted or unsorted keys.
	 * @see     java.util.Enumeration
	 */
	public Enumeration keys(boolean sortKeys)
		{
		if (sortKeys)
			{
			// Sorting works on a copied key list, so the returned enumeration does not follow
			// later changes to the dictionary.
			StringList l=keyList();
			l.sort();
			return l.elements();
			}
		else
			return keys();
		}

	/**
	 * Print this attribute value to a printer writer, without wire mode and
	 * with unsorted keys.
	 *
	 * @param pw the printer writer.
	 * @param indent the current level of indentation.
	 * @see       com.garderen.common.client.util.DictAttr#print(java.io.PrintWriter, int, boolean, boolean)
	 */
	public void print(PrintWriter pw, int indent)
		{
		print(pw, indent, false, false);
		}

	/**
	 * Print this attribute value to a printer writer.
	 *
	 * @param pw the printer writes
	 * @param indent the current level of indentation
	 * @param wireMode is a flag which sets string value into special string format which
	 * will be used by the SDK for communication about BOB
	 * @param sortKeys whether the keys should be printed in sorted order
	 * @see       com.garderen.common.client.util.DictAttr#print(java.io.PrintWriter, int)
	 */
	public void print(PrintWriter pw, int indent, boolean wireMode, boolean sortKeys)
		{
		Enumeration enumeration=keys(sortKeys);
		printSpaces(pw, indent);
		pw.println("{");
		indent++;
		while (enumeration.hasMoreElements())
			{
			String key=(String)enumeration.nextElement();
			BobAttr val=get(key);
			printSpaces(pw, indent);
			pw.print("[ ");
			pw.print("\"");
			pw.print(key);
			pw.print("\"");
			pw.print(",");
			// Columns used before the value, counting indent as columns: indent, "[ " (2), the two
			// quotes (2) and the comma (1). With indent 2 and key "Name" that is 11, leaving 61 of
			// the 72-column budget.
			int size=indent+key.length()+5;
			int avail=72-size;
			String line= null ;
			if( val instanceof DictAttr )
				{
				line=((DictAttr)val).toString(wireMode, sortKeys);
				}
			else if ( val instanceof ListAttr )
				{
				line=((ListAttr)val).toString(wireMode, sortKeys);
				}
			else
				{
				line=val.toString(wireMode);
				}
			if (line.length()<=avail) { pw.print(" "); pw.print(line); pw.print(" "); }
			else
				{
				// Second try puts the value alone on the next line at indent+2; with indent 2 that
				// leaves 68 columns.
				size=indent+2;
				avail=72-size;
				if (line.length()<=avail)
					{
					// put on new line
					pw.println();
					printSpaces(pw, indent+2);
					pw.print(line);
					pw.println();
					printSpaces(pw, indent);
					}
				else
					{
					// Too long for either layout: nested lists and dictionaries print themselves
					// over several lines one level deeper. A scalar stays on the same line
					// whatever its length.
					if (val instanceof ListAttr)
						{
						pw.println();
						((ListAttr)val).print(pw, indent+1, wireMode, sortKeys);
						pw.println();
						printSpaces(pw, indent);
						}
					else if( val instanceof DictAttr )
						{
						pw.println();
						((DictAttr)val).print(pw, indent+1, wireMode, sortKeys);
						pw.println();
						printSpaces(pw, indent);
						}
					else
						{
						pw.print(" "); pw.print(line); pw.print(" ");
						}
					}
				}
			// Every entry but the last is followed by a comma.
			if (enumeration.hasMoreElements()) { pw.println("],"); }
			else { pw.println("]"); }
			}
		indent--;
		printSpaces(pw, indent);
		// No newline after the closing brace; the caller decides what follows, as the nested calls
		// above do with println.
		pw.print("}"); 
		}

	/**
	 * Adds all the values in the given dictionary to this dictionary.
	 *
	 * @param da the values to add
	 */
	public void put(DictAttr da)
		{
		checkMutable();
		// A null argument throws NullPointerException. Entries from da replace existing ones with
		// the same key, and the values are shared, not copied.
		for (Enumeration enumeration=da.keys(); enumeration.hasMoreElements(); )
			{
			String key=(String)enumeration.nextElement();
			BobAttr val=da.get(key);
			put(key, val);
			}
		}

	/**
	 * Sets the Attr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @param f the Attr to which the key is mapped in this dictionary
	 */
	public void put(String key, float f)
		{
		put(key, new FloatAttr(f));
		}

	/**
	 * Sets the Attr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @param i the Attr to which the key is mapped in this dictionary
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public void put(String key, int i)
		{
		put(key, new IntAttr(i));
		}

	/**
	 * Sets the Attr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @param val the Attr to which the key is mapped in this dictionary
	 * @see       com.garderen.common.client.util.DictAttr#get(java.lang.String)
	 */
	public void put(String key, BobAttr val)
		{
		checkMutable();
		// The table is created on first put. With 16 buckets and load factor 4.0 the threshold is
		// 16*4 = 64, so it does not rehash until about 64 entries are held.
		if (table==null) table=new Hashtable(16, 4.0f);
		// Keys are interned so equal keys share one String instance. Lookups still match by
		// equals, so callers need not intern. A null key throws NullPointerException here, and
		// Hashtable rejects a null value, so the table never holds either.
		table.put(key.intern(), val);
		}

	/**
	 * Sets the Attr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @param da the date to which the key is mapped in this dictionary
	 */
	public void put(String key, VDate da)
		{
		// A null date throws NullPointerException here.
		put(key, da.toAttr());
		}

	/**
	 * Sets the Attr associated with the specified key in this dictionary.
	 *
	 * @param key the key in this dictionary
	 * @param s the String to which the key is mapped in this dictionary
	 */
	public void put(String key, String s)
		{
		if (s==null)
			put(key, NilAttr.nil);
		else
			put(key, new StringAttr(s));
		}

	/**
	 * Sets the Attr associated with the specified key in this dictionary.
	 * The boolean is stored as the string "y" or "n".
	 *
	 * @param key the key in this dictionary
	 * @param b the boolean to which the key is mapped in this dictionary
	 */
	public void put(String key, boolean b)
		{
		// Booleans are stored as StringAttr "y" or "n", not as a separate boolean type.
		put(key, (b)?"y":"n");
		}

	/**
	 * Removes the key (and its corresponding value) from this dictionary.
	 * If the key is not in this dictionary, nothing happens.
	 *
	 * @param key the key that needs to be removed
	 */
	public void remove(String key)
		{
		checkMutable();
		if (table!=null) table.remove(key);
		}

	/**
	 * Removes all mappings from this dictionary. If the dictionary is already
	 * empty, nothing happens.
	 */
	public void removeAll()
		{
		checkMutable();
		if (table!=null) table.clear();
		}

	/**
	 * Walks through the DictAttr, finds attrs that are ErrorAttrs, and replaces
	 * them with NilAttrs. This is useful when there are many columns in a select
	 * where it's not practical to deal with each one; the user can ask only for
	 * content of interest and ignore all the ErrorAttrs.
	 */
	public void setErrorsToNil()
		{
		checkMutable();
		for (Enumeration enumeration=keys(); enumeration.hasMoreElements(); )
			{
			String key=(String)enumeration.nextElement();
			BobAttr val=get(key);
			// Replacing the value of a key already present adds no entry, so the enumeration keeps
			// walking the same set of keys.
			if (val instanceof ErrorAttr) put(key, NilAttr.nil);
			}
		}

	/**
	 * Marks this attribute immutable so that it can never be modified, and it can be
	 * shared with other threads. If the flag is set, all contained values are
	 * marked immutable too.
	 *
	 * @param do_it set to true to make a subtree immutable
	 */
	public void setImmutable(boolean do_it)
		{
		super.setImmutable(do_it);
		// Only a true flag spreads to the values, through each value's own setImmutable. Calling
		// with false changes this node alone.
		if (do_it)
			{
			for (Enumeration enumeration=keys(); enumeration.hasMoreElements(); )
				{
				String key=(String)enumeration.nextElement();
				BobAttr val=get(key);
				val.setImmutable(do_it);
				}
			}
		}

	/**
	 * Returns the number of key-value mappings in this dictionary.
	 *
	 * @return  the number of key-value mappings in this dictionary
	 */
	public int size() { return (table==null)?0:table.size(); }

	/**
	 * Return a string representation of the DictAttr using the Wire Protocol
	 * syntax.
	 *
	 * @param wireMode is a flag which sets string value into special string format which
	 * will be used by the SDK for communication about BOB
	 * @return string representation of DictAttr
	 */
	public String toString(boolean wireMode)
		{
		return toString(wireMode, false);
		}

	/**
	 * Return a string representation of the DictAttr using the Wire Protocol
	 * syntax.
	 *
	 * @param wireMode is a flag which sets string value into special string format which
	 * will be used by the SDK for communication about BOB
	 * @param sortKeys whether the keys should be printed in sorted order
	 * @return string representation of DictAttr
	 */
	public String toString(boolean wireMode, boolean sortKeys)
		{
		StringBuffer buf=new StringBuffer();
		Enumeration enumeration=keys(sortKeys);
		// Compact single-line form: two entries give {["a", x], ["b", y]}, with x and y each
		// value's own string.
		buf.append('{');
		while (enumeration.hasMoreElements())
			{
			String key=(String)enumeration.nextElement();
			BobAttr val=get(key);
			buf.append('[');
			buf.append('"');
			buf.append(key);
			buf.append('"');
			buf.append(", ");
			if( val instanceof DictAttr )
				{
				buf.append(((DictAttr)val).toString(wireMode, sortKeys));
				}
			else if( val instanceof ListAttr )
				{
				buf.append(((ListAttr)val).toString(wireMode, sortKeys));
				}
			else
				{
				buf.append(val.toString(wireMode));
				}
			buf.append(']');
			if (enumeration.hasMoreElements()) buf.append(", ");
			}
		buf.append('}');
		return buf.toString();
		}

	/**
	 * Trace this attribute value to a stream. Formatting rules apply.
	 *
	 * @param ps the print stream.
	 * @param indent the current level of indentation.
	 */
	public void trace(PrintStream ps, int indent)
		{
		printSpaces(ps, indent);
		ps.println("(");
		// determine name column width
		int maxlen=0;
		// First pass finds the longest key so every " = " lines up in the second pass. With keys
		// "id" and "name" maxlen is 4 and "id" gets 2 padding spaces.
		Enumeration enumeration=keys();
		while (enumeration.hasMoreElements())
			{
			String key=(String)enumeration.nextElement();
			int len=key.length();
			if (len>maxlen) maxlen=len;
			}
		enumeration=keys();
		while (enumeration.hasMoreElements())
			{
			String key=(String)enumeration.nextElement();
			BobAttr val=get(key);
			int gap=maxlen-key.length();
			printSpaces(ps, indent+1); ps.print(key); if (gap>0) printSpaces(ps, gap); ps.print(" = ");
			// Nested dictionaries and lists start on their own line one level deeper. Scalars are
			// traced with indent 0 because the output is already past the key.
			if ( val instanceof DictAttr || val instanceof ListAttr)
				{
				ps.println();
				val.trace(ps, indent+1);
				}
			else
				val.trace(ps, 0);
			ps.println();
			}
		printSpaces(ps, indent);
		ps.print(")");
		}
	}
