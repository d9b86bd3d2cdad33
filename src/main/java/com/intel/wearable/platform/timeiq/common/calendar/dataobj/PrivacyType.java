/*
 * Four privacy levels a meeting can carry, with DEFAULT listed last.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum PrivacyType {
	PRIVATE,
	CONFIDENTIAL,
	PUBLIC,
	DEFAULT;
}
