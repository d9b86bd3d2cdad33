package com.intel.wearable.platform.timeiq.routines.protocol;

/**
 * Granularity for grouping visits: minute buckets, the six PartOfDay ranges, or whole days.
 */
public enum ClusteringUnitType {

	/**
	 * minute bucket
	 */
	MINUTE_BUCKET,
	
	/**
	 * 6 parts of day, see PartOfDay
	 */
	PART_OF_DAY,
	
	/**
	 * Single day
	 */
	DAY,
}
