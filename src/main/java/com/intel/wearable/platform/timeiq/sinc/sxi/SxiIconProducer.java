/*
 * Picks a single icon for an SxiData snapshot, and only when it holds recently triggered
 * reminders; otherwise the result is UNDEFINED. A DO reminder wins over everything. A CALL
 * reminder gives CALL unless the first meeting's status overrides it.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;

public class SxiIconProducer {

    public SxiIcon getSxiIcon(SxiData sxi) {

        SxiIcon icon = SxiIcon.UNDEFINED;

        if (sxi!=null && sxi.recentTriggeredReminders!=null && sxi.recentTriggeredReminders.size() > 0) {

            boolean isCall = false;
            boolean isDo = false;
            for (IReminderTask reminder : sxi.recentTriggeredReminders) {
                if (reminder.getReminderType() == ReminderType.CALL) {
                    isCall = true;
                }
                if (reminder.getReminderType() == ReminderType.DO) {
                    isDo = true;
                }
            }
            // Example: reminders CALL and DO give DO, while CALL alone with a meeting status of
            // NEED_TO_LEAVE gives NAVIGATE.
            icon = (isCall ? SxiIcon.CALL : icon);
            if (isDo) {
                icon = SxiIcon.DO;
            } else {
                //only if not do - other icons are allowed
                TaskStatus status;
                // Meeting status is read only inside the reminder branch, so with no recent
                // reminders a meeting never sets an icon.
                if (sxi.meetingSxi1 != null) {
                    status = sxi.meetingSxi1.getStatus();

                    switch (status) {
                        case NEED_TO_LEAVE:
                            /** there is a meeting and we've reached leave time - ask for directions */
                            icon = SxiIcon.NAVIGATE;
                            break;
                        // ON_THE_WAY keeps CALL or UNDEFINED unless the snapshot reports heading
                        // out.
                        case ON_THE_WAY:
                            // show car icon only when heading out
                            if (sxi.destinationHeadingOut()) {
                                icon = SxiIcon.CAR;
                            }
                            break;
                        // Statuses not listed here, such as EVENT_DONE or AMBIGUOUS_TRAVEL, leave
                        // the icon as CALL or UNDEFINED.
                        case WAITING_FOR_EVENT:
                        case IN_MEETING:
                        case AROUND_THE_PLACE:
                            icon = SxiIcon.MEETING;
                            break;
                        case WONT_MAKE_IT:
                        case ROUTE_ERROR:
                            icon = SxiIcon.MEETING;
                            break;
                        // all other cases keep the current icon
                    }
                }
            }
        }

        return icon;
    }
}
