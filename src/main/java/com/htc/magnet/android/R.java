package com.htc.magnet.android;

/**
 * R
 *
 */
public final class R {

	// Disallow public Constructor
	private R() { // Empty
	}
	
}
