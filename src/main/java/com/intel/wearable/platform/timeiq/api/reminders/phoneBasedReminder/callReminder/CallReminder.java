/*
 * Models a reminder to call a contact. Its nested builder stores the contact in the base builder
 * and fixes the type to CALL. build passes the base fields to a private constructor that requires
 * a contact with at least one phone number, then copies tag, alarm flag and note. The class adds
 * no fields of its own, so equality and map conversion come from the superclass.
 */
package com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;

public class CallReminder extends BaseReminder {
    private CallReminder(String id,ReminderType f_type, ITrigger trigger, ContactInfo contactInfo, ReminderStatus status,  long f_trigerredTime, long f_endTime, long f_AddedTime, ReminderSource f_reminderSource,IRecurrenceDetails f_recurrenceDetails) throws ReminderBuildException {
        // The contact is handed to the superclass before it is checked. Afterwards, a null contact
        // and a null or empty phone list each raise their own exception type.
        super(id,f_type, trigger, status, f_trigerredTime, f_endTime, f_AddedTime, f_reminderSource, f_recurrenceDetails,contactInfo );
        //validate ContactInfo
        if (contactInfo == null)
            throw new ReminderBuildException(ReminderBuildExceptionType.CallReminderMustIncludeContactInfo);
        
        Collection<PhoneNumber> f_phones = contactInfo.getPhoneNumbers();
      if (f_phones == null || f_phones.size() == 0)
          throw new ReminderBuildException(ReminderBuildExceptionType.CallReminderMustIncludeAtLeastOnePhoneNumber);

    }
    private CallReminder(CallReminderBuilder builder) throws ReminderBuildException {
        this(builder.getId(),builder.getReminderType(),builder.getTrigger(),builder.getContactInfo(),builder.getStatus(),
                builder.getTriggeredTime(),builder.getEndTime(),builder.getAddedTime(),builder.getReminderSource(),builder.getRecurrenceDetails());
        // These are set after validation, so they do not affect whether build succeeds.
        this.setTag(builder.getTag());
        this.setNotificationAsAlarm(builder.getNotificationAsAlarm());
        this.setNote(builder.getNote());

    }

    /**
     * No validation runs here, so the contact may be absent until the fields are filled later.
     */
    public CallReminder() {
        super();
    }

    //---Builder------------------
    public static class CallReminderBuilder extends BaseReminderBuilder<CallReminderBuilder> {

        /**Copy constructor**/
        public CallReminderBuilder(CallReminder callReminder) {
            // Copies all base fields, the contact included, from an existing reminder.
            super(callReminder);
        }

        public CallReminderBuilder(ITrigger trigger, ContactInfo contactInfo) {
            super(trigger, ReminderType.CALL);
            // The contact is stored unchecked. A null contact, or one with no phone numbers, fails
            // only when build is called.
            this.setContactInfo(contactInfo);
        }

        // ---- build function -----
        public CallReminder build() throws ReminderBuildException {
            // Throws ReminderBuildException for a missing contact or one with no phone numbers.
            return new CallReminder(this);
        }
    }



}
