/*
 * Closed set of action verbs, from BRING to a general DO constant.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum DoBeActionType {

	BRING,
	PICKUP,
	BUY,
	EMAIL,
	SEND,
	REMIND,
	HANDLE,
	DO
}
