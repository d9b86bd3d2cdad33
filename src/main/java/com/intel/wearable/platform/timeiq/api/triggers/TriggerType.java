/*
 * Kinds of trigger; each trigger holds one, stored in maps by name.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

public enum TriggerType {
	CHARGE, MOT, PLACE, EXACT_TIME, WHEN_FREE, PART_OF_DAY,
    TIME_RANGE, AFTER_MEETING, LATER_TODAY, BEFORE_LEAVE_TO,
    WAKE_UP
}
