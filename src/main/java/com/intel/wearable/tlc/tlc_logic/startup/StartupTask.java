/*
 * Stores the extra log level and its start time in the SDK's user preferences and applies them
 * through the debug controller. enableExtraLogs saves both and runs execute at once, so a start
 * time already past takes effect straight away, while a later start time waits for a later
 * execute. disableExtraLogs blanks the level and resets the controller.
 */
package com.intel.wearable.tlc.tlc_logic.startup;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.IDebugController;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

/**
 * The extra logs that the About screen switches on: the SDK logs at a lower level from a chosen
 * time. execute() runs when the background service sets the SDK up and applies a switch whose
 * time has come.
 */
public class StartupTask {

    private static final String TAG = "TLC_StartupTask";
    private static final String EXTRA_LOGS_LEVEL_KEY = "StartupTask.EXTRA_LOGS_LEVEL";
    private static final String EXTRA_LOGS_FROM_KEY = "StartupTask.EXTRA_LOGS_FROM";

    private final IDebugController debugController;
    private final IUserPrefs userPrefs;
    private final ITSOLogger logger;

    public StartupTask() {
        ClassFactory classFactory = ClassFactory.getInstance();
        debugController = classFactory.resolve(IDebugController.class);
        userPrefs = classFactory.resolve(IUserPrefs.class);
        logger = classFactory.resolve(ITSOLogger.class);
    }

    public void execute() {
        // contains is checked first, so a level never set reads as null.
        String level = userPrefs.contains(EXTRA_LOGS_LEVEL_KEY) ? userPrefs.getString(EXTRA_LOGS_LEVEL_KEY) : null;
        // An empty level means disabled, and a level is applied only once the stored start time is
        // reached.
        if (level != null && !level.isEmpty() && System.currentTimeMillis() >= userPrefs.getLong(EXTRA_LOGS_FROM_KEY)) {
            logger.d(TAG, "execute: extra logs at " + level);
            // The stored string is a LOG_LEVEL name written by enableExtraLogs, which valueOf maps
            // back to the constant.
            debugController.overrideMinimalLogLevel(LOG_LEVEL.valueOf(level));
        }
    }

    public boolean isExtraLogsEnabled() {
        return userPrefs.contains(EXTRA_LOGS_LEVEL_KEY) && !userPrefs.getString(EXTRA_LOGS_LEVEL_KEY).isEmpty();
    }

    public void enableExtraLogs(LOG_LEVEL logLevel, long fromTimestamp) {
        userPrefs.setString(EXTRA_LOGS_LEVEL_KEY, logLevel.name());
        userPrefs.setLong(EXTRA_LOGS_FROM_KEY, fromTimestamp);
        execute();
    }

    public void disableExtraLogs() {
        // The key is kept with an empty value rather than removed, which is why execute and
        // isExtraLogsEnabled both test for emptiness.
        userPrefs.setString(EXTRA_LOGS_LEVEL_KEY, "");
        debugController.resetMinimalLogLevel();
    }
}
