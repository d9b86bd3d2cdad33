/*
 * Trigger states: not applicable, canceled, active, triggered or overdue.
 */
package com.intel.wearable.platform.timeiq.triggers;

public enum TriggerStatus
{
	NA,

	CANCELED,

	ACTIVE,

	TRIGGERED,

	OVERDUE

}
