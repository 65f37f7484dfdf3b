package com.garderen.common.client.bob;

import com.garderen.common.client.util.Watchable;
import com.garderen.common.client.util.Watcher;

import java.util.Vector;

/**
 * Consists of static class methods within Bob client library of possible
 * general interest.
 */
public final class Bob {

    private static final boolean debug = false;


	private Bob() {}

	
    /*
    * ---------------------------------------------------------------------------------------------
    * Class methods
    */

    
    /**
     * Compares two OIDs with each other. Returns a number less than 0,
     * 0, or greater than 0 depending on whether the first OID occurs before,
     * at the same position as, or after the second OID, in the natural
     * ordering for BOB objects.
     *
     * @param oidA A BOB OID (of a BOB object)
     * @param oidB A BOB OID (of a BOB object)
     */
    public static int compareOids(String oidA, String oidB) {

		// Both OIDs must have at least four characters and a hexadecimal rest. The prefixes are
		// compared as text first.
		String preA = oidA.substring(0, 4);
		String preB = oidB.substring(0, 4);
	
		int comp = preA.compareTo(preB);
		if (comp != 0)
		    return comp;
	
		String hexA = oidA.substring(4);
		String hexB = oidB.substring(4);
	
		int intA = Integer.parseInt(hexA, 16);
		int intB = Integer.parseInt(hexB, 16);
		
        // For example, equal prefixes with rests "000a" and "0010" give 10 - 16 = -6, so the first
        // OID sorts first.
        return intA - intB;
	}


	/**
	 * Notifies the specified list of watchers, sending the specified watchable as
	 * the first argument and the specified argument as the second argument of update.
	 *
     * @param list The list of Watcher objects to be notified
     * @param watchable The Watchable for the first argument
     * @param argument The argument for the update method
	 */
	public static synchronized void notifyObservers(Vector list, 
						 	Watchable watchable, Object argument) {
		
        // Going from last to first means a watcher that removes itself from the list during update
        // doesn't cause another watcher to be skipped.
        for (int i = list.size(); --i >= 0;) {
            Watcher watcher = (Watcher) list.elementAt(i);
			watcher.update(watchable, argument);
        }
    }
}
