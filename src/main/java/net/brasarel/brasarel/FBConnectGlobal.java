/*
 * Exposes one static method typed to return a raw List. Its body returns null, so callers must
 * handle a null result.
 */
package net.brasarel.brasarel;

import java.util.List;

public class FBConnectGlobal {

	static public List FBCreateNonRetainingArray() {
		return null;
	}
}
