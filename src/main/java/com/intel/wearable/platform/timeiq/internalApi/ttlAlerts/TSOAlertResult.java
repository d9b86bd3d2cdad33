/*
 * Base for alert results: holds the alert, the time it was triggered and optional route data, all
 * fixed at construction. The constructor rejects a null alert, so subclasses and callers can rely
 * on getAlert never returning null.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

/**
 * common attributes/fields of an alert result
 *
 */
public class TSOAlertResult {
	
	private final TSOAlert m_alert;
	private final long m_triggeredTime;
	private final TtlRouteData m_ttlRouteData;
	/**
	 * Shared prefix for subclass log tags, giving values such as "TSO TSOAlertTriggeredResult".
	 */
	protected final static String PREFIX_TAG = "TSO ";

	public TSOAlertResult(TSOAlert alert, long triggeredTime, TtlRouteData routeData) {
		super();
		if (alert == null) {
			throw new IllegalArgumentException("TSOAlertResult: alert must not be null");
		}
		m_alert = alert;
		m_triggeredTime = triggeredTime;
		m_ttlRouteData = routeData;

	}

	public TSOAlert getAlert() {
		return m_alert;
	}

	public long getTriggeredTime() {
		return m_triggeredTime;
	}

	public TtlRouteData getRouteData() {
		return m_ttlRouteData;
	}

	@Override
	public String toString() {
		String desc = "";
		if (m_alert != null) {
			desc  += "alertTag=" + m_alert.getTag() + " alertId=" + m_alert.getId() + "\n";
		}
		// route data, when present, replaces the alert description
		if (m_ttlRouteData != null) {
			desc  = m_ttlRouteData.toString() + "\n";
		}

		// Example: with route data set, the output is the route text, a newline, then this extra
		// blank line, and the alert tag and id are dropped.
		desc  += "\n";

		return desc;
	}
	


}
