/*
 * A two-level importance scale, HIGH or LOW, with no neutral value.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum ImportanceType {
	HIGH,
	LOW;

}
