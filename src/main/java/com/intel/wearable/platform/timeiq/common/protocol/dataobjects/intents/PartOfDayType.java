/*
 * Parts of the day held in When.partOfDay, mapped by name.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum PartOfDayType {

	MORNING,
	NOON,
	AFTERNOON,
	EVENING,
	NIGHT,
	TONIGHT,
	MIDNIGHT,
	NA
}
