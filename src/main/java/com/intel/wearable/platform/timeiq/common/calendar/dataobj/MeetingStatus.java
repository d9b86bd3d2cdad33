/*
 * Three meeting states, tentative, confirmed or canceled, in that ordinal order.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum MeetingStatus {
	TENTATIVE,
	CONFIRMED,
	CANCELED;

}
