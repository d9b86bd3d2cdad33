/*
 * Internal trigger lifecycle states, running from new and registered to triggered, canceled, ended
 * or overdue.
 */
package com.intel.wearable.platform.timeiq.triggers;

public enum TriggerStatusInner
{
	NEW,

	REGISTERED,

	TRIGGERED,

	CANCELED,

	ENDED,

	OVERDUE
}
