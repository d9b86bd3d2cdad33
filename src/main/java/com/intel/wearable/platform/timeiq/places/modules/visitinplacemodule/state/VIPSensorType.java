package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

/**
 * Marks which input caused a transition. StartSuspendState compares lastDecidingSensorType against
 * WIFI.
 */
public enum VIPSensorType {
		/**
		 * when state change is caused by FUSE algorithm
		 */
		FUSE,
		/**
		 * when state changes is caused by WIFI update
		 */
		WIFI,
		/**
		 * when state change is caused by MOT update
		 */
		MOT,
		/**
		 * when the it is discovered that the virtual geo-fence has been left or entered
		 */
		GEO_FENCE,
		/**
		 * when the NULL source is meant to link a state to a visit (temporal state) 
		 */
		VISIT
}
