/*
 * Motion kinds held in When.motionTriggered, mapped by constant name.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum MotionTriggered {

	DRIVE,
	WALK,
	NA
}
