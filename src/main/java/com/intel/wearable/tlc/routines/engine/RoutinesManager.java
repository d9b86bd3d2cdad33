/*
 * Holds the user preferences store and writes routine settings to it. The store comes from the
 * class factory unless one is passed in.
 */
package com.intel.wearable.tlc.routines.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

/**
 * The phone program's side of the routines: turning them off from the settings screen.
 */
public class RoutinesManager {

    private final IUserPrefs userPrefs;

    public RoutinesManager() {
        this(ClassFactory.getInstance().resolve(IUserPrefs.class));
    }

    public RoutinesManager(IUserPrefs userPrefs) {
        this.userPrefs = userPrefs;
    }

    /**
     * Routines off: no routine notification is shown when the timeline is created.
     */
    public void disableRoutines() {
        // The keys are plain strings, so they must exactly match the keys used by whatever reads
        // these preferences.
        userPrefs.setBoolean("RoutinesPrefs.ENABLE_ROUTINES", false);
        userPrefs.setBoolean("TlcLogicPrefs.WORK_ROUTINE_NOTIFICATION_SET_DISPLAY_WHEN_TIMELINE_CREATED", false);
    }
}
