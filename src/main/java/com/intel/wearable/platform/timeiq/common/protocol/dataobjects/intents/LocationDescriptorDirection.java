/*
 * Direction held by LocationDescriptor, mapped by constant name.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

public enum LocationDescriptorDirection {

	TO,
	FROM,
	NA
}
