/*
 * Closed set of intent kinds, with NA among the five constants.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum SmsIntent {

	CALL,
	IM,
	DO,
	BE,
	NA
}
