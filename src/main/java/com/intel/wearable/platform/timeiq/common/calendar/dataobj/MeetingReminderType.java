/*
 * Enumerates the three channels a meeting reminder can be sent through.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum MeetingReminderType {
	NOTIFICATION,
	EMAIL,
	SMS;

}
