package com.intel.wearable.platform.timeiq.api.events;

/**
 * TSO Event triggered type
 */
public enum TriggeredEventType {

    /**
     * event start time alert
     */
    START_EVENT,

    /**
     * event end time alert
     */
    END_EVENT,

    /**
     * alert based on time for users reminder.
     */
    GENERAL_REMINDER,

    /**
     * TTL alert for the event.
     */
    TTL_FOR_EVENT

}
