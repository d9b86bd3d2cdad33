/*
 * Extends the base inner reminder with a notification message, carried through construction,
 * equality, hashing, map conversion and rebuilding of the public NotificationReminder. The message
 * is read from the public reminder at construction and written under the message key by
 * objectToMap, so initObjectFromMap restores it from that map. createReminder builds a new public
 * reminder from the stored contact info and message with the given trigger.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;

import java.util.Map;

/**
 * notification reminder implementation
 */
public class NotificationReminderInner extends BaseReminderInner {

    /**
     * Map key used by both objectToMap and initObjectFromMap; changing it stops maps written with
     * the old key from restoring the message.
     */
    private static final String MESSAGE_FIELD = "message";
    private String message;


    public NotificationReminderInner(){
        super();
    }
    public NotificationReminderInner(NotificationReminder notificationReminder) {
        this(notificationReminder, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public NotificationReminderInner(NotificationReminder notificationReminder, ITSOTimeUtil timeUtil) {
        super(notificationReminder.getId(), notificationReminder.getTrigger(), notificationReminder.getReminderType(),
                timeUtil, notificationReminder.getTag(), notificationReminder.isNotificationAsAlarm(),
                notificationReminder.getNote(), notificationReminder.getReminderSource(), notificationReminder.getRecurrenceDetails(), notificationReminder.getContactInfo());
        this.message = notificationReminder.getNotificationMessage();
    }

    public String getNotificationMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base fields must match first; then the messages must be equal, with two null messages
        // counting as equal.
        if (!super.equals(o)) return false;

        NotificationReminderInner that = (NotificationReminderInner) o;

        return !(message != null ? !message.equals(that.message) : that.message != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the message into the base hash with multiplier 31; a null message adds 0, keeping
        // hashCode consistent with equals.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unchanged, including the base ones.
        if (map!=null){
            super.initObjectFromMap(map);
            // A missing key sets the message to null; a non-String value throws
            // ClassCastException.
            this.message = (String)map.get(MESSAGE_FIELD);
        }
    }


    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = super.objectToMap();
        // A null message is left out of the map instead of being stored as null.
        if (message != null) {
            result.put(MESSAGE_FIELD, message);
        }
        return result;
    }



    @Override
    public IReminder createReminder(ITrigger trigger) {
        NotificationReminder.NotificationReminderBuilder reminderBuilder =
                new NotificationReminder.NotificationReminderBuilder(trigger,getContactInfo(),getNotificationMessage());
        setBaseData(reminderBuilder);
        NotificationReminder newReminder = null;
        try {
            newReminder = reminderBuilder.build();
        } catch (ReminderBuildException e) {
            e.printStackTrace();
        }
        // Null when the builder throws; the exception is only printed.
        return newReminder;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotificationReminderInner{");
        sb.append(super.toString());
        sb.append(" message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
