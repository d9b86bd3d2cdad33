/*
 * Wraps one snooze option so it can sit in the same list as the "More" choice. The option is fixed
 * at construction and returned unchanged.
 */
package com.intel.wearable.tlc.notification.snooze;

import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;

/**
 * One of the SDK's snooze options.
 */
public class SnoozeOptionChoice implements SnoozeChoice {

    private final SnoozeOption option;

    public SnoozeOptionChoice(SnoozeOption option) {
        this.option = option;
    }

    public SnoozeOption getOption() {
        return option;
    }
}
