/*
 * Read-only view of an internal event: identity and source, timing (arrival, end, duration, time
 * zone, all-day), alert settings, location and transport, and the kind of meeting it is.
 * EventsUtils and the sync and update listeners pass events around through this type.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public interface ITSOEvent {

    EventSource getEventSource();

    String getEventId();

    String getCalendarId();

    TSOEventType getEventType();

    long getArrivalTime();

    long getGeneralAlarmTime();

    long getReminderTimeBeforeTTL();

    boolean isDisableTTLAlerts();

    boolean isDisableGeneralReminderAlerts();

    TSOPlace getLocation();

    TransportType getPreferredTransportType();

    String getDescription();

    long getDuration();

    boolean isAllDayEvent();

    long getEndTime();

    String getTimeZone();

    boolean isAlertOnEventStart();

    boolean isAlertOnEventEnd();

    String getSubject();

    long getLastUpdateTime();

    /**
     * The last update time is the only value this interface lets callers change.
     */
    void setLastUpdateTime(long lastUpdateTime);

    String getTag();

    TSOEventAttendanceType getAttendanceType();

    boolean isOnlineMeeting();

    boolean isRealWorldMeeting();

    boolean isPhoneMeeting();

}
