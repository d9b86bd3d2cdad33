/*
 * Holds shared helpers for event objects: readable text for an event, its time or its location,
 * the insert-timeframe length read from build preferences, tests for whether an event is long or
 * falls inside that timeframe, and lookups over a calendar event's resolved-location results.
 * Every method is static and keeps no state between calls. The duration and timeframe constants
 * are kept here so that every caller uses the same thresholds.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.resolver.LocationType;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class for ease of use of assisting in some common actions regarding various events objects
 */
public class EventsUtils {
    public static final String TAG_EVENTS = "EVENTS_";
    /**
     * Provider names used by getResolutionExplanation to accept a resolved location's explanation
     * only when it came from one of these two providers.
     */
    public static final String PAST_MEETINGS_RESOLVER_PROVIDER = "PAST_MEETINGS";
    public static final String PAST_MEETINGS_METADATA_RESOLVER_PROVIDER = "PAST_MEETINGS_BY_METADATA";

    /**
     * Built with GregorianCalendar in the JVM default time zone when the class loads, so the
     * millisecond value depends on that zone.
     */
    public static final long LAST_SUPPORTED_DATE = new GregorianCalendar(2020, 0, 1).getTimeInMillis();

    /**
     * Used when the build preferences have no timeframe key. 48 hours gives 48 * 3600000 =
     * 172800000 ms.
     */
    private static final int INT_INSERT_TIMEFRAME_HOURS_FALLBACK = 48;

    // 23 hours in milliseconds
    private static final long EVENT_DURATION_MAX = 82800000L;

    /**
     * Milliseconds in one hour. It is a long, so multiplying an int hour count by it is done in
     * long arithmetic and cannot overflow int.
     */
    protected static final long ONE_HOUR = 3600000;

    /**
     * Builds text in the form "ID: <id> <TYPE> <place> At: <time>". The place is the location name
     * if there is one, otherwise its address, and is left out when the event has neither. A null
     * event gives an empty string.
     */
    public static String getEventDescriptionStr(ITSOEvent event) {
        StringBuilder builder = new StringBuilder();
        if (event != null) {
            builder.append("ID: " + event.getEventId());
            builder.append(" " + event.getEventType().toString());
            if (event.getLocation() != null) {
                if (event.getLocation().getName() != null) {
                    builder.append(" " + event.getLocation().getName());
                } else if (event.getLocation().getAddress() != null) {
                    builder.append(" " + event.getLocation().getAddress());
                }
            }
            builder.append(" At: " + getTimeValueStr(event.getArrivalTime()));
        }

        return builder.toString();
    }

    public static String getTimeValueStr(long timeStamp) {
        return PlacesTimeFormatUtil.convertTimeStampToDateString(timeStamp);
    }

    /**
     * Generates a date/time string from a given time in milliseconds from epoch
     */
    public static String getDateStringFromTime(long time) {
        // A new SimpleDateFormat is made on each call. That class is not thread-safe, so a shared
        // static instance would be unsafe for concurrent callers.
        final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        java.util.Date date = new Date(time);
        // Uses the device's current default time zone, so the same timestamp can format
        // differently on devices in different zones.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        FORMATTER.setTimeZone(tz);
        return FORMATTER.format(date);
    }

    public static long getInsertTimeframeFromBuildPrefs(ISdkDefaultPrefs buildPreferences) {
        // Reads the preference only when the key exists, so a missing key falls back to 48 hours
        // instead of whatever getInt would return.
        final int insertTimeframe = buildPreferences.contains("EventsPrefs.INT_EVENTS_MANAGER_INSERT_TIMEFRAME_HOURS") ? buildPreferences.getInt("EventsPrefs.INT_EVENTS_MANAGER_INSERT_TIMEFRAME_HOURS") : INT_INSERT_TIMEFRAME_HOURS_FALLBACK;
        return insertTimeframe * ONE_HOUR;
    }

    public static boolean isEventArrivalTimeInTimeframe(long arrivalTime, long currentTime, long insertTimeframe) {
        // Checks only the upper bound, so arrivals in the past also count as inside the timeframe.
        // Example: currentTime=1000 and timeframe=500 give true for 1500 and false for 1501.
        return arrivalTime <= (currentTime + insertTimeframe);
    }

    public static String getLcoationOrLocationFieldFromCalendarEvent(TSOCalendarEvent event) {
        final String meetingLocationField = event != null ? event.getMeetingLocationField() : null;
        // Returns the resolved location's name when one is present; otherwise it returns the raw
        // meeting-location field. A null event gives null.
        return (event == null || event.getLocation() == null || event.getLocation().getName() == null) ? meetingLocationField : event.getLocation().getName();
    }

    public static boolean isLongEvent(IEvent event) {
        // The comparison is inclusive, so an event lasting exactly 23 hours counts as long. An
        // all-day event counts as long whatever its duration.
        if (event.getDuration() >= EVENT_DURATION_MAX || event.isAllDayEvent()) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same rule as the IEvent overload to the internal event type.
     */
    public static boolean isLongEvent(ITSOEvent event) {
        if (event.getDuration() >= EVENT_DURATION_MAX || event.isAllDayEvent()) {
            return true;
        }
        return false;
    }

    public static boolean isLongCalendarEvent(IEvent event) {
        // Same test as isLongEvent, but only events of type CALENDAR can qualify.
        if (event.getEventType().equals(TSOEventType.CALENDAR) && (event.getDuration() >= EVENT_DURATION_MAX || event.isAllDayEvent())) {
            return true;
        }
        return false;
    }


    /**
     * Only the definite results are searched, not the plausible ones. A null event, null type,
     * null response or null list each give false.
     */
    public static boolean isDefiniteLocationType(CalendarEvent calendarEvent, LocationType type) {
        if (calendarEvent == null || type == null) return false;
        ResolvedLocationsResponse resolvedLocationsResponse = calendarEvent.getResolvedLocationsResponse();
        if (resolvedLocationsResponse != null) {
            List<ResolvedLocation> definiteEvents = resolvedLocationsResponse.getDefiniteResults();
            if (definiteEvents != null) {
                for (ResolvedLocation location : definiteEvents) {
                    if (type.equals(location.getLocationType())) return true;
                }
            }
        }
        return false;
    }

    /**
     * returns either one of the resolution explanation that comes along the resolved and plausible objects
     */
    public static String getResolutionExplanation(CalendarEvent calendarEvent) {
        String resolutionExplanation = null;
        if (calendarEvent == null || calendarEvent.getResolvedLocationsResponse() == null || calendarEvent.getLocation() == null) {
            return resolutionExplanation;//no resolvedPlaces object
        }
        List<ResolvedLocation> definiteEvents = calendarEvent.getResolvedLocationsResponse().getDefiniteResults();
        if (definiteEvents != null) {
            for (ResolvedLocation location : definiteEvents) {
                // The loop has no break, so if several locations match, the explanation of the
                // last one wins.
                if (calendarEvent.getLocation().getName() != null && calendarEvent.getLocation().getName().equals(location.getName())
                        && (PAST_MEETINGS_RESOLVER_PROVIDER.equals(location.getResolvedLocationProviderName()) || PAST_MEETINGS_METADATA_RESOLVER_PROVIDER.equals(location.getResolvedLocationProviderName()))) {
                    resolutionExplanation = location.getResolutionExplanation();
                }
            }
        }

        // Plausible results are checked only when no definite result matched. They use the same
        // match rule: the location name must equal the event's location name, and the provider
        // must be one of the two past-meeting providers.
        if (resolutionExplanation == null) {
            List<ResolvedLocation> plausibleEvents = calendarEvent.getResolvedLocationsResponse().getPlausibleResults();
            for (ResolvedLocation location : plausibleEvents) {
                if (calendarEvent.getLocation().getName() != null && calendarEvent.getLocation().getName().equals(location.getName())
                        && (PAST_MEETINGS_RESOLVER_PROVIDER.equals(location.getResolvedLocationProviderName())
                        || PAST_MEETINGS_METADATA_RESOLVER_PROVIDER.equals(location.getResolvedLocationProviderName()))) {
                    resolutionExplanation = location.getResolutionExplanation();
                }

            }
        }
        return resolutionExplanation;
    }

}
