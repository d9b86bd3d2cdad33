/*
 * Three constants. Adding a button here adds a case that every switch over this type must handle.
 */
package com.intel.wearable.tlc.tlc_logic.actions.buttons;

/**
 * The button of an intent-extraction notification that opened the snooze options (sent to the audit).
 */
public enum NotificationButtonType {
    ADD,
    ADD_TRIGGER,
    IN_30_MINUTES
}
