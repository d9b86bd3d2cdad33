package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

/**
 * This enum lists the possible trend directions of a signal
 *
 */
public enum TrendDirection {

	// trend is improving
	IMPROVING,
	// trend is not changing
	UNCHANGING,
	// trend is degrading
	DEGRADING
}
