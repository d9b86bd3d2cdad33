/*
 * Transition a MotTrigger requires along with its MotType; stored by name.
 */
package com.intel.wearable.platform.timeiq.api.triggers.mot;

public enum MotTransition {
	START, DURING, END
}
