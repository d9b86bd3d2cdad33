/*
 * Wraps one SDK reminder for the bucket screens and works out its bucket and its DONE action once,
 * at construction. The static bucketOf and triggerTime hold the rules that BucketGroupDataProvider
 * uses too: it sorts by triggerTime and groups by bucketOf. getTime and getTitle read the reminder
 * again on each call.
 */
package com.intel.wearable.tlc.tlc_logic.model.items;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.tlc.tlc_logic.model.actions.ExecutableBucketAction;

/**
 * One open reminder in its bucket, with the action its click runs (marks it done).
 */
public class BucketItem {

    private final IReminder reminder;
    private final BucketType bucketType;
    private final ExecutableBucketAction action;

    public BucketItem(IReminder reminder) {
        this.reminder = reminder;
        // Worked out once, from the reminder's status and trigger as they are at construction.
        this.bucketType = bucketOf(reminder);
        // No hint is given: the DONE action carries only the reminder id that ActionExecutor ends.
        this.action = new ExecutableBucketAction(ExecutableBucketAction.Kind.DONE, null, reminder.getId());
    }

    /**
     * The bucket rule: a reminder that fired (triggered or overdue) is overdue; else one waiting
     * for a place is in places, one waiting for a time in scheduled, any other in sometimes.
     */
    public static BucketType bucketOf(IReminder reminder) {
        ITrigger trigger = reminder.getTrigger();
        // Status is checked first, so a fired reminder is overdue whatever its trigger, place or
        // time.
        if (reminder.getStatus() != ReminderStatus.ACTIVE) {
            return BucketType.OVERDUE;
        } else if (trigger != null && trigger.getTriggerType() == TriggerType.PLACE) {
            return BucketType.PLACES;
        } else if (triggerTime(trigger) > 0) {
            return BucketType.SCHEDULED;
        }
        return BucketType.SOMETIMES;
    }

    /** The time a trigger waits for, 0 when it waits for no time. */
    public static long triggerTime(ITrigger trigger) {
        // instanceof is false for null, so a reminder without a trigger gives 0.
        if (trigger instanceof TimeTrigger) {
            Long time = ((TimeTrigger) trigger).getTriggerTime();
            if (time != null) {
                return time;
            }
            // Without an exact time, the start of the time range is used. Example: no trigger time
            // and a range starting at 1000 gives 1000; no range at all gives 0.
            return ((TimeTrigger) trigger).getTimeRange() != null ? ((TimeTrigger) trigger).getTimeRange().getStart() : 0;
        }
        return 0;
    }

    public String getId() {
        return reminder.getId();
    }

    public IReminder getReminder() {
        return reminder;
    }

    public BucketType getBucketType() {
        return bucketType;
    }

    public ExecutableBucketAction getAction() {
        return action;
    }

    public long getTime() {
        return triggerTime(reminder.getTrigger());
    }

    /** What the reminder says: its action, its message, or the person to call. */
    public String getTitle() {
        if (reminder instanceof DoReminder) {
            return ((DoReminder) reminder).getDoAction();
        } else if (reminder instanceof NotificationReminder) {
            return ((NotificationReminder) reminder).getNotificationMessage();
        }
        // Any other reminder is titled by its contact's name; with no contact the title is null.
        ContactInfo contact = reminder.getContactInfo();
        return contact != null ? contact.getName() : null;
    }
}
