/*
 * Clears the user-pref lists of ignored and deleted insights by writing empty string arrays under
 * two fixed keys. The prefs come from the ClassFactory unless a caller passes them in.
 */
package com.intel.wearable.tlc.tlc_logic.insights;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

import java.util.ArrayList;

/**
 * Keeps the insights the user ignored or deleted (in the user prefs) and lets the settings screen
 * show them all again.
 */
public class InsightsController {

    /**
     * Package-private, so other classes in this package can use the same keys.
     */
    static final String IGNORED_INSIGHTS = "InsightsPrefs.IGNORED_INSIGHTS";
    static final String DELETED_INSIGHTS = "InsightsPrefs.DELETED_INSIGHTS";

    private final IUserPrefs userPrefs;

    public InsightsController() {
        this(ClassFactory.getInstance().resolve(IUserPrefs.class));
    }

    public InsightsController(IUserPrefs userPrefs) {
        this.userPrefs = userPrefs;
    }

    public void resetIgnoredInsights() {
        // A new empty list replaces the whole stored array each time; resetting a list that is
        // already empty leaves it empty.
        userPrefs.setStringArray(IGNORED_INSIGHTS, new ArrayList<String>());
    }

    public void resetDeletedInsights() {
        userPrefs.setStringArray(DELETED_INSIGHTS, new ArrayList<String>());
    }
}
