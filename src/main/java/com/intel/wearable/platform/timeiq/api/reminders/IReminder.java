/*
 * Read-only view shared by every reminder kind; extends IMappable, so each implementation converts
 * to and from a string-keyed map, and Serializable.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.io.Serializable;

//region Interface

public interface IReminder extends IMappable, Serializable {
    String getId();

    ReminderType getReminderType();

    ITrigger getTrigger();

    ReminderStatus getStatus();

    long getTriggeredTime();

    long getEndTime();

    long getAddedTime();

    ReminderSource getReminderSource();

    IRecurrenceDetails getRecurrenceDetails();

    ContactInfo getContactInfo();

    String getTag();

    boolean isNotificationAsAlarm();

    String getNote();
}
//endregion
