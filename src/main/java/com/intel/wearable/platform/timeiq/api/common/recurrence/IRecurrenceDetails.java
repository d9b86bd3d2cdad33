package com.intel.wearable.platform.timeiq.api.common.recurrence;

/**
 * Client access recurrence details model scheme
 * Getting the recurring event id
 */
public interface IRecurrenceDetails {

	/**
	 * Recurring event id
	 * @return
	 */
	String getId();


}
