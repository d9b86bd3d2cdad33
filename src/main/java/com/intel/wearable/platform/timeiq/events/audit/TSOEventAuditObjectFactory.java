/*
 * Static builders that turn events, trigger messages, alert results and user actions into
 * TSOEventAuditObj or TSOCalendarAuditObj instances for the audit senders. Each builder except the
 * action and calendar-meeting ones returns null when its event argument is null, so callers must
 * handle a null result. A builder fills only the fields of its own use case and leaves the rest as
 * the constructor set them.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.events.EventsUtils;
import com.intel.wearable.platform.timeiq.events.ITSOEvent;
import com.intel.wearable.platform.timeiq.events.TSOBeEvent;
import com.intel.wearable.platform.timeiq.events.TSOCalendarEvent;
import com.intel.wearable.platform.timeiq.events.TSOEventChangeType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

/**
 *
 * Builds TSOEventAuditObj as needed for different use-cases
 *
 */
public class TSOEventAuditObjectFactory {

    /**
     * Builds the audit for a triggered event from the event plus the trigger message. The message
     * must be non-null, its data, when present, must be a TSOEventTriggeredMsg, and its type must
     * be a MessageType, or the casts fail.
     */
    public static TSOEventAuditObj getTSOTriggeredEventAuditObj(ITSOEvent tsoEvent, TriggeredEventType tsoTriggeredEventType,
                                                                MessageImpl message, Long actualNotificationTime) {
        TSOEventAuditObj tsoEventAuditObj = null;
        if (tsoEvent != null) {
            tsoEventAuditObj = new TSOEventAuditObj(tsoEvent);
            if (message.getData() != null) {
                TSOEventTriggeredMsg msgData = (TSOEventTriggeredMsg) message.getData();
                if (msgData.getEvent() != null) {
                    // The event id comes from the message payload's event, not from tsoEvent, and
                    // stays unset when the payload has no event.
                    tsoEventAuditObj.setEventId(msgData.getEvent().getId());
                }
                if (msgData.getRouteData() != null) {
                    //in case we have ttl route data we will insert it's data...
                    IRouteData routeData = msgData.getRouteData();
                    tsoEventAuditObj.setTtlRouteDataType(routeData.getRouteDataType());
                    tsoEventAuditObj.setTtlMotType(routeData.getMainMotType());
                    // Route duration is in milliseconds and becomes whole minutes by integer
                    // division, truncating: 150000 ms gives 2, and a zero or negative duration
                    // records 0.
                    tsoEventAuditObj.setTtlRouteDurationInMin(routeData.getRouteDuration() > 0 ? routeData.getRouteDuration() / (60 * 1000) : 0);
                    tsoEventAuditObj.setTtlArrivalTime(routeData.getArrivalTime());
                    tsoEventAuditObj.setTtlArrivalTimeStr(EventsUtils.getDateStringFromTime(routeData.getArrivalTime()));
                    tsoEventAuditObj.setTtlDepartureTime(routeData.getDepartureTime());
                    tsoEventAuditObj.setTtlDepartureTimeStr(EventsUtils.getDateStringFromTime(routeData.getDepartureTime()));
                    // The trigger type is set only inside this route-data branch, so a trigger
                    // without route data carries no trigger type.
                    tsoEventAuditObj.setEventTriggerType(tsoTriggeredEventType);
                }
            }
            // Notification time and message type are recorded whenever the event is non-null, even
            // if the message has no data.
            tsoEventAuditObj.setActualNotificationTime(actualNotificationTime);
            tsoEventAuditObj.setMessageType((MessageType) message.getType());
        }
        return tsoEventAuditObj;
    }

    /**
     * Alert audit: records the alert id, the calculated notification time and the TTL update
     * result against the event.
     */
    public static TSOEventAuditObj getTSOEventAlertAuditObj(ITSOEvent tsoEvent, String tsoAlertId, Long calculatedNotificationTime,
                                                            UpdateAlertResultType ttlResultType) {
        TSOEventAuditObj tsoEventAuditObj = null;
        if (tsoEvent != null) {
            tsoEventAuditObj = new TSOEventAuditObj(tsoEvent);
            tsoEventAuditObj.setTsoAlertId(tsoAlertId);
            tsoEventAuditObj.setCalculatedNotificationTime(calculatedNotificationTime);
            tsoEventAuditObj.setTtlResultType(ttlResultType);
        }
        return tsoEventAuditObj;
    }

    /**
     * The two-argument constructor attaches the given event id to the backend event data.
     */
    public static TSOEventAuditObj getTSOBeEventAuditObj(String tsoEventId, TSOBeEvent tsoBeEvent, TSOEventChangeType tsoEventChangeType, Boolean isRecurrentSeriesChange) {
        TSOEventAuditObj tsoEventAuditObj = null;
        if (tsoBeEvent != null) {
            tsoEventAuditObj = new TSOEventAuditObj(tsoEventId, tsoBeEvent);//creating audit object for backend
            tsoEventAuditObj.setEventChangeType(tsoEventChangeType);
            tsoEventAuditObj.setAddToCalendar(tsoBeEvent.isAddToCalendar());
            tsoEventAuditObj.setNotificationAsAlarm(tsoBeEvent.isNotificationAsAlarm());
            tsoEventAuditObj.setRecurrenceDetails(tsoBeEvent.getRecurrenceDetails());
            // The series-change flag is recorded only for recurring events; for a one-off event it
            // stays unset whatever isRecurrentSeriesChange holds.
            if (tsoBeEvent.getRecurrenceDetails() != null) {
                tsoEventAuditObj.setRecurrentSeriesChange(isRecurrentSeriesChange);
            }
        }
        return tsoEventAuditObj;
    }

    /**
     * Calendar-event audit: copies organizer, attendees, all-day and recurrence flags,
     * location-resolution results and time zone from the calendar event, plus the meeting and
     * event ids passed in.
     */
    public static TSOEventAuditObj getTSOCalEventAuditObj(String meetingId, String tsoEventId, TSOCalendarEvent tsoCalendarEvent, TSOEventChangeType tsoEventChangeType) {
        TSOEventAuditObj tsoEventAuditObj = null;
        if (tsoCalendarEvent != null) {
            tsoEventAuditObj = new TSOEventAuditObj(tsoCalendarEvent);//creating audit object for backend
            tsoEventAuditObj.setEventChangeType(tsoEventChangeType);
            tsoEventAuditObj.setMeetingId(meetingId);
            tsoEventAuditObj.setEventChangeType(tsoEventChangeType);

            tsoEventAuditObj.setIsFromBe(tsoCalendarEvent.isFromBe());
            tsoEventAuditObj.setMeetingLocationField(tsoCalendarEvent.getMeetingLocationField());
            tsoEventAuditObj.setAttendees(tsoCalendarEvent.getAttendees());
            tsoEventAuditObj.setOrganizerEmail(tsoCalendarEvent.getOrganizerEmail());
            tsoEventAuditObj.setOrganizer(tsoCalendarEvent.isOrganizer());
            tsoEventAuditObj.setAllDayEvent(tsoCalendarEvent.isAllDayEvent());
            tsoEventAuditObj.setRecurrent(tsoCalendarEvent.isRecurrent());

            tsoEventAuditObj.setResolvedLocationProviderName(tsoCalendarEvent.getResolvedLocationProviderName());
            tsoEventAuditObj.setResolvedLocationsResponse(tsoCalendarEvent.getResolvedLocationsResponse());
            tsoEventAuditObj.setEventId(tsoEventId);
            tsoEventAuditObj.setTimeZone(tsoCalendarEvent.getTimeZone());
        }
        return tsoEventAuditObj;
    }


    /**
     * Built from the id alone, with no event object, so this builder never returns null; the
     * snooze time is stored as given.
     */
    public static TSOEventAuditObj getEventActionAuditObj(String eventId, EventActionType eventAction, long userChoiceSnoozeTime) {
        TSOEventAuditObj tsoEventAuditObj = new TSOEventAuditObj(eventId);
        tsoEventAuditObj.setEventActionType(eventAction);
        tsoEventAuditObj.setUserChoiceSnoozeTime(userChoiceSnoozeTime);
        return tsoEventAuditObj;
    }


    /**
     * Always returns an object. Meeting-level fields (id, organizer, location, all-day) come from
     * the meeting when one is given, while attendees and recurrence come from the calendar event.
     */
    public static TSOCalendarAuditObj getTsoCalendarAuditObj(TSOCalendarEvent tsoCalendarEvent, TSOCalendarMeeting tsoCalendarMeeting) {
        TSOCalendarAuditObj tsoEventAuditObj = new TSOCalendarAuditObj(tsoCalendarEvent, tsoCalendarMeeting);//creating audit object for backend
        if (tsoCalendarMeeting != null) {
            tsoEventAuditObj.setMeetingId(tsoCalendarMeeting.getMeetingId());
            tsoEventAuditObj.setOrganizerEmail(tsoCalendarMeeting.getOrganizerEmail());
            tsoEventAuditObj.setOrganizer(tsoCalendarMeeting.isOrganizer());
            tsoEventAuditObj.setMeetingLocationField(tsoCalendarMeeting.getLocationField());
            tsoEventAuditObj.setAllDayEvent(tsoCalendarMeeting.isAllDayEvent());
        }

        if (tsoCalendarEvent != null) {
            tsoEventAuditObj.setAttendees(tsoCalendarEvent.getAttendees());
            tsoEventAuditObj.setRecurrent(tsoCalendarEvent.isRecurrent());
        }
        return tsoEventAuditObj;
    }

}
