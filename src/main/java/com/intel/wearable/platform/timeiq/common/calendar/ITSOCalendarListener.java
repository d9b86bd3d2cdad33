package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * This is the manager-level counterpart of ICalendarListener. It carries SDK calendar ids and also
 * reports activation state changes; newState is the state after the change.
 */
public interface ITSOCalendarListener {

    /**
     * This method notify the dispatching calendar had been changed.
     *
     * @param calendarSDKId - the calendar details on which this notification is generated .
     */
    public void onCalendarChange(String calendarSDKId);

    /**
     * This method notify on calendar activation state change.
     *
     * @param calendarsSDKId - the calendar details on which this notification is generated .
     * @param newState - the updated state of the calendar
     */
    public void onCalendarActivationChange(String calendarsSDKId, boolean newState);

}
