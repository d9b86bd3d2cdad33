package com.intel.wearable.platform.timeiq.api.common.messageHandler;

/**
 * Values fill the T slot of IMessage. Listeners switch on them to decide how to read the payload,
 * so a new constant needs a matching branch in every listener that handles it.
 */
public enum MessageType {

    // created when reminders triggered and send as notification to client
    ON_REMINDERS_TRIGGERED,

    // created when reminders which previously triggered overdue and send as notification to client
    ON_REMINDERS_OVERDUE,

    ON_EVENT_TRIGGERED,

    // created when sinc event is started and send as notification to client
    ON_EVENT_START,

    // created when sinc event is ended and send as notification to client
    ON_EVENT_END,

    // created when timeline creates stable(sinc timeline) timeline and send as notification to client
    ON_SINC_TIMELINE_CREATED,


    // created when timeline creates not stable(sinc timeline) timeline and send as notification to client
    ON_SINC_FUTURE_TIMELINE_CREATED,

    // created when timeline fails to create not stable(sinc timeline) timeline and sends a null instead of timeline so timeline reset will be done
    ON_SINC_FUTURE_TIMELINE_RESET,
    INTENT_EXTRACTED,
    CALL_REMINDER,


    // when api clients request status of location service state(on/off) and when location is changed fires the event to client
    LOCATION_SERVICE_STATUS_CHANGED,

    // when api clients request status of power saving state(on/off) and when power saving state is changed fires the event to client
    POWER_SAVER_STATUS_CHANGED,

    // created when errors state changed from active to non active or from non active to active.
    // sends msg with errorStateType, activeState
    ERROR_STATE_CHANGE,

    // created when events are changes(created internally or removed) and send as notification to client
    EVENTS_CHANGE,

    // created when reminder are changes(created internally or removed) and send as notification to client
    REMINDER_CHANGE,

    ALL_RECEIVED_ASKS,

    ASKS_ADDED,

    ASK_STATUS,

    //SMS is sent successfully for sender
    SMS_SENT,

    // message received from cloud
    CLOUD_MESSAGE,

    // indicate a change in phone call state
    PHONE_CALL_STATE_CHANGE,

    // indicate the state of playing audio
    MEDIA_PLAYER_STATE_CHANGED,

    //Message containing Fit data ReadResult
    FIT_DATA_CHANGED,

    // Created when state of moment engine and automation are changed, send as notification to client
    ACTIVE_MOMENT_INTEREST_CHANGE,

    // Created when a moment has been registered, send as notification to client
    MOMENT_REGISTERED,

    // Created when a moment has been unregistered, send as notification to client
    MOMENT_UNREGISTERED,

    // Created when a moment has started, send as notification to client
    MOMENT_STARTED
}
