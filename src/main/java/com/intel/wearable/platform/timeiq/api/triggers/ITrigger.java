/*
 * Read-only view of the fields all triggers share. BaseTrigger implements it and
 * BaseTriggerBuilder can copy from it; it extends Serializable.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

import java.io.Serializable;

public interface ITrigger extends Serializable {
	TriggerType getTriggerType();
	String getId();
	String getTag();
	TriggerStatus getStatus();
	long getTriggeredTime();
	long getDueDate();
	boolean isTriggerDueDate();
}
