/*
 * Picks the label a snooze option is shown with: the option's own description when it has one,
 * otherwise fixed words per option type. Delay and time range options are worded from their
 * values. An option that gets no words is logged as a warning through ReminderActionLogger and
 * null comes back, so callers must drop null titles.
 */
package com.intel.wearable.tlc.tlc_logic.reminders.format;

import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeRangeSnoozeOption;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.tlc_logic.reminders.ReminderActionLogger;

/**
 * The words a snooze option is offered with; null for an option that cannot be offered.
 */
public final class SnoozeOptionFormatter {

    /**
     * Only static use is intended, so instances cannot be made.
     */
    private SnoozeOptionFormatter() {
    }

    public static String formatTitle(ReminderActionLogger actionLogger, SnoozeOption option, ITSOLogger logger) {
        // Switching on a null enum would throw, so a missing option or type returns null here,
        // logged as an error under the formatter's own tag.
        if (option == null || option.getType() == null) {
            logger.e("TLC_SnoozeOptionFormatter", "formatTitle: no option");
            return null;
        }
        // An empty description counts as none and falls through to the type's wording.
        if (option.getDescription() != null && !option.getDescription().isEmpty()) {
            return option.getDescription();
        }
        switch (option.getType()) {
            case WHEN_CHARGING:
                return "When I charge my phone";
            case FROM_CAR:
                return "When I get out of the car";
            case NEXT_DRIVE:
                return "Next time I drive";
            case DEFINE_HOME:
                return "When I get home (set home)";
            case DEFINE_WORK:
                return "When I get to work (set work)";
            case FROM_PLACE:
                return "When I get there";
            case NEXT_TIME_AT_CURRENT_PLACE:
                return "Next time I'm here";
            case LEAVE_CURRENT_PLACE:
                return "When I leave here";
            case WHEN_FREE:
                return "When I'm free";
            case AFTER_MEETING:
                return "After my meeting";
            case IN_X_MIN:
                if (option instanceof TimeDelaySnoozeOption) {
                    int minutes = ((TimeDelaySnoozeOption) option).getDelayMinutes();
                    // Whole hours read as hours: 60 gives "In 1 hour" and 120 gives "In 2 hours",
                    // while 90 gives "In 90 minutes".
                    return minutes % 60 == 0 ? "In " + (minutes / 60) + (minutes == 60 ? " hour" : " hours") : "In " + minutes + " minutes";
                }
                break;
            case TIME_RANGE:
                // Only these five ranges have words, so any other range value, or a missing range,
                // falls out to the warning below.
                if (option instanceof TimeRangeSnoozeOption && ((TimeRangeSnoozeOption) option).getTimeRange() != null) {
                    switch (((TimeRangeSnoozeOption) option).getTimeRange()) {
                        case THIS_MORNING:
                            return "This morning";
                        case TODAY:
                            return "Later today";
                        case THIS_EVENING:
                            return "This evening";
                        case THIS_NIGHT:
                            return "Tonight";
                        case TOMORROW_MORNING:
                            return "Tomorrow morning";
                    }
                }
                break;
        }
        // Reached for an option whose class does not match its type, for a range without words, or
        // for a type not listed above.
        actionLogger.logUnknownOption(option);
        return null;
    }
}
