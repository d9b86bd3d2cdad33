package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;

import java.util.Collection;
import java.util.EnumSet;

/**
 * reminder manager module interface.
 */
public interface IRemindersManagerModule {
    /**
     * add reminder
     *
     * @param reminder reminder
     * @return Result
     */
    Result addReminder(IReminder reminder);

    /**
     * update reminder which already exists
     *
     * @param reminder            reminder
     * @param changeMessageSource change source that initiated that update
     * @return Result
     */
    Result updateReminder(IReminder reminder, ChangeMessageSource changeMessageSource);

    /***
     * update reminder which already exists
     * @param reminder reminder
     * @param changeMessageSource change source that initiated that update
     @param sendChangeMsg - allows disabling the action of sending the ReminderChangeMsg. by default it should be true
     * @return Result
     */
    Result updateReminder(IReminder reminder, ChangeMessageSource changeMessageSource, boolean sendChangeMsg);

    /**
     * remove reminder, ignored if reminder is not found
     *
     * @param reminderId reminderId
     * @return Result
     */
    Result removeReminder(String reminderId, String tag);

    /**
     * remove reminder, ignored if reminder is not found
     *
     * @param reminderId  reminderId
     * @param sendMessage should message be sent
     * @return Result
     */
    Result removeReminder(String reminderId, boolean sendMessage, String tag);

    /**
     * remove all reminders, ignored if reminder is not found
     *
     * @return Result
     */
    Result removeAllReminders();

    /**
     * End reminder
     *
     * @param reminderId id of the reminder to end
     * @param endReason  the reason for ending the reminder
     * @return Result
     */
    Result endReminder(String reminderId, ReminderEndReason endReason);

    /**
     * @param reminderId     reminder id
     * @param endReason      reason
     * @param useEnhancement if false the method will perform original behavior
     * @return Result
     */
    Result endReminder(String reminderId, ReminderEndReason endReason, boolean useEnhancement);

    /**
     * @param reminderId id of the reminder
     * @param trigger    the trigger to snooze
     * @return Result
     */
    Result snoozeReminderWithTrigger(String reminderId, ITrigger trigger);

    /**
     * get reminder by ID
     *
     * @param reminderId reminderId
     * @return ResultData<IReminder>
     */
    ResultData<IReminder> getReminder(String reminderId);

    /**
     * get recurrent reminder by ID
     *
     * @param reminderId reminderId
     * @return ResultData<IReminder>
     */
    ResultData<IReminder> getRecurrentReminder(String reminderId);

    /**
     * get the current state of all reminders. (expensive operation)
     *
     * @param statusFilter the status to filter . in case the filter is empty all the stored reminders will be returned
     * @return ResultData<Collection<IReminder>>
     */
    ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statusFilter);

    /**
     * get the current state of all reminders. (expensive operation)
     *
     * @param statusFilter the status to filter . in case the filter is empty all the stored reminders will be returned
     * @param typeFilter   the type to filter . in case the filter is empty all the stored reminders will be returned
     * @return ResultData<Collection<IReminder>>
     */
    ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statusFilter, EnumSet<ReminderType> typeFilter);

    /**
     * get the current state of all reminders. (expensive operation)
     *
     * @param statusFilter      the status to filter . in case the filter is empty all the stored reminders will be returned
     * @param typeFilter        the type to filter . in case the filter is empty all the stored reminders will be returned
     * @param triggerTypeFilter the type of triggers to filter . in case the filter is empty all the stored reminders will be returned
     * @return ResultData<Collection<IReminder>>
     */
    ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statusFilter, EnumSet<ReminderType> typeFilter,
                                                   EnumSet<TriggerType> triggerTypeFilter);

    /**
     * get the current state of all reminders. (expensive operation)
     *
     * @param statusFilter      the status to filter . in case the filter is empty all the stored reminders will be returned
     * @param typeFilter        the type to filter . in case the filter is empty all the stored reminders will be returned
     * @param triggerTypeFilter the type of triggers to filter . in case the filter is empty all the stored reminders will be returned
     * @param allReminders      indicates whether recurring reminders should be included
     * @return ResultData<Collection<IReminder>>
     */
    ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> statusFilter, EnumSet<ReminderType> typeFilter,
                                                   EnumSet<TriggerType> triggerTypeFilter, boolean allReminders);

    /**
     * in case the service is destroyed
     */
    void onDestroy();
}
