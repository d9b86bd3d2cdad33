/*
 * Direction held by IMMessageObj, written to maps by name().
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum IMMessageDirection {

	INCOMING,
	OUTGOING,
	EMAIL,
	NA
}
