package com.intel.wearable.platform.timeiq.api.events;

/**
 * identify who created this event.
 */
public enum EventSource {
    /**
     * created from user (via 3rd application) (e.g. be)
     */
    USER,

    /**
     * user response to current reminder with set a new reminder action.
     */
    ASK,

    /**
     * event management created this event from an existing routine;
     */
    ROUTINE,

    /**
     * app suggested the create this event to the engine.
     */
    SUGGESTED_BY_APP
}
