/*
 * Declares how callers get the snooze choices for a reminder, either from the reminder itself or
 * from its id, and turn one chosen SnoozeOption into an ITrigger; each answer comes wrapped in
 * ResultData.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.List;

public interface ISnoozeOptionsProvider {

    ResultData<List<SnoozeOption>> getSnoozeOptions(IReminder reminder);

    ResultData<ITrigger> getSnoozeTrigger(IReminder reminder, SnoozeOption snoozeOption);

    /**
     * Get snooze options by reminder id.
     */
    ResultData<List<SnoozeOption>> getSnoozeOptionsByReminderId(String reminderId);
}
