/*
 * Formats one debug or warning line per reminder event and hands it to the SDK logger under one
 * tag. ReminderActionHandler logs each notification button through logAction, and
 * SnoozeOptionFormatter reports options it cannot word through logUnknownOption.
 */
package com.intel.wearable.tlc.tlc_logic.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

/**
 * Writes to the program's log what happens to a reminder on its notification and its snooze
 * options.
 */
public class ReminderActionLogger {

    private static final String TAG = "TLC_ReminderActionLogger";

    private final ITSOLogger logger;

    public ReminderActionLogger() {
        // The no-argument constructor takes the logger from the SDK's class factory, while the
        // other lets a caller pass its own.
        this(ClassFactory.getInstance().resolve(ITSOLogger.class));
    }

    public ReminderActionLogger(ITSOLogger logger) {
        this.logger = logger;
    }

    public void logAction(IReminder reminder, Enum<?> action) {
        // A null reminder logs as "reminder null", so a lookup miss still leaves a line, and the
        // action prints through its toString.
        logger.d(TAG, "reminder " + (reminder != null ? reminder.getId() : null) + ": " + action);
    }

    public void logSnooze(IReminder reminder, SnoozeOption option) {
        logger.d(TAG, "reminder " + (reminder != null ? reminder.getId() : null) + " snoozed: " + option);
    }

    /** An option the program has no words for: it is not offered. */
    public void logUnknownOption(SnoozeOption option) {
        logger.w(TAG, "snooze option without a title: " + option);
    }
}
