/*
 * Result type taken by ITSOAlertListener.onAlertTriggered: it adds to the base result the kind of
 * alert, the requested and actual reminder offsets from the time to leave, and whether the alert
 * is done. Every value is set once in the constructor; the result type field is not final but has
 * no setter. A null result type is rejected, just as the base rejects a null alert. toString
 * appends these details after the base description.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

/**
 * fired alert details
 *
 */
public class TSOAlertTriggeredResult extends TSOAlertResult {
	private static final String TAG = PREFIX_TAG + TSOAlertTriggeredResult.class.getSimpleName();

	/**
	 * The offsets are stored exactly as passed, with no sign or range check; TSOAlert keeps
	 * reminders before TTL as negated values, so a 600 offset set through the builder appears as
	 * -600.
	 */
	private final long m_requestedReminderTimeDiffFromTtl;
	private final long m_actualReminderTimeDiffFromTtl;
	 private final boolean m_isDone;
	 private TriggeredAlertResultType m_resultType;

	public TSOAlertTriggeredResult(TSOAlert alert, TriggeredAlertResultType resultType, long triggeredTime, long requestedReminderTimeFromTtl,
                                   long actualReminderTimeFromTtl, TtlRouteData routeData, boolean isDone) {
		super(alert, triggeredTime, routeData);
		if (resultType == null) {
			throw new IllegalArgumentException("TSOAlertTriggeredResult: resultType must not be null");
		}
		m_resultType = resultType;

		m_requestedReminderTimeDiffFromTtl = requestedReminderTimeFromTtl;
		m_actualReminderTimeDiffFromTtl = actualReminderTimeFromTtl;
		m_isDone = isDone;
	}


	public TriggeredAlertResultType getAlertResultType() {
		return m_resultType;
	}

	public long getRequestedReminderTimeDiffFromTtl() {
		return m_requestedReminderTimeDiffFromTtl;
	}

	public long getActualReminderTimeDiffFromTtl() {
		return m_actualReminderTimeDiffFromTtl;
	}

	public boolean isDone() {
		return m_isDone;
	}

	@Override
	public String toString() {
		String desc = "";
		// This check always passes, because the constructor rejects null and nothing later changes
		// the type, so the type line is always printed.
		if (m_resultType != null) {
			desc  += " resultType=" + m_resultType.name() + "\n";
		}
		StringBuffer buffer = new StringBuffer("");
		buffer.append("Requested Reminder Time Diff From Ttl=").
				append(TimeFormatUtil.delayToStr(getRequestedReminderTimeDiffFromTtl()))
				.append("\nActual Reminder Time Diff From Ttl=").
				append(TimeFormatUtil.delayToStr(getActualReminderTimeDiffFromTtl()));

		// Output order: the base description (alert tag and id, or route data), then the result
		// type, then both offsets formatted by TimeFormatUtil.delayToStr.
		return super.toString() + desc + buffer.toString();
	}
	
	
	

}
