/*
 * Rules are looked up by recurrent reminder id, either in the public IRecurrenceDetails form or as
 * the inner RecurrenceDetailsInner. Adding and updating report success as a boolean, while removal
 * reports nothing. buildRecurrentReminderInstanceId combines a reminder id with an instance id,
 * and getInstanceId, getRuleId and isInstanceId take a recurring id as input. Implementations must
 * keep building and reading these ids consistent.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;

/**
 * Keeps the recurrence rules of the recurring reminders and their instances, and the ids that tie
 * an instance to its rule.
 */
public interface IRecurrenceManager {

    IRecurrenceDetails getRecurrenceRule(String recurrentReminderId);

    RecurrenceDetailsInner getInnerRecurrenceRule(String recurrentReminderId);

    boolean addRecurrenceRule(IRecurrenceDetails details, IReminder reminder);

    void removeRecurrenceRule(String recurrentReminderId);

    boolean updateRecurrenceRule(IRecurrenceDetailsInner recurrenceDetails, IReminder reminder);

    boolean updateRecurrenceRuleTime(IReminder reminder);

    void updateRecurrentReminder(String newReminderId, String recurrentReminderId);

    RecurrenceInstancesCollection getRecurrenceInstances(String recurrentReminderId);

    String getRecurrentReminderId(String originalReminderId);

    String getInstanceId(String recurringId);

    String getRuleId(String recurringId);

    boolean isInstanceId(String recurringId);

    String buildRecurrentReminderInstanceId(String recurrentReminderId, String instanceId);

    RecurrenceInstance getRecurrentInstance(String originalReminderId, String instanceId);
}
