/*
 * Mutable per-alert record held by the alerts repository: it wraps the TSOAlert together with its
 * lifecycle state, scheduled wake-up time, last route result, position in the alert's reminders
 * list and a per-alert retry backoff. New records start UN_REGISTERED at reminder index 0 with no
 * route data. The class has no locking of its own; AlertsRepository changes its fields while
 * holding its lock. compareTo orders records by alert creation time so the repository can sort
 * copied lists.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.utils.retry.IBackoffAlgorithm;
import com.intel.wearable.platform.timeiq.common.utils.retry.TruncatedExponentialBackoffAlgorithmHelper;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

/**
 * The inner type of alert for the repository, contains the alert and all other meta-data needed for the TTLAlertManager
 * 
 */
public class TSOAlertInner implements Comparable<TSOAlertInner> {

    // retry interval grows from 30sec up to 5min (by default)
    // TODO decide whether to make it part of preferences (it can be done via SdkDefaultPrefs
    private static final int RETRY_INTERVAL_MINIMUM = 30000;
    private static final int RETRY_INTERVAL_MAXIMUM = 300000;

    private final TSOAlert m_alert;
    private AlertState m_state;
    /**
     * Stays 0 until setWakeUpTime is called.
     */
    private long m_wakeUpTime;
    // the last route data result
    private ResultData<TtlRouteData> m_lastTtlRouteDataResult;
    /**
     * Index into getAlert().getReminders(); the repository advances it by one in
     * moveToNextReminder and treats an index at or past the list size as no reminder left.
     */
    private int m_reminderIndex;
    /**
     * One backoff object per record, so each alert's retry interval grows independently of the
     * others.
     */
    private final IBackoffAlgorithm m_backoffAlgorithmHelper;

    public TSOAlertInner(TSOAlert alert) {
        m_alert = alert;
        m_state = AlertState.UN_REGISTERED;
        m_lastTtlRouteDataResult = null;
        m_reminderIndex = 0;
        m_backoffAlgorithmHelper = new TruncatedExponentialBackoffAlgorithmHelper(RETRY_INTERVAL_MINIMUM,
                RETRY_INTERVAL_MAXIMUM);
    }

    // With custom retry intervals (used by the debug repository)
    public TSOAlertInner(TSOAlert alert, int retryIntervalMinimum, int retryIntervalMaximum) {
        m_alert = alert;
        m_state = AlertState.UN_REGISTERED;
        m_lastTtlRouteDataResult = null;
        m_reminderIndex = 0;
        m_backoffAlgorithmHelper = new TruncatedExponentialBackoffAlgorithmHelper(retryIntervalMinimum,
                retryIntervalMaximum);
    }

    @Override
    public String toString() {
        // NOTE: m_lastTtlRouteDataResult is not included
        String alert = m_alert == null ? "null" : m_alert.toString();
        String state = m_state == null ? "null" : m_state.name();
        return " AlertData: alert=" + alert + " | state=" + state;
    }

    public TSOAlert getAlert() {
        return m_alert;
    }

    public AlertState getState() {
        return m_state;
    }

    public void setState(AlertState newState) {
        m_state = newState;
    }

    public long getWakeUpTime() {
        return m_wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        m_wakeUpTime = wakeUpTime;
    }

    public void setLastTtlRouteData(ResultData<TtlRouteData> lastRouteData) {
        m_lastTtlRouteDataResult = lastRouteData;
    }

    public ResultData<TtlRouteData> getLastTtlRouteData() {
        return m_lastTtlRouteDataResult;
    }

    public int getReminderIndex() {
        return m_reminderIndex;
    }

    public void setReminderIndex(int reminderIndex) {
        m_reminderIndex = reminderIndex;
    }

    /**
     * Rules: a null argument or a null alert only on the argument side gives MAX_VALUE, a null
     * alert only on this side gives MIN_VALUE, and two null alerts compare equal. Otherwise the
     * creation-time difference is used, clamped into int range so a long difference cannot wrap
     * and flip sign.
     */
    @Override
    public int compareTo(TSOAlertInner that) {
        // sort in ascending order of creation time
        int $ = Integer.MAX_VALUE;
        if (that != null) {
            if (this.m_alert == null && that.m_alert == null) {
                $ = 0;
            } else if (that.m_alert != null) {
                if (this.m_alert == null) {
                    $ = Integer.MIN_VALUE;
                } else {
                    // Example: creation times 1000 and 4000 give -3000; a difference of
                    // 3,000,000,000 ms exceeds the int range and stays at MAX_VALUE.
                    long r = this.m_alert.getCreationTime() - that.m_alert.getCreationTime();
                    if (r > 0) {
                        if (r < Integer.MAX_VALUE) {
                            $ = (int) r;
                        }
                    } else if (r < 0) {
                        if (r > Integer.MIN_VALUE) {
                            $ = (int) r;
                        } else {
                            $ = Integer.MIN_VALUE;
                        }
                    } else {
                        $ = 0;
                    }
                }
            }
        }

        return $;
    }

    /**
     * The retry methods delegate to the backoff helper, whose intervals are bounded by the two
     * values given at construction.
     */
    public long getCurrentRetryInterval() {
        return m_backoffAlgorithmHelper.getCurrentInterval();
    }

    public void nextRetryInterval() {
        m_backoffAlgorithmHelper.nextInterval();
    }

    public void resetRetryInterval() {
        m_backoffAlgorithmHelper.resetInterval();
    }
}
