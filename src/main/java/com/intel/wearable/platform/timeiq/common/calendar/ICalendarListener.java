package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * <i>ICalendarListener</i>
 *
 *
 */
public interface ICalendarListener {
    /**
     * This method will notify the dispatching calendar had been changed.
     * @param id The timeIQ calendar id
     */
    void onCalendarChange(String id);
}
