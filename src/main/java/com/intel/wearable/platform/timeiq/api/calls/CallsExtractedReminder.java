/*
 * Bundles one call's classification, phone number and contact with the call reminders that already
 * exist, a candidate CallReminder and a predicted trigger, so they travel as one value. All six
 * fields are set only by the constructor and read through getters; there are no setters. toString
 * renders all six fields.
 */
package com.intel.wearable.platform.timeiq.api.calls;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.List;

public class CallsExtractedReminder {

    private CallReminder reminder;
    private ITrigger predictedTrigger;
    private String phoneNumber;
    private ContactInfo callContact;
    private List<CallReminder> existingReminders;
    private CallClassification callClassification;

    /**
     * Arguments are stored as given, with no null checks. The list is kept by reference, so later
     * changes the caller makes to it show through getExistingReminders.
     */
    public CallsExtractedReminder(final CallClassification callClassification,
                                  final String phoneNumber,
                                  final ContactInfo callContact,
                                  final List<CallReminder> existingReminders,
                                  final CallReminder reminder,
                                  final ITrigger predictedTrigger) {
        this.reminder = reminder;
        this.predictedTrigger = predictedTrigger;
        this.phoneNumber = phoneNumber;
        this.callContact = callContact;
        this.existingReminders = existingReminders;
        this.callClassification = callClassification;
    }

    /**
     * Returns the stored CallReminder widened to IReminder, so callers that need CallReminder
     * members must cast.
     */
    public IReminder getReminder() {
        return this.reminder;
    }

    public CallClassification getCallClassification() {
        return callClassification;
    }

    public ContactInfo getCallContact() {
        return callContact;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns the same list object that was passed in, not a copy, so changes made through it
     * alter what this instance reports.
     */
    public List<CallReminder> getExistingReminders() {
        return existingReminders;
    }

    public ITrigger getPredictedTrigger() {
        return predictedTrigger;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CallsExtractedReminder{");
        sb.append("callClassification=").append(callClassification);
        sb.append(", reminder=").append(reminder);
        sb.append(", phoneNumber='").append(phoneNumber).append('\'');
        sb.append(", callContact=").append(callContact);
        sb.append(", existingReminder=").append(existingReminders);
        sb.append(", predictedTrigger=").append(predictedTrigger);
        sb.append('}');
        return sb.toString();
    }
}
