/*
 * Implements IRemindersManagerModule with methods that do nothing: every method returns null and
 * onDestroy has an empty body. It holds no state, so instances are interchangeable and call order
 * does not matter. Placed behind RemindersManager, each call would hand null to
 * apiUsageUtil.sendAudit and then return null to the API caller. Callers therefore get null rather
 * than a success or error code.
 */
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

public class RemindersManagerModuleMock implements IRemindersManagerModule {
    /**
     * No-argument constructor, so the class can be created without any collaborators.
     */
    public RemindersManagerModuleMock() {
    }

    @Override
    public Result addReminder(IReminder reminder) {
        // Null, not a Result, so no success or error code reaches the caller.
        return null;
    }

    @Override
    public Result removeReminder(String reminderId, String tag) {
        return null;
    }

    @Override
    public Result updateReminder(IReminder reminder, ChangeMessageSource source) {
        return null;
    }

    @Override
    public Result removeAllReminders() {
        return null;
    }

    @Override
    public Result snoozeReminderWithTrigger(String reminderId, ITrigger newTrigger) {
        return null;
    }

    /**
     * Nothing to release, since the class keeps no state.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public ResultData<IReminder> getReminder(String reminderId) {
        return null;
    }

    @Override
    public ResultData<IReminder> getRecurrentReminder(String reminderId) {
        return null;
    }

    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> filterReminderStatus) {
        return null;
    }

    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> filterReminderStatus, EnumSet<ReminderType> filterReminderType) {
        return null;
    }

    /**
     * These two wider getReminders overloads, with trigger-type and end-state filters, exist on
     * the module interface only; RemindersManager never forwards to them.
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> filterReminderStatus, EnumSet<ReminderType> filterReminderType, EnumSet<TriggerType> filterTriggerType) {
        return null;
    }

    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> filterReminderStatus, EnumSet<ReminderType> filterReminderType, EnumSet<TriggerType> filterTriggerType, boolean reportOnlyNotEndReminders) {
        return null;
    }

    @Override
    public Result endReminder(String reminderId, ReminderEndReason reminderEndReason) {
        return null;
    }

    @Override
    public Result updateReminder(IReminder reminder, ChangeMessageSource source, boolean reportToServer) {
        return null;
    }

    @Override
    public Result removeReminder(String reminderId, boolean reportToServer, String tag) {
        return null;
    }

    @Override
    public Result endReminder(String reminderId, ReminderEndReason reminderEndReason, boolean reportToServer) {
        return null;
    }
}
