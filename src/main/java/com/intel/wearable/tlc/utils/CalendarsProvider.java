/*
 * Wraps the calendar details provider so that screens get the available calendars with one call.
 * The provider comes from ClassFactory unless the caller passes one in, for example in a test.
 */
package com.intel.wearable.tlc.utils;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.calendar.ICalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

import java.util.List;

/**
 * The phone's calendars, for the settings screen.
 */
public class CalendarsProvider {

    private final ICalendarDetailsProvider calendarDetailsProvider;

    public CalendarsProvider() {
        this(ClassFactory.getInstance().resolve(ICalendarDetailsProvider.class));
    }

    public CalendarsProvider(ICalendarDetailsProvider calendarDetailsProvider) {
        this.calendarDetailsProvider = calendarDetailsProvider;
    }

    /**
     * Returns the provider's ResultData unchanged, so callers must check it for success and for an
     * empty list themselves.
     */
    public ResultData<List<CalendarDetails>> getCalendars() {
        return calendarDetailsProvider.getAvailableCalendars();
    }
}
