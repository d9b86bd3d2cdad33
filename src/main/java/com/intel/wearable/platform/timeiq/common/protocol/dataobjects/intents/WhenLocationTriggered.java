/*
 * Location-trigger kinds held in When.locationTriggered, mapped by constant name.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum WhenLocationTriggered {

	LEAVE,
	APPROACH,
	AT,
	ON_THE_WAY,
	NA
}
