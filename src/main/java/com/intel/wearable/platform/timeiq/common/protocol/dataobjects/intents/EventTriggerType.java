/*
 * Kinds of trigger an EventTrigger carries, stored in maps by name().
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum EventTriggerType {

	LOCATION,
	EVENT,
	TIME,
	NA
}
