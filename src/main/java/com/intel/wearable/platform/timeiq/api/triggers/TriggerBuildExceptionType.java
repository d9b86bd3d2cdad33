/*
 * Reasons a trigger build can fail, passed to TriggerBuildException, whose message is the
 * constant's name.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

public enum TriggerBuildExceptionType {
	PlaceTriggerMustHaveType, PlaceTriggerMustHavePlace, MotTriggerMustHaveType, MotTriggerMustHaveTransitionType, ChargeTriggerMustHaveType, TriggerMustHaveId, TriggerMustHaveType, BeforeLeaveToTriggerMustHavePlace
}
