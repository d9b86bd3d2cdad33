/*
 * Two view choices, stored by ReminderViewPrefs under their names.
 */
package com.intel.wearable.tlc.tlc_logic.common;

/**
 * The default view of the reminders screen, as the settings screen offers it.
 */
public enum LoginCallback {
    LIST_VIEW,
    TILE_VIEW
}
