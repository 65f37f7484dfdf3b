package com.garderen.common.client.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SmartList is generally compatible with java.util.Vector.
 *
 * This is a list that generates as few objects as possible.
 * The size of a collection of objects in a SmartList is as small as possible
 * up to size=1, where the size of the set of objects is essentially the
 * same as for the object itself.
 *
 * This implementation allocates a java.util.Vector when two or more
 * elements are added to the list. When elements are removed to bring a
 * Vector down to one element, the element is removed from the Vector
 * and the Vector is discarded.
 */

public class SmartList implements VList, Serializable
{
	private static final boolean debug = false;
	///////////////////////////////////////////////////
	/////////// data /////////////////////////////////
	/////////////////////////////////////////////////////

	static final long serialVersionUID = -5765132389314277181L;

	/**
	 * Three states: null means empty, a single object means one element, and a Vector (with
	 * isVector set) means two or more. While isVector is false, a null element cannot be told
	 * apart from an empty list.
	 */
	protected Object list; // the single element, or a Vector of elements
	protected boolean isVector; // has the list expanded beyond 1 elmt?
	protected boolean readOnly;
	
	///////////////////////////////////////////////////
	/////////// constructors /////////////////////////////
	/////////////////////////////////////////////////////

	public SmartList () {
		list = null;
		isVector = false;
	}

	/**
	 * A size of 1 or less keeps the empty single form. A larger size preallocates an empty Vector,
	 * so isVector can be true with zero elements until something is added.
	 */
	public SmartList (int size) {
		if (size > 1) {
			list = new Vector(size);
			isVector = true;
		}
	}

	public SmartList (SmartList toCopy) {
		if (toCopy.isVector) {
			// Vector.clone copies the Vector but not its elements, so both lists share the same
			// element objects while their structure changes independently.
			list = ((Vector)toCopy.list).clone();
			isVector = true;
		} else {
			list = toCopy.list;
			isVector = false;
		}
	}

	///////////////////////////////////////////////////
	///////////// methods ////////////////////////////////
	/////////////////////////////////////////////////////

	/**
	* append the given list on to this one
	*/
	public void add (SmartList newElmts) {
		// Every mutator silently does nothing while readOnly is set, and pop and popTail return
		// null.
		if (readOnly)
			return;
		Enumeration e = newElmts.elements();
		while (e.hasMoreElements()) {
			add (e.nextElement());
		}
	}

	/**
	* add the given object on the end of the list.
	* if the current list has two or more elements, then we have a Vector.
	* if the current list has one element, we have that element.
	* if the current list has no elements, we have null object.
	*/
	public void add (Object obj) {
		if (readOnly)
			return;

		if (list == null) list = obj;
		else {
			if (isVector) {
				((Vector)list).addElement (obj);
			} else {
				// Promotion to a Vector keeps the old element first, so order is preserved.
				Object oldObj = list;
				list = new Vector();
				isVector = true;
				((Vector)list).addElement (oldObj);
				((Vector)list).addElement (obj);
			}
		}
	}

	/**
	* append the given Vector.
	*/
	public void add (Vector v) {
		if (readOnly)
			return;

		for (Enumeration e = v.elements();
			e.hasMoreElements();
			add (e.nextElement()) ) {
		}
	}

	/**
	 * The given list is stored as one element, not appended element by element.
	 */
	public void addAsElement (SmartList v) {
		if (readOnly)
			return;

		add ((Object)v);
	}

	public void addAsElement (Vector v) {
		if (readOnly)
			return;

		add ((Object)v);
	}

	public void clear() {
		if (readOnly)
			return;

		list = null;
		isVector = false;
	}

	/**
	* does the given Object match (==) one in my list
	*/
	public boolean contains (Object obj) {
		return indexOf (obj) >= 0;
	}
	
	/**
	* does the given Object say "equals" to one in my list
	*/
	public boolean containsMatch (Object obj) {
		return indexOfMatch (obj) >= 0;
	}


	public Object elementAt (int index) {
		// In single form the index is ignored, and the result is the element, or null when empty.
		if (isVector) return ((Vector)list).elementAt(index);
		return list;
	}

	public Enumeration elements() {
		if (isVector) return ((Vector)list).elements();
		return new ObjectEnumeration (list);
	}


	public boolean equals (Object obj) {
		if (!(obj instanceof SmartList))
			return false;
		SmartList that = (SmartList) obj;
		if (this == that)
			return true;
		if (that.size() != this.size())
			return false;
		Enumeration thisEnum = elements();
		Enumeration thatEnum = that.elements();
		while (thisEnum.hasMoreElements()) {
			Object thisElmt = thisEnum.nextElement();
			Object thatElmt = thatEnum.nextElement();
			// Elements must be non-null, because equals is called on each element of this list.
			if (!thisElmt.equals(thatElmt))
				return false;
		}
		return true;
	}

	public int hashCode () {
		int hash = 1;
		for (Enumeration e = elements(); e.hasMoreElements();)
			hash = 31 * hash + e.nextElement().hashCode();
		return hash;
	}

	public boolean equals (Object obj, boolean ignoreOrder) {
		if (!ignoreOrder)
			return equals (obj);
		if (!(obj instanceof SmartList))
			return false;
		SmartList that = (SmartList) obj;
		if (this == that)
			return true;
		if (that.size() != this.size())
			return false;
		// Make a copy and remove each element from it as it is compared
		SmartList thatCopy = new SmartList (that);
		// for each element in this...
		for (Enumeration thisEnum = elements(); thisEnum.hasMoreElements();) {
			Object thisElmt = thisEnum.nextElement();
			// find a match in copy
			boolean objFound = false;
			for (Enumeration thatEnum = thatCopy.elements();
					thatEnum.hasMoreElements();) {
				Object thatElmt = thatEnum.nextElement();
				// if found, remove it from copy, break to next element of this
				if (thisElmt.equals (thatElmt)) {
					thatCopy.remove (thatElmt);
					objFound = true;
					break;
				}
			}
			// if not found, fail
			if (!objFound)
				return false;
		}
		return true;
	}

	public Object head() {
		return (size() > 0) ? elementAt (0) : null;
	}

	/**
	* reference compare
	*/
	public int indexOf (Object obj) {
		int index = 0;
		for (Enumeration e = elements(); e.hasMoreElements(); index++) {
			Object temp = e.nextElement();
			if (temp == obj)
				return index;
		}
		return -1;
	}

	/**
	* do the objects claim to be equal.  obj may be null.
	*/
	public int indexOfMatch (Object obj) {
		int index = 0;
		for (Enumeration e = elements(); e.hasMoreElements(); index++) {
			Object temp = e.nextElement();
			if (obj == null) {
				if (temp == null)
					return index;
			} else if (obj.equals (temp))
				return index;
		}
		return -1;
	}


	/**
	* add the given obj at the given position
	*/
	public void insert (Object obj, int index) {
		if (readOnly)
			return;

		if (list == null) list = obj;
		else {
			if (isVector) {
				((Vector)list).insertElementAt (obj, index);
			} else {
				// The new Vector holds one element, so index must be 0 or 1; 0 puts obj before the
				// old element.
				Object oldObj = list;
				list = new Vector();
				isVector = true;
				((Vector)list).addElement (oldObj);
				((Vector)list).insertElementAt (obj, index);
			}
		}
	}

	public Object peek () { return head(); }

	public Object pop () {
		if (readOnly)
			return null;

		Object o = head ();
		// A null head is treated as empty, and nothing is removed.
		if (o != null)
			remove (o);
		return o;
	}

	public Object popTail () {
		if (readOnly)
			return null;

		Object o = tail ();
		if (o != null)
			remove (o);
		return o;
	}

	protected static void print (String s) {
		Pr.outn (s);
	}


	public void push (Object o) {
		insert (o, 0);
	}

	/**
	* remove the element obj if it exists. use == to compare.
	*/
	public void remove (Object obj) {
		if (readOnly)
			return;

		if (list == null)
			return;

		if (isVector) {
			Vector v = (Vector)list;
			// Uses ==, and only the first identical occurrence is removed.
			int index = indexOf (obj);
			if (index < 0)
				return;
			v.removeElementAt (index);
			// When only one element remains, the list collapses back to single form and the Vector
			// is discarded.
			if (v.size() == 1) {
				list = v.elementAt (0);
				isVector = false;
			}
		} else {
			if (list == obj) list = null;
		}
	}

	/**
	* Remove any Object in this that is also in "that"
	*/
	public void removeContents (SmartList that) {
		if (readOnly)
			return;

		Enumeration e = that.elements();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			remove (obj);
		}
	}

	/**
	* remove the object at the given index position
	*/
	public void removeElementAt (int index) {
		if (readOnly)
			return;

		// Removal is by identity, so if the same object appears earlier, that earlier occurrence
		// is the one removed.
		Object obj = elementAt (index);
		remove (obj);
	}

	/**
	* replace the object at position index with this obj
	*/
	public void replace (Object obj, int index) {
		if (readOnly)
			return;

		if (index >= this.size())
			throw new ArrayIndexOutOfBoundsException
				(index + " >= " + size());
		if (isVector) {
			((Vector)list).setElementAt (obj, index);
		} else {
			this.list = obj;
		}
	}
	
	public void setReadOnly(boolean val) { readOnly = val; }

	public int size() {
		if (isVector) {
			return ((Vector)list).size();
		} else
			return (list == null) ? 0 : 1;
	}

	public void sort (VComparator c) {
		if (readOnly)
			return;

		if (isVector) {
			// Zero or one element needs no sorting.
			Sort.quickSort ((Vector)list, c);
		}
	}

	public Object tail() {
		int size = size() - 1;
		return (size < 0) ? null : elementAt (size);
	}

	/**
	* The toString of each object in me, comma delimited
	* and placed inside brackets.
	* e.g., [a string,666,(8,9),obvious more]
	*/
	public String toString () {
		StringBuffer buf = new StringBuffer();
		buf.append ('[');
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			buf.append (obj.toString());
			if (e.hasMoreElements())
				buf.append (',');
		}
		buf.append (']');
		return buf.toString();
	}

	/**
	* The toString of each object in me, separated by the given
	* delimiter (none if the delimiter is null).
	* e.g., a string,666,(8,9),obvious
	*/
	public String toString (String delimiter) {
		StringBuffer buf = new StringBuffer();
		for (Enumeration elems=elements(); elems.hasMoreElements(); ) {
			String s = elems.nextElement().toString();
			buf.append (s);
			// The delimiter goes only between elements, never after the last one.
			if (delimiter != null && elems.hasMoreElements())
				buf.append (delimiter);
		}
		return buf.toString();
	}
}
