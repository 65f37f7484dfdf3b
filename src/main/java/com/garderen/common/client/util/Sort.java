package com.garderen.common.client.util;

import java.util.Vector;

/**
 * Sorting of Vectors with a VComparator.
 */
public final class Sort {

	/**
	 * Sorts the Vector in place, ascending by the comparator.
	 */
	public static void quickSort(Vector v, VComparator c) {
		quickSort(v, c, 0, v.size() - 1);
	}

	private static void quickSort(Vector v, VComparator c, int lo, int hi) {
		while (lo < hi) {
			Object pivot = v.elementAt((lo + hi) >>> 1);
			int i = lo, j = hi;
			while (i <= j) {
				while (c.compare(v.elementAt(i), pivot) < 0) i++;
				while (c.compare(v.elementAt(j), pivot) > 0) j--;
				if (i <= j) {
					Object tmp = v.elementAt(i);
					v.setElementAt(v.elementAt(j), i++);
					v.setElementAt(tmp, j--);
				}
			}
			// recurse into the smaller part, loop on the larger one
			if (j - lo < hi - i) {
				quickSort(v, c, lo, j);
				lo = i;
			} else {
				quickSort(v, c, i, hi);
				hi = j;
			}
		}
	}
}
