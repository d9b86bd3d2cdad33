/*
 * Builds an API BeEvent from an internal TSOBeEvent by copying each field into the BeEvent
 * builder, with the id supplied separately by the caller.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;

/**
 * convert TSOBeEvent into BeEvent
 */
public class EventConversionUtil {
    /**
     * Location and arrival time go to the builder's constructor, and every other field is set
     * through a chained call; the id comes from the argument rather than from the source event, so
     * the caller chooses which id the result carries.
     */
    public static BeEvent convert(TSOBeEvent event, String id){
        BeEvent.BeEventBuilder builder;
       builder = new BeEvent.BeEventBuilder(event.getLocation(), event.getArrivalTime()).
                id(id).
                duration(event.getDuration()).
                userDefinedDuration(event.isUserDefinedDuration()).
                addToCalendar(event.isAddToCalendar()).
                notificationAsAlarm(event.isNotificationAsAlarm()).
                calendarId(event.getCalendarId()).
                subject(event.getSubject()).
                description(event.getDescription()).
                reminderTimeBeforeTTL(event.getReminderTimeBeforeTTL()).
                stakeHolders(event.getStakeHolders()).
                generalAlarmTime(event.getGeneralAlarmTime()).
                disableTTLAlerts(event.isDisableTTLAlerts()).
                alertOnEventStart(event.isAlertOnEventStart()).
                alertOnEventEnd(event.isAlertOnEventEnd()).
                recurrenceDetails(event.getRecurrenceDetails()).
                preferredTransportType(event.getPreferredTransportType()).
                eventCreationTime(event.getEventCreationTime()).
                tag(event.getTag()).
                timeZone(event.getTimeZone()).
                eventSource(event.getEventSource());
        return builder.build();
    }
}
