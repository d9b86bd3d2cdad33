package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import java.util.List;

/**
 * The main module for creating and triggering TTL alerts
 * 
 * 
 */
public interface ITSOAlertsEngine {

	/**
	 * Indicates that listener is interested in receiving alerts
	 *
	 * @param listener
	 *            - alert listener
	 */
	void initAlertsProvider(ITSOAlertListener listener);

	/**
	 * Add new alert to be triggered at the right time.
	 * 
	 * @param alert
	 *            the new alert
	 */
	void addAlert(TSOAlert alert);

	/**
	 * Returns the alert for given ID.
	 *
	 * @param alertId
	 *            the unique alert id
	 * @return the alert for the given ID
	 */
	TSOAlert getAlertWithId(String alertId);

	/**
	 * Returns all alerts that were added to the alerts engine via
	 * {@link #addAlert(TSOAlert)}
	 * 
	 * @return a {@link List} of the added alerts
	 */
	List<TSOAlert> getAllAlerts();

	/**
	 * Removes an alert
	 * 
	 * @param alertId
	 *            the unique alert id
	 * @return if alert was removed properly
	 */
	boolean removeAlert(String alertId);

	/**
	 * Removes all alerts
	 * 
	 * @return if all alerts were removed properly
	 */
	boolean removeAllAlerts();

	/**
	 * Cleans all resources allocated for the alerts engine
	 */
	void onDestroy();

	/**
	 * Returns the time difference of the next reminder of an alert.
	 * @param alertId the unique alert id
	 * @return time delta of the next reminder
	 */
	Long getNextReminderTimeDiff(String alertId);

}
