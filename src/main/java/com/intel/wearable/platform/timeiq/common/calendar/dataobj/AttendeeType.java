/*
 * Enumerates four attendee roles, including a NONE value and RESOURCE.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum AttendeeType {
	NONE,
	REQUIRED,
	OPTIONAL,
	RESOURCE;

}
