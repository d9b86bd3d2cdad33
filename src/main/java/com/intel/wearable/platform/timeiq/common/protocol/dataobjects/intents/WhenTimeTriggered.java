/*
 * Time kinds shared by When.timeTriggered and When.eventTriggered, mapped by name.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum WhenTimeTriggered {

	AFTER,
	BEFORE,
	NEXT,
	AT,
	NOW,
	FREE,
	BETWEEN,
	NA
}
