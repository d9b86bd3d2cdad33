package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

/**
 * Lifecycle of an alert. A newly built TSOAlertInner always starts at UN_REGISTERED.
 */
public enum AlertState {
	UN_REGISTERED, // not in DB
	REGISTERED, // in DB, but not got a reply yet
	WAITING_BEFORE_START, // got a reply, waiting for its time to start
	WAITING, // already between trip start and trip end, waiting for trip end
	RETRYING, // waiting for route-code (in case alert time is unknown)
	DONE, // shouldn't execute any more action on an alert that got to this state
}
