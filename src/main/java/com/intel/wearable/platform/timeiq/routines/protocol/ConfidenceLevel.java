/*
 * Ordered confidence grades, weakest first; helpers compare them by declaration order.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

public enum ConfidenceLevel {

	UNCERTAIN, 
	POSSIBLE, 
	LIKELY, 
	HIGH, 
	CERTAIN
}
