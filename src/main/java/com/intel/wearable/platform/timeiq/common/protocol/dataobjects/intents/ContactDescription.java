/*
 * Closed set of contact-role constants, NA among them; valueOf rejects other names.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum ContactDescription {

	SENDER,
	RECEIVER,
	CONTACT,
	NA
}
