/*
 * Result type taken by ITSOAlertListener.onAlertUpdated: it adds the next alert time, the next
 * wake-up time, a terminated flag and an optional reason code to the base result. The six-argument
 * constructor leaves the reason null; the seven-argument one delegates to it and then sets the
 * reason.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

/**
 * calculated route details for an alert
 *
 */
public class TSOAlertUpdatedResult extends TSOAlertResult {
	private static final String TAG = PREFIX_TAG + TSOAlertUpdatedResult.class.getSimpleName();

	/**
	 * Boxed so that either time can be null; toString prints the literal word null when no next
	 * alert time is given.
	 */
	private final Long m_nextAlertTime;
	private final Long m_nextWakeUpTime;
	private final boolean m_isTerminated;
     private UpdateAlertResultType m_resultType;
	
	public TSOAlertUpdatedResult(TSOAlert alert, long triggeredTime, TtlRouteData routeData,
			Long nextAlertTime, Long nextWakeUpTime, boolean isTerminated, UpdateAlertResultType resultType) {

		// Delegating first runs the base null-alert check, and the reason is then set as the only
		// extra field.
		this(alert, triggeredTime, routeData,nextAlertTime, nextWakeUpTime, isTerminated);
		m_resultType = resultType;
	}
    public TSOAlertUpdatedResult(TSOAlert alert, long triggeredTime, TtlRouteData routeData,
                    Long nextAlertTime, Long nextWakeUpTime, boolean isTerminated) {

		super(alert, triggeredTime, routeData);
		m_nextAlertTime = nextAlertTime;
		m_nextWakeUpTime = nextWakeUpTime;
		m_isTerminated = isTerminated;

	}

	public Long getNextAlertTime() {
		return m_nextAlertTime;
	}

	public Long getNextWakeUpTime() {
		return m_nextWakeUpTime;
	}

	public boolean isTerminated() {
		return m_isTerminated;
	}
	public UpdateAlertResultType getResultCode() {
		return m_resultType;
	}



	@Override
	public String toString() {
		String nextAlertTime = "";
		if (m_nextAlertTime != null) {
			nextAlertTime  += " nextAlertTime = " + m_nextAlertTime + "\n";
		} else {
			nextAlertTime  += " nextAlertTime = null" + "\n";
		}

		String isTerminated = " " + (m_isTerminated ? "is" : "not") + " terminated" + "\n";
		// A null reason, as left by the six-argument constructor, adds an empty string; the
		// wake-up time is never printed.
		String reason = (m_resultType == null)? "" : m_resultType.name();

		return super.toString() + nextAlertTime + isTerminated + reason;
	}

	}
