/*
 * Stores the chosen view as its enum name under one prefs key and maps it back; any value it does
 * not know falls back to LIST_VIEW.
 */
package com.intel.wearable.tlc.tlc_logic.common;

import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

/**
 * The default reminders view kept in the user prefs; the list view when none is kept.
 */
public class ReminderViewPrefs {

    private static final String KEY = "TlcLogicPrefs.DEFAULT_REMINDERS_VIEW_STATE_IN_SETTINGS";

    public static LoginCallback getDefaultReminderView(IUserPrefs userPrefs) {
        // A missing key gives null, which matches no name. A stored "TILE_VIEW" returns TILE_VIEW,
        // while a stale "GRID" returns LIST_VIEW.
        String value = userPrefs.contains(KEY) ? userPrefs.getString(KEY) : null;
        for (LoginCallback view : LoginCallback.values()) {
            if (view.name().equals(value)) {
                return view;
            }
        }
        return LoginCallback.LIST_VIEW;
    }

    public static void setDefaultReminderView(IUserPrefs userPrefs, LoginCallback view) {
        userPrefs.setString(KEY, view.name());
    }
}
