/*
 * Picks one ObjectName from an array: null for a null or empty array, the only element for length
 * one, and otherwise a uniformly random index from a new Random.
 */
package oracle.oc4j.admin.jmx.distributed;

import java.util.Random;

import javax.management.ObjectName;

public final class DelegateUtil {

    private DelegateUtil() {
    }

    public static ObjectName getOneRandomly(ObjectName[] names) {
	if (names == null || names.length == 0) {
	    return null;
	}

	if (names.length == 1) {	
	    return names[0];
	}

        Random rnd = new Random();
        int r = rnd.nextInt(names.length);
	return names[r];
    }
}
