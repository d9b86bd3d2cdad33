package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;

import java.util.Collection;
import java.util.List;

/**
 * <i>ITSOCalendarsManager</i> interface aims to provide control over multiple calendar objects.
 * This includes control of listeners registered for calendar changes and their invocation aggregation.
 *
 */
public interface ITSOCalendarsManager {


    /**
     * Replaces the set that getAllAvailableCalendars returns. CalendarDetailsProviderModule
     * resolves every write and read calendar id against that set, so ids outside it are reported
     * as UNKNOWN_CALENDAR_ID.
     */
    void setAllAvailableCalendars(List<ICalendar> iCalendars);

    // ==================== Changes in calendar ====================

    /**
     * Register to receive notifications for changes in the calendar.
     *
     * @param callback - object to be notified on calendar change.
     * @return true if properly registered; false - otherwise.
     */
    boolean registerForUpdates(ITSOCalendarListener callback);

    /**
     * Unregister from notifications for changes in the calendar.
     *
     * @param listener - object to be un-registered
     * @return true if properly un-registered; false - otherwise.
     */
    boolean unRegisterForUpdates(ITSOCalendarListener listener);


    // ==================== Fetching Meetings ====================

    /**
     * Retrieve a specific meeting instance from calendar by meeting ID.
     *
     * @param meetingId ID of the meeting.
     * @return A requested Meeting instance.
     */
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId);

    /**
     * Retrieve a specific meeting instance from calendar by meeting ID.
     *
     * @param calendarId ID of the calendar.
     * @param meetingId ID of the meeting.
     * @return A requested Meeting instance.
     */
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId, String calendarId);


    /**
     * Retrieve the meetings between {@code startDate} and {@code endDate}.
     *
     * @param startDate user Defined Start date
     * @param endDate user Defined end date
     * @return A list of {@link TSOCalendarMeeting}.
     */
    List<TSOCalendarMeeting> getMeetings(long startDate, long endDate);

    /**
     * Retrieve the meetings between {@code startDate} and {@code endDate} from the given calendars.
     *
     * @param calendarIds IDs of the calendars to read from
     * @param startDate user Defined Start date
     * @param endDate user Defined end date
     * @return A list of {@link TSOCalendarMeeting}.
     */
    List<TSOCalendarMeeting> getMeetings(List<String> calendarIds, long startDate, long endDate);

    // ==================== Change calendar meetings ====================

    /**
     * Append a new meeting entry to calendar. Returns resulting Id of created event.
     *
     * @param meeting - {@link TSOCalendarMeeting} entry to be added.
     * @return new event ID if operation was successful; null - otherwise.
     */
    String addMeeting(TSOCalendarMeeting meeting);

    /**
     * this method will insert multiple meetings to the calendar
     *
     * @param meetings is a {@link List} of <@link TSOCalendarMeeting> to be inserted
     * @return a list of meeting IDs of the meetings you have inserted
     *
     */
    List<String> addMeetings(List<TSOCalendarMeeting> meetings);

    /**
     * Delete a meeting entry from calendar by Meeting ID.
     *
     * @param meetingId - meetingId of {@link TSOCalendarMeeting} entry to be deleted.
     * @return true if deletion was successful and meeting was found; false - otherwise.
     */
    boolean deleteMeeting(String meetingId);

    /**
     * Delete meetings from calendar by Meeting IDs.
     *
     * @param meetingsId List of meetingId of {@link TSOCalendarMeeting} entry to be deleted.
     * @return List of results for each meeting. True if deletion was successful and meeting was found; False - otherwise.
     */
    List<Boolean> deleteMeetings(List<String> meetingsId);

    /**
     * Update attributes of a calendar entry.
     *
     * @param meeting - {@link TSOCalendarMeeting} entry to be updated. Existing entry must be marked by valid meetingID.
     * @return true if successfully changed data and meeting was found; false - otherwise.
     */
    boolean updateMeeting(TSOCalendarMeeting meeting);


    /**
     * List all calendars registered on device.
     *
     * @return List of all calendars registered on device.
     */
    List<ICalendar> getAllAvailableCalendars();


    /**
     * Set which calendars TimeIQ SDK should read from
     *
     * @param usedCalendars collection of calendars to read from.
     */
    void setReadCalendars(Collection<ICalendar> usedCalendars);

    /**
     * return the read calendars.
     * @return List of read calendars to read from
     */
    Collection<ICalendar> getReadCalendars();

    /**
     * Sets the write calendar. if <code>null</code> is set then no write calendar.
     *
     * @param writeCalendar to be set as the write calendar.
     */
    void setWriteCalendar(ICalendar writeCalendar);

    /**
     * Returns the write calendar which was previously set
     *
     * @return ICalendar previously set, <code>null</code> if no write calendar was set.
     */
    ICalendar getWriteCalendar();


    /**
     *  get calendar details of a specific calendar id
     * @param calendarId the calendar id to lookup
     * @return calendar details or null if nothing found
     */
    CalendarDetails getCalendarDetails(String calendarId);



    /**
     * The temporary id comes first and the real id second.
     */
    void updateCalandarId(String tempCalendarId, String realCalendarId);
}
