/*
 * Enumerates five response states an attendee can hold, starting with NONE.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum AttendeeStatus {
	NONE,
	ACCEPTED,
	DECLINED,
	INVITED,
	TENTATIVE;

}
