/*
 * Reports experiments as enabled, since isEnabled always returns true.
 */
package com.lanreren.deeper.communication;

public class Experiments {

	public static boolean isEnabled() {
		return true;
	}

}
