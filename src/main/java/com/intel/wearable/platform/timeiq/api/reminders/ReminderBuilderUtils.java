/*
 * Converts between a reminder and the concrete builder for its type, so code can copy a reminder
 * into a builder, change it and build it again without knowing the reminder class. Both methods
 * switch on ReminderType and cast to the DO, NOTIFY, CALL or REFERENCE class. The reminder or
 * builder must therefore be the class that matches its type, or a ClassCastException follows.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;

public class ReminderBuilderUtils {

    /**
     * Returns a copy builder seeded with all of the reminder's fields, or null for a type outside
     * the four cases. A null type makes the switch throw NullPointerException.
     */
    public static BaseReminder.BaseReminderBuilder getCopyBuilderForExistingReminder(IReminder iReminder) {
        ReminderType reminderType = iReminder.getReminderType();
        BaseReminder.BaseReminderBuilder builder ;

        switch (reminderType) {
            case DO:
                builder = new DoReminder.DoReminderBuilder((DoReminder)iReminder);
                break;
            case NOTIFY:
                builder = new NotificationReminder.NotificationReminderBuilder((NotificationReminder) iReminder);
                break;
            case CALL:
                builder = new CallReminder.CallReminderBuilder((CallReminder) iReminder);
                break;
            case REFERENCE:
                builder = new ReferenceReminder.ReferenceReminderBuilder((ReferenceReminder) iReminder);
                break;
            default:
                builder = null;

        }
        return builder;
    }

    /**
     * Calls the matching subclass build(), which can throw ReminderBuildException; returns null
     * for an unlisted type.
     */
    public static IReminder buildBaseBuilder(BaseReminder.BaseReminderBuilder builder) throws ReminderBuildException {
        ReminderType reminderType = builder.getReminderType();
        BaseReminder iReminder ;

        switch (reminderType) {
            case DO:
                iReminder = ((DoReminder.DoReminderBuilder)builder).build();
                break;
            case NOTIFY:
                iReminder = ((NotificationReminder.NotificationReminderBuilder) builder).build();
                break;
            case CALL:
                iReminder = ((CallReminder.CallReminderBuilder) builder).build();
                break;
            case REFERENCE:
                iReminder = ((ReferenceReminder.ReferenceReminderBuilder) builder).build();
                break;
            default:
                iReminder = null;

        }
        return iReminder;
    }

}
