/*
 * Models a reminder that sends a message to a contact. It needs both a non-blank text and a
 * contact with at least one phone number. The nested builder collects the message, the contact and
 * the base fields, and fixes the type to NOTIFY. build runs a private constructor chain that sets
 * the base fields, validates the message and then the contact, and finally copies tag, alarm flag
 * and note. The message joins the base fields in equals, hashCode and toString, and is kept in the
 * map form under "m_notificationMessage".
 */
package com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder;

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
import java.util.Map;

public class NotificationReminder extends BaseReminder {
    //Attributes
    private String m_notificationMessage;

    private NotificationReminder(String id, ReminderType f_type, ITrigger trigger, ContactInfo contactInfo, String notificationMessage, ReminderStatus status, long f_trigerredTime, long f_endTime, long f_AddedTime, ReminderSource f_reminderSource,IRecurrenceDetails f_recurrenceDetails) throws ReminderBuildException {
        // The message is checked first. A reminder with a blank message and no contact therefore
        // reports NotificationReminderMustIncludeAValidMessage, not the contact error.
        super(id, f_type, trigger, status, f_trigerredTime, f_endTime, f_AddedTime, f_reminderSource, f_recurrenceDetails,contactInfo);
        this.m_notificationMessage = notificationMessage;
        if (m_notificationMessage == null || m_notificationMessage.trim().isEmpty())
            throw new ReminderBuildException(ReminderBuildExceptionType.NotificationReminderMustIncludeAValidMessage);

        //validate ContactInfo
        if (contactInfo == null)
            throw new ReminderBuildException(ReminderBuildExceptionType.NotificationReminderMustIncludeContactInfo);

        // A contact whose phone list is null or empty fails here even when the message is valid.
        Collection<PhoneNumber> f_phones = contactInfo.getPhoneNumbers();
        if (f_phones == null || f_phones.size() == 0)
            throw new ReminderBuildException(ReminderBuildExceptionType.NotificationReminderMustIncludeAtLeastOnePhoneNumber);

    }
    private NotificationReminder(NotificationReminderBuilder builder) throws ReminderBuildException {
        // The message is read straight from the builder's field, while the shared fields come
        // through the base builder's getters.
        this(builder.getId(),builder.getReminderType(),builder.getTrigger(),builder.getContactInfo(),builder.notificationMessage,builder.getStatus(),builder.getTriggeredTime(),builder.getEndTime(),builder.getAddedTime(),builder.getReminderSource(),builder.getRecurrenceDetails( ));
        this.setTag(builder.getTag());
        this.setNotificationAsAlarm(builder.getNotificationAsAlarm());
        this.setNote(builder.getNote());

    }
    /**
     * Skips all validation and leaves the message null until something such as initObjectFromMap
     * fills it.
     */
    public NotificationReminder() {
        super();
    }
    public String getNotificationMessage() {
        return m_notificationMessage;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, then equal base fields, then a null-safe message
        // comparison. Two reminders differ if only one of them has a message.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NotificationReminder that = (NotificationReminder) o;
        if (m_notificationMessage!=null? !m_notificationMessage.equals(that.m_notificationMessage):that.m_notificationMessage != null) return false   ;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Follows the same fields as equals: the base hash times 31, plus the message hash or 0
        // for a null message.
        result = 31 * result + (m_notificationMessage!=null?m_notificationMessage.hashCode():0);
        return result;
    }
    @Override
    public String toString() {
        return "NotificationReminder{" +
                super.toString()+
                "m_notificationMessage='" + m_notificationMessage + '\'' +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        super.initObjectFromMap(objMap);
        // No validation runs here. A missing key gives a null message, which build would have
        // rejected but this method accepts.
        this.m_notificationMessage =  (String)objMap.get("m_notificationMessage");
    }
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> superObjAsMap = super.objectToMap();
        // Uses the same key that initObjectFromMap reads, so a map produced here restores the
        // message on the way back.
        superObjAsMap.put("m_notificationMessage",m_notificationMessage);
        return superObjAsMap;
    }
    //---Builder------------------
    public static class NotificationReminderBuilder extends BaseReminderBuilder<NotificationReminderBuilder> {
        //attributes
        private String notificationMessage;

        /**Copy constructor**/
        public NotificationReminderBuilder(NotificationReminder notificationReminder) {
            super(notificationReminder);
            // Copies the message so a rebuilt reminder keeps it unless setNotificationMessage
            // changes it.
            this.notificationMessage = notificationReminder.getNotificationMessage();

        }



        public NotificationReminderBuilder(ITrigger trigger, ContactInfo contactInfo, String notificationMessage) {
            // Neither the contact nor the message is checked until build.
            super(trigger, ReminderType.NOTIFY);
            this.setContactInfo(contactInfo);
            this.notificationMessage = notificationMessage;
        }

        public NotificationReminderBuilder setNotificationMessage(String notificationMessage) {
            this.notificationMessage = notificationMessage;
            return this;
        }



        // ---- build function -----
        public NotificationReminder build() throws ReminderBuildException {
            // Throws ReminderBuildException if the message is blank, or if the contact is missing
            // or has no phone numbers.
            return new NotificationReminder(this);
        }
    }
}
