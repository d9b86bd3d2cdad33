package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;

/**
 * <i>ICalendarDetailsProvider</i> interface provide control of calendar details.
 *
 */
public interface ICalendarDetailsProviderModule {


    /**
     * List all calendars registered on device.
     *
     * @return List of all calendars registered on device.
     */
    ResultData<List<CalendarDetails>> getAvailableCalendars();


    /**
     * Returns the write calendar which was previously set
     *
     * @return CalendarDetails on SUCCESS
     */
    ResultData<CalendarDetails> getWriteCalendar();


    /**
     * Sets the write calendar. if no calendar id is passed the then the write calendar is set to null, and events wont be written to the calendar.
     * make sure the controller is called after this was set (ideally in AppInit) otherwise the change may not take effect.
     *
     * @param calendarId - Calendar ID to be set, must be an ID of a calendar we know about otherwise an error will return.
     *
     * @return result in all cases.
     */
    Result setWriteCalendar(String calendarId);


    /**
     * return the list of read calendars set by the user
     *
     * @return List of read calendars set by the user
     */
    ResultData<List<CalendarDetails>> getReadCalendars();


    /**
     * Set which calendars TimeIQ SDK should read from. each called to this API overrides the entire set of calendars.
     * make sure the controller is called after this was set (ideally in AppInit) otherwise the change may not take effect.
     *
     * @param calendarIds - a list of calendarId to be in the list of read calendars. a calendarId the is not in the
     *                    collection of available we will return UNKNOWN_CALENDAR_ID error
     *
     * @return result
     */
    Result setReadCalendars(List<String> calendarIds);


}
