/*
 * Per-sample visit status returned by FusedLocVisitDetector.UpdateLocation; VisitEnd marks leaving
 * the STAY cluster state.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

public enum LocVisitState {
	Unknown,
	VisitStart,
	VisitOngoing,
	VisitEnd

}
