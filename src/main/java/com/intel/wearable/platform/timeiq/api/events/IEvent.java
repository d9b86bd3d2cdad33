package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.events.TSOEventAttendanceType;

import java.io.Serializable;

/**
 * Read-only view of an event shared by BeEvent and CalendarEvent. IMappable gives the map form,
 * and Serializable means every field of an implementation must itself be serializable or
 * transient.
 */
public interface IEvent extends IMappable , Serializable{

    /**
     * ID of event provided by calendar provider. can be null for so long as not yet provided.
     */
    public String getId();

    public String getDescription();

    public String getSubject();

    public TSOPlace getLocation();

    public long getArrivalTime();

    public boolean isAlertOnEventStart();

    public boolean isAlertOnEventEnd();

    public long getReminderTimeBeforeTTL();

    public String getTimeZone();

    public boolean isDisableGeneralReminderAlerts();

    public boolean isDisableTTLAlerts();

    /**
     * get general alarm (also known as platform alarm) in UTC.FYI: valid alarm need to be > 0. 0 means there is no alarm.
     */
    public long getGeneralAlarmTime();

    public TransportType getPreferredTransportType();

    public boolean isAllDayEvent();

    public long getDuration();

    public TSOEventAttendanceType getAttendanceType();

    public TSOEventType getEventType();

    public String getTag();

    public EventSource getEventSource();

    /**
     * BeEvent derives this from having recurrence details, while CalendarEvent returns a flag set
     * on its builder.
     */
    public boolean isRecurrent();
}
