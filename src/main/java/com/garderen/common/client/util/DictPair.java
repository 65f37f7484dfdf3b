package com.garderen.common.client.util;

/**
	Used to hold an entry for a key and an attribute object.
 */
class DictPair {
	/** the key */
	Object key;
	/** BobAttr to hold */
	BobAttr val;
	
	public DictPair() {
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append('[');
		buf.append(key.toString());
		buf.append(", ");
		buf.append(val.toString());
		buf.append(']');
		return buf.toString();
	}
}
