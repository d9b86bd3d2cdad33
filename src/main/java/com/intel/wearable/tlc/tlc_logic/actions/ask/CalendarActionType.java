/*
 * Holds a single constant, so a switch over this type has only one case.
 */
package com.intel.wearable.tlc.tlc_logic.actions.ask;

/**
 * What the user does about a calendar meeting that reaches its participants (NotificationPolicy).
 */
public enum CalendarActionType {
    CALENDAR_EVENT_NOT_GOING
}
