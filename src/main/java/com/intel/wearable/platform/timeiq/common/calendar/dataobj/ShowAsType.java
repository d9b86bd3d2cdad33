/*
 * Four availability states a meeting can show, from BUSY to OUT_OF_OFFICE.
 */
package com.intel.wearable.platform.timeiq.common.calendar.dataobj;

public enum ShowAsType {
	BUSY,
	AVAILABLE,
	TENTATIVE,
	OUT_OF_OFFICE;

}
