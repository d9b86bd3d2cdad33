package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;

import java.util.List;

/**
 * <i>ICalendar</i>
 *
 */
public interface ICalendar {

    //////////////////////////////// Activation ////////////////////////////////////////

    /**
     * Activates Calendar
     *
     * @param calendarMode - this provides information on whether Calendar is to be provided on Read or Write Mode.
     */
    void activate(CalendarMode calendarMode) throws CalendarOperationException;

    /**
     * Deactivates calendar
     */
    void deActivate() throws CalendarOperationException;

    //////////////////////////////// Fetching Calendar Characteristics ////////////////////////////////////

    /**
     * Return the details of this calendar.
     *
     * @return Calendar details.
     */
    CalendarDetails getCalendarDetails();


    /**
     * get calendar Mode
     * @return the current calendar mode
     */
    CalendarMode getCalendarMode();

    /**
     * get calendar Id
     * @return the calendar id
     */
    String getCalendarId();

    //////////////////////////////// Fetching Meetings ////////////////////////////////////


    /**
     * Retrieve the meetings that start between {@code startDate} and {@code endDate},
     * or that are in progress at {@code startDate}.
     *
     * @param startDate user Defined Start date
     * @param endDate user Defined end date
     * @return A list of {@link com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting}.
     *
     * @throws CalendarOperationException - in case an error occurred while performing this operation.
     */
    List<TSOCalendarMeeting> getMeetings(long startDate, long endDate) throws CalendarOperationException;

    /**
     * Retrieve a specific meeting instance from calendar by meeting ID.
     *
     * @param meetingId ID of the meeting.
     * @return A requested Meeting instance.
     *
     * @throws CalendarOperationException - in case an error occurred while performing this operation.
     */
    TSOCalendarMeeting getMeetingInstanceById(String meetingId) throws CalendarOperationException;

    /**
     * Retrieve All instance of a specific meeting.
     *
     * @param uid ID of the meeting.
     * @return A list of instance Ids if the meeting is recurring event
     */
    List<String> getInstancesOfMeeting(String uid);

    //////////////////////////////////// Changes in calendar /////////////////////////////////////////////

    /**
     * Register to receive notifications for changes in the calendar.
     *
     * @param callback - object to be notified on calendar change.
     */
    void registerForUpdates(ICalendarListener callback);

    /**
     * Unregister from notifications for changes in the calendar.
     * @param listener The callback requesting for un-registration
     */
    void unRegisterForUpdates(ICalendarListener listener);


    //////////////////////////////// Change calendar meetings ////////////////////////////////////

    /**
     * Append a new meeting entry to calendar. Returns resulting Id of created event.
     *
     * @param meeting - {@link com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting} entry to be added.
     * @return new event ID if operation was successful; null - otherwise.
     *
     * @throws CalendarOperationException - in case an error occurred while performing this operation.
     */
    String addMeeting(TSOCalendarMeeting meeting) throws CalendarOperationException;


    /**
     * this method will insert multiple meetings to the calendar
     *
     * @param meetings is a {@link List} of <@link TSOCalendarMeeting> to be inserted
     * @return a list of meeting IDs of the meetings you have inserted
     *
     * @throws CalendarOperationException in case an error occurred while performing this operation.
     */
    List<String> addMeetings(List<TSOCalendarMeeting> meetings) throws CalendarOperationException;


    /**
     * Delete a meeting entry from calendar by Meeting ID.
     *
     * @param meetingId - meetingId of {@link com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting} entry to be deleted.
     * @return true if deletion was successful and meeting was found; false - otherwise.
     *
     * @throws CalendarOperationException - in case an error occurred while performing this operation.
     */
    boolean deleteMeeting(String meetingId) throws CalendarOperationException;


    /**
     * Delete meetings from calendar by Meeting IDs.
     *
     * @param meetingsId- List of meetingId of {@link com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting} entry to be deleted.
     * @return List of results for each meeting. True if deletion was successful and meeting was found; False - otherwise.
     *
     * @throws CalendarOperationException - in case an error occurred while performing this operation.
     */
    List<Boolean> deleteMeetings(List<String> meetingsId) throws CalendarOperationException;

    /**
     * Update attributes of a calendar entry.
     *
     * @param meeting - {@link com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting} entry to be updated. Existing entry must be marked by valid meetingID.
     * @return true if successfully changed data and meeting was found; false - otherwise.
     *
     * @throws CalendarOperationException - in case an error occurred while performing this operation.
     */
    boolean updateMeeting(TSOCalendarMeeting meeting) throws CalendarOperationException;


    /**
     * Replaces this calendar's id. JavaCalendar also updates the id inside its CalendarDetails so
     * getCalendarDetails stays consistent. Meetings already stored keep the calendar id they were
     * stamped with.
     */
    void setCalendarId(String calendarId);

}
