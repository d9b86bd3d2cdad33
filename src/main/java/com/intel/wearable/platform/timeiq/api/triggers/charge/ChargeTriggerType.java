/*
 * Charge and battery states a ChargeTrigger can hold.
 */
package com.intel.wearable.platform.timeiq.api.triggers.charge;

public enum ChargeTriggerType {

	CHARGING, NOT_CHARGING, BATTERY_LOW, BATTERY_OK;
	
}
