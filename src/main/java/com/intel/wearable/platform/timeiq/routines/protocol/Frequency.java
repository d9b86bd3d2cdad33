/*
 * Two recurrence values, WEEKLY and BI_WEEKLY, with no behavior attached.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

public enum Frequency {

	WEEKLY,
	BI_WEEKLY,
}
