package com.intel.wearable.platform.timeiq.protocol.request;

/**
 * The kind of synced DB object; DaoTypeToClassConvertor maps each to its class. Travels by name.
 */
public enum DaoType {
    DETECTED_PLACE,
    MANUAL_PLACE,
    POLICY_HISTORY,
    USER_PLACE_INTERACTION,
    VISIT,
    NOTIFICATION_REMINDER_INNER,
    CHARGE_TRIGGER_INNER,
    PLACE_TRIGGER_INNER,
    CALL_REMINDER_INNER,
    MOT_TRIGGER_INNER,
    DO_REMINDER_INNER,
    TIME_TRIGGER_INNER,
    WAKE_UP_TRIGGER_INNER,
    REFERENCE_REMINDER_INNER,
    RICH_NOTE_RECORD,
    BE_EVENT,
    EVENT_ID_INFO,
    EVENT_RECURRENCE_INFO,
    EVENT_TRIGGER
}
