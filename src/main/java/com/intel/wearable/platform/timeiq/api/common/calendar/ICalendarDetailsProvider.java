package com.intel.wearable.platform.timeiq.api.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;

/**
 * Provides read and write calendars details
 */
public interface ICalendarDetailsProvider {
    /***
     * Get all available calendars for the user. ( Including on-line calendars, such as Microsoft exchange or google)
     * @return list of user calendars. return empty list in case no calendars.
     */
    ResultData<List<CalendarDetails>> getAvailableCalendars();
    /***
     Get all the calendars which are source of calendar events for parsing
     * @return list contains calendar details
     */
    ResultData<List<CalendarDetails>> getReadCalendars();
    /**
     Get the calendar used to write reminders
     */
    ResultData<CalendarDetails> getWriteCalendar();
    /**
     Set  a set of calendars for reading
     * @return Ok in case of success. Else returns the result with error:
     * Invalid argument if the given list is null or empty or one of the calendars is invalid (use getAvailableCalendars to receive valid calendars)
     */
    Result setReadCalendars(List<String> calendars);

    /**
     Set a calendar id for writing
     * @param calendar calendar id
     * @return Ok in case of success. Else returns the result with error: Invalid argument if the given calendar id is invalid (use getAvailableCalendars to receive valid calendars)
     */

    Result setWriteCalendar(String calendar);

}
