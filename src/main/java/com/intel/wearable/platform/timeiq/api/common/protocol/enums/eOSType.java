package com.intel.wearable.platform.timeiq.api.common.protocol.enums;

/**
 * Defines the operation system running on a device
 */
public enum eOSType {
	/**
	 * IOS_SANDBOX is a separate constant, so a check for IOS does not match it.
	 */
	ANDROID,
    IOS_SANDBOX,
    IOS
}
