/*
 * Closed set of four intent kinds: CALL, DO, BE and NOTIFY.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum IntentType {

	CALL,
	DO,
	BE,
	NOTIFY
}
