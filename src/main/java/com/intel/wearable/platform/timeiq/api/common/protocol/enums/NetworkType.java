package com.intel.wearable.platform.timeiq.api.common.protocol.enums;

/**
 * Defines the type of network connection
 */
public enum NetworkType {
	/**
	 * Only WIFI and CELL exist; no constant stands for having no connection.
	 */
	WIFI,
	CELL
}
