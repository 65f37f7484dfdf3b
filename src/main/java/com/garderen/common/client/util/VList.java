package com.garderen.common.client.util;

import java.util.Enumeration;

/**
 * A list of objects that can be sized, searched and enumerated.
 */
public interface VList {

	int size();

	boolean contains(Object obj);

	Enumeration elements();
}
