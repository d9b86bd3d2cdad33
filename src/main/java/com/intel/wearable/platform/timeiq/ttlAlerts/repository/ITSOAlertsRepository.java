package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.List;

/**
 * Each method is atomic on its own. A read followed by a write through two separate calls can
 * interleave with other threads, so use setAlertWakeUp when state and wake-up time must change
 * together.
 */
public interface ITSOAlertsRepository {

	/**
	 * ** The repository Holds the alert anchor(TSOAlert) and other alert Meta-Data anchored with the repository
	 * (without exposing it)
	 * 
	 * ** The repository is shared between multiple producers and consumers, the repository provides its own
	 * synchronization on which the consumers can rely on - as long as the consumer doesn't need anything
	 * "out of the repository" there is no need to use another synchronization scheme...
	 * 
	 * ** Using the repository (with its lock) as the synchronization base, any two calls to the repository are thread
	 * safe regardless of the actual API calls... KEEP THINKING ABOUT IT (and document any non-obvious cases...)
	 * 
	 */

	TSOAlertInner addAlert(TSOAlert alert);

	/**
	 * return the alert matching the id or null if not found
	 * 
	 * @param id
	 *            - the alert id
	 */
	TSOAlert getAlertWithId(String id);

	/**
	 * return the alert data matching the id or null if not found
	 * 
	 * @param id
	 *            - the alert id
	 */
	TSOAlertInner getAlertDataWithId(String id);

	/**
	 * delete the alert matching the id
	 * 
	 * @param alertId
	 *            - the alert id
	 */
	boolean deleteAlert(String alertId);

	/**
	 * delete all alerts
	 */
	void deleteAll();

	/**
	 * return a list containing all current alerts
	 */
	List<TSOAlert> getAllAlerts();

	/**
	 * Snapshot of all alert data in no defined order. Use the sorted variant for creation order.
	 */
	List<TSOAlertInner> getAllAlertsData();

	List<TSOAlert> getAllAlertsSortedByCreationTime();

	/**
	 * Ascending by creation time, as defined by TSOAlertInner.compareTo.
	 */
	List<TSOAlertInner> getAllAlertsDataSortedByCreationTime();

	/**
	 * Changes only the state; the wake-up time is left as it was.
	 */
	void setAlertState(String alertId, AlertState alertState);

	/**
	 * set state & wake up time for alert. Avoid race conditions.
	 * 
	 */
	void setAlertWakeUp(String alertId, long nextWakeUpTime, AlertState state);

	/**
	 * Set the last route data in the alert
	 */
	void setLastRouteData(String alertId, ResultData<TtlRouteData> lastRouteData);

	/**
	 * returns the time diff of the next reminder relative to the alert arrival time, or null if there is no next
	 * reminder
	 */
	Long getNextReminderTimeDiff(String alertId);

	/**
	 * move the reminder index to the next index (if exists) return true if success (if there's next reminder) or false
	 * otherwise
	 */
	boolean moveToNextReminder(String alertId);

	/**
	 * @return true iff another reminder exists for this alert
	 */
	boolean hasNextReminder(String alertId);
}
