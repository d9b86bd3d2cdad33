/*
 * Lists the buttons as constants that ReminderActionHandler switches on. It ends the reminder for
 * the done and delete values, opens screens for the open, edit and snooze values, and leaves the
 * reminder alone for the rest.
 */
package com.intel.wearable.tlc.tlc_logic.reminders.actions;

/**
 * What the user chose on a reminder's notification: the reminder notifications' buttons (the first
 * group, ReminderActionHandler) and the buttons of a reminder offered from an intent found in a text
 * or a call (the second group, AskActionController).
 */
public enum ReminderActionType {
    REMINDER_SWIPE_ACTION,
    CALL_REMINDER_DONE_ACTION,
    REMINDER_DONE_ACTION,
    REMINDER_OPEN_TIMELINE,
    REMINDER_OPEN_DRAWER,
    REMINDER_SNOOZE_ADD,
    REMINDER_EDIT_ACTION,
    REMINDER_OVERDUE_SWIPE,
    REMINDER_OVERDUE_KEEP,
    REMINDER_OVERDUE_DELETE,

    /**
     * The second group starts here, and of these values only DELETE_ACTION changes a reminder in
     * ReminderActionHandler.
     */
    CALL_NOW_ACTION,
    ADD_ACTION,
    START_ADD_TRIGGER_TO_REMINDER_FLOW_ACTION,
    GO_TO_SETTINGS_ACTION,
    DELETE_ACTION,
    KEEP_ACTION,
    SWIPE_ACTION,
    INTENT_EXTRACTION_OPEN_APP_AND_ADD_ACTION,
    INTENT_EXTRACTION_OPEN_APP_AND_EDIT_ACTION,
    IN_30_MINUTES_ACTION
}
