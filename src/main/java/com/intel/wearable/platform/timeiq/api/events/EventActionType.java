package com.intel.wearable.platform.timeiq.api.events;

/**
 * the actions that the user can take on a triggered event.
 */
public enum EventActionType {
    /**
     * this is not an action. it is used for being use internally when an notification is triggered to the user.
     */
    TRIGGERED,

    /**
     * dismiss all alerts for current event.
     */
    OK_GOT_IT,

    /**
     * dismiss a current triggered alert or delete event.
     */
    DISMISS,

    /**
     * signal user intention that he is going now!
     */
    GO_NOW,

    /**
     * snooze an alert based on time.
     */
    TIME_SNOOZE
}
