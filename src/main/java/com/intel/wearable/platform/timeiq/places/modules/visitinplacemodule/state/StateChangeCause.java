package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

/**
 * Records why a state transition happened. NONE means the handler returned null and no transition
 * occurred.
 */
public enum StateChangeCause {
	/**
	 * visit has changed
	 */
	VISIT,
	/**
	 * MOT has changed
	 */
	MOT,
	/**
	 * FUSE IPC has changed
	 */
	FUSE,
	/**
	 * WIFI IPC has changed
	 */
	WIFI,
	/**
	 * not a change. e.g. the current state returned NULL in onXXX method
	 */
	NONE,
	/**
	 * a superior state started
	 */
	SUPERIOR_OTHER_STATE,
	/**
	 * on geo-fence crossing
	 */
	GEO_FENCE,
	/**
	 * when force moving to different state
	 */
	FORCE
}
