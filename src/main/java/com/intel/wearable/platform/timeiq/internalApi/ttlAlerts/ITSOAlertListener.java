package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Implemented by whoever wants to receive alerts
 * 
 *
 */
public interface ITSOAlertListener {

	/**
	 * called when alert is crossing one of the triggers<br>
	 * 
	 * @param result
	 *            - the alert fired result
	 */
	void onAlertTriggered(TSOAlertTriggeredResult result);

	/**
	 * called when the alert was updated
	 * 
	 * @param result
	 *            - the updated details for same alert
	 */
	void onAlertUpdated(TSOAlertUpdatedResult result);

}
