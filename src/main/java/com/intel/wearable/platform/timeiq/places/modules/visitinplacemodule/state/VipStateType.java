/*
 * Enumerates the states a visit-in-place tracker can report.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

public enum VipStateType {
	Unknown,
	StartSuspend,
	Start,
	InProgress,
	EndSuspend,
	End
}
