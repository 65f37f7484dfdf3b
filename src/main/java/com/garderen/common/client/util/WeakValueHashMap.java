package com.garderen.common.client.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A WeakValueHashMap is a HashMap whose values are not strongly referenced. An
 * entry in the WeakValueHashMap will automatically be removed when its value is
 * no longer in ordinary use. Once reclamation of a value has occurred, the
 * same action that would be triggered by an explicit <code>remove()
 * </code> will be invoked implicitly. The same goes for <code>size()
 * </code> and other methods that operate on the set of key-value mappings.
 *
**/
public class WeakValueHashMap extends AbstractMap implements Map {
    private static final boolean debug = false;
    // The underlying map is used to store the entries.
    private Map realMap;
    // Entries whose values have been reclaimed are appended to the queue.
    private ReferenceQueue queue = new ReferenceQueue();
    // Returned by the entrySet() method and used for all set operations.
    private Set entrySet;

    /**
     * Default constructor. It constructs this WeakValueHashMap with a
     * default capacity of <tt>1024</tt> and default load factor of
     * <tt>4.0</tt>.
     */
    public WeakValueHashMap() {
	// Load factor 4.0 lets the HashMap hold 1024 × 4 = 4096 entries, about four per bucket, before
	// it resizes.
	this(1024, 4.0f);
    }

    /**
     * Constructs an empty WeakValueHashMap with the specified initial
     * capacity and load factor.
     *
     * @param initialCapacity The initial capacity of the HashMap
     * @param loadFactor The load factor of the HashMap
     **/
    public WeakValueHashMap(final int initialCapacity,
			    final float loadFactor) {
	// Every value stored in realMap is a WeakValue registered on queue. Every write path wraps its
	// value.
	realMap = new HashMap(initialCapacity, loadFactor);
    }

    
     // Clears all the values in the hash map.//
     
    public void clear() { 
	// Draining first keeps later purges from scanning for references whose entries this clear
	// already dropped.
	purgeRefs(); 
	realMap.clear(); 
    } 

    
     // Checks whether the specified key is in the hash map.// 
       
    public boolean containsKey(final Object key) { 
	// A key whose value was reclaimed, or was stored as null, reports false even while its entry
	// still sits in realMap.
	return get(key) != null; 
    } 

     
     // Checks whether the specified value is in the hash map. //
     
    public boolean containsValue(final Object val) { 
	// Works because WeakValue.equals compares referents. containsValue(null) is true when any
	// value was stored as null or has been reclaimed.
	return realMap.containsValue(new WeakValue(this, val)); 
    } 

    
     // Gets the set view of the hash map.//
     
    public Set entrySet() { 
	// One lazily made view. It reads realMap live, so it reflects later changes.
	if (entrySet == null) 
	    entrySet = new EntrySet(this); 
	return entrySet; 
    } 

    
     // Gets the value of the specified key from the hash map. //
     
    public Object get(final Object key) {
	WeakValue ref = (WeakValue) realMap.get(key);
	// Null for an absent key, a reclaimed value or a stored null.
	return ref == null ? null : ref.get();
    }

    
     // Removes all the garbage-collected objects from the hash map.//
     
    public void purgeRefs() { 
	// Remove the references if they are not valid. 
	Reference ref; 
	// poll never blocks. Each reference it returns costs a full scan of realMap.
	while ((ref = queue.poll()) != null) { 
	    removeReference(ref); 
	} 
    } 

    
     // Puts the value of the specified key into the hash map.//
     
    public Object put(final Object key, final Object val) { 
	// Remove garbage-collected objects from the hash map. 
	purgeRefs(); 
	// Only put, remove, clear and EntrySet.remove drain the queue. get and iteration only skip
	// reclaimed values.
	return realMap.put(key, new WeakValue(this, val)); 
    } 

    
     // Removes the specified key from the hash map.//
     
    public Object remove(final Object key) {
	// Remove garbage-collected objects from the hash map.
	purgeRefs();
	WeakValue ref = (WeakValue) realMap.remove(key);
	return ref == null ? null : ref.get();
    }

    
     // Removes the specified reference from the hash map.//
     
    private void removeReference(final Reference ref) {
	// Compared by identity, because with WeakValue.equals any cleared reference would also match
	// entries that hold a stored null.
	for (Iterator iter = realMap.entrySet().iterator(); iter.hasNext(); ) {
	    Map.Entry ent = (Map.Entry) iter.next();
	    if (ent.getValue() == ref) {
		iter.remove();
	    }
	}
    }

    
     // Gets the string representation of this hash map.//
     
    public String toString() {
	// Lists live entries first, then the raw map including reclaimed wrappers.
	StringBuffer buf = new StringBuffer();
	buf.append("WeakValueHashMap:");
	buf.append("\n");
	for (Iterator iter = entrySet().iterator(); iter.hasNext(); ) {
	    Map.Entry ent = (Map.Entry) iter.next();
	    buf.append(ent);
	    buf.append("\n");
	}
	buf.append("\n");
	buf.append("HashMap:");
	buf.append("\n");
	for (Iterator iter = realMap.entrySet().iterator(); iter.hasNext(); ) {
	    Map.Entry ent = (Map.Entry) iter.next();
	    buf.append(ent);
	    buf.append("\n");
	}
	return buf.toString();
    }


     //Provides an entry of the weak value hash map.//
     
    private class Entry implements Map.Entry {
	/**
	 * Wraps the realMap entry itself, so setValue writes into the map while that mapping exists.
	 */
	private Map.Entry ent;
	private Object key;

	/**
	 * Creates an entry with the specified underlying entry with the
	 * hash map and the key.
	 */
	Entry(final Map.Entry ent, final Object key) {
	    this.ent = ent;
	    this.key = key;
	}

	/**
	 * Determines whether this entry equals with the specified object.
	 */
	public boolean equals(Object obj) {
	    if (!(obj instanceof Map.Entry)) { return false; }
	    Map.Entry ent = (Map.Entry) obj;
	    // Values are compared after unwrapping, and a reclaimed value compares as null.
	    return valEquals(key, ent.getKey()) && valEquals(getValue(), ent.getValue());
	}

	/**
	 * Gets the key from the entry.
	 */
	public Object getKey() {
	    return key;
	}

	/**
	 * Gets the value from the entry.
	 */
	public Object getValue() {
	    WeakValue ref = (WeakValue) ent.getValue();
	    return ref == null ? null : ref.get();
	}

	/**
	 * Gets the hash code for this entry.
	 */
	public int hashCode() {
	    Object val = getValue();
	    int keyHash = (key == null ? 0 : key.hashCode());
	    int valHash = (val == null ? 0 : val.hashCode());
	    // Follows the Map.Entry rule: a key hash of 6 and a value hash of 3 give 5.
	    return keyHash ^ valHash;
	}

	/**
	 * Sets the new value of this entry.
	 */
	public Object setValue(final Object value) {
	    return ent.setValue(new WeakValue(WeakValueHashMap.this, value));
	}

	/**
	 * Gets the string representation of the entry.
	 */
	public String toString() {
	    return key + "=" + getValue();
	}

	/**
	 * Determines whether the two specified objects are equal.
	 */
	private boolean valEquals(final Object o1, final Object o2) {
	    return o1 == null ? o2 == null : o1.equals(o2);
	}
    }


     // Provides a weak value of the entry in the weak value hash map.//
     
    private static class WeakValue extends WeakReference {
	private final WeakValueHashMap map;

	/**
	 * Creates a weak value with the specified weak value
	 * hash map and the value.
	 */
	public WeakValue(final WeakValueHashMap map, final Object val) {
	    // Registering on the map's queue is what lets purgeRefs find entries whose value was
	    // reclaimed.
	    super(val, map.queue);
	    this.map = map;
	}

	/**
	 * Determines whether this entry equals with the specified object.
	 */
	public boolean equals(final Object that) {
	    if (this == that) { return true; }
	    if (!(that instanceof WeakValue)) { return false; }
	    Object thisVal = get();
	    Object thatVal = ((WeakValue) that).get();
	    if (thisVal == thatVal) { return true; }
	    // Two cleared references are equal, since both referents are null.
	    return thisVal == null ? thatVal == null : thisVal.equals(thatVal);
	}

	/**
	 * Gets the string representation of the weak value entry.
	 */
	public String toString() {
	    StringBuffer buf = new StringBuffer();
	    buf.append("WeakValue@");
	    buf.append(Integer.toHexString(hashCode()));
	    buf.append("(");
	    buf.append(get());
	    buf.append(")");
	    return buf.toString();
	}


    }


     // Provides entry set of the weak value hash map.//
     private static class EntrySet extends AbstractSet {
	private final WeakValueHashMap map;

	/**
	 * Creates an entry set with the specified weak value hash map.
	 */
	EntrySet(final WeakValueHashMap map) {
	    this.map = map;
	}

	/**
	 * Gets the hash code of the entry set.
	 */
	public int hashCode() {
	    int hash = 0;
	    for (Iterator iter = map.realMap.entrySet().iterator(); iter.hasNext(); ) {
		Map.Entry ent = (Map.Entry) iter.next();
		Object key = ent.getKey();
		Object val = ent.getValue();
		int keyHash = (key == null ? 0 : key.hashCode());
		int valHash = (val == null ? 0 : val.hashCode());
		hash += keyHash ^ valHash;
	    }
	    return hash;
	}

	/**
	 * Checks if the entry set is empty.
	 */
	public boolean isEmpty() {
	    // Walks the iterator, so entries with reclaimed values do not count.
	    return !iterator().hasNext();
	}

	/**
	 * Gets the entry set iterator.
	 */
	public Iterator iterator() {
	    // EntrySetIterator is an inner class, so it needs the outer map instance.
	    return map.new EntrySetIterator(map.realMap.entrySet());
	}

	/**
	 * Removes the specified object from the entry set.
	 */
	public boolean remove(final Object obj) {
	    // Remove garbage-collected objects from the hash map.
	    map.purgeRefs();

	    // If the type is not correct, just return false.
	    if (!(obj instanceof Map.Entry)) { return false; }

	    Map.Entry ent = (Map.Entry) obj;
	    Object key = ent.getKey();
	    WeakValue ref = (WeakValue) map.realMap.get(key);
	    Object entVal = ent.getValue();
	    Object mapVal = ref == null ? null : ref.get();
	    // Passing a null value removes an entry whose value was stored as null or has been
	    // reclaimed.
	    if (mapVal == null) {
		if (entVal == null) {
		    map.realMap.remove(key);
		    return true;
		}
	    } else {
		if (mapVal.equals(entVal)) {
		    map.realMap.remove(key);
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Gets the size of the entry set.
	 */
	public int size() {
	    // Linear in the map's size, and counts only values live at this moment. A later call may
	    // see fewer.
	    int count = 0;
	    for (Iterator iter = iterator(); iter.hasNext(); ) {
		++count;
		iter.next();
	    }
	    return count;
	}

    }


     // Provides entry set iterator of the weak value hash map.//
     private class EntrySetIterator implements Iterator {
	Iterator iter;
	Entry next;
	Entry last;

	/**
	 * Creates the entry set iterator with the specified entry set
	 * of a raw hash map.
	 */
	public EntrySetIterator(final Set realSet) {
	    // over a copy, so that remove() still drops the entry last returned after hasNext() looked ahead
	    iter = new ArrayList(realSet).iterator();
	    next = null;
	}

	/**
	 * Checks if there is a next entry in the iteration.
	 */
	public boolean hasNext() {
	    // A result cached by an earlier look-ahead is handed out before advancing.
	    if (next != null) { return true; }
	    while (iter.hasNext()) {
		Map.Entry ent = (Map.Entry) iter.next();
		WeakValue ref = (WeakValue) ent.getValue();
		Object obj = ref == null ? null : ref.get();
		// The referent is not held, so the Entry's getValue may return null if the value is
		// reclaimed after this check.
		if (obj != null) {
		    next = new Entry(ent, ent.getKey());
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Gets the next entry in the iteration.
	 */
	public Object next() {
	    // Clearing next makes the following hasNext advance past this entry.
	    if (next == null && !hasNext()) { throw new NoSuchElementException(); }
	    Entry ent = next;
	    next = null;
	    last = ent;
	    return ent;
	}

	/**
	 * Removes the current entry pointed by iterator.
	 */
	public void remove() {
	    if (last == null) { throw new IllegalStateException(); }
	    // Removes by key, so a mapping put again under that key since this entry was returned is
	    // removed too. A second call without next throws IllegalStateException.
	    realMap.remove(last.getKey());
	    last = null;
	}
    }


}
