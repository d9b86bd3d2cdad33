package com.intel.wearable.platform.timeiq.api.events;

/**
 * The kind of event source
 */
public enum TSOEventType {

    /**
     * Be events
     */
    BE,

    /**
     * Calendar events
     */
    CALENDAR

}
