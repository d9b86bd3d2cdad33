/*
 * Immutable payload passed between providers. It holds the time range that was refreshed, whether
 * that range belongs to a future-day timeline, and the name of the provider that produced it;
 * EventTaskProvider sends it with a SINC_PROVIDER_UPDATE message.
 */
package com.intel.wearable.platform.timeiq.sinc.messages;

import com.intel.wearable.platform.timeiq.common.time.TimeRange;

/**
 * This object is for the internal usage of providers.
 */
public class SincInternalMessage {

    private final TimeRange             timeRange;
    private final boolean               futureDay;
    private final String                source;

    public SincInternalMessage(TimeRange timeRange, boolean futureDay, String source) {
        this.timeRange = timeRange;
        this.futureDay = futureDay;
        this.source = source;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public String getSource() {
        return source;
    }

    public boolean isFutureDay() {
        return futureDay;
    }
}
