/*
 * This is a different type from the platform's EventActionType of the same simple name, which
 * NotificationRefresher uses, so imports must pick the right package.
 */
package com.intel.wearable.tlc.tlc_logic.actions.handlers;

/**
 * What the user chose on an event's notification (EventsNotificationsBroadcastReceiver).
 */
public enum EventActionType {
    GO_CAR_NOW_ACTION,
    GO_PUBLIC_TRANSPORT_NOW_ACTION,
    WALK_NOW_ACTION,
    EVENT_DISMISS_ACTION,
    CALENDAR_EVENT_NOT_GOING_ACTION,
    BE_EVENT_DELETE_ACTION,
    EVENT_OK_GOT_IT_ACTION
}
