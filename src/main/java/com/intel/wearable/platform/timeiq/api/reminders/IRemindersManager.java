/*
 * Declares the reminder store's operations: add, update, snooze with a new trigger, end with a
 * reason, remove one or all, and look reminders up by id or by sets of statuses and types. Each
 * call reports its outcome as a Result, or as a ResultData carrying the reminders found.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

public interface IRemindersManager {
	//region API
	Result addReminder(IReminder reminder);
	Result removeReminder(String reminderId, String sourceId);
	Result removeReminder(String reminderId, boolean silent, String sourceId);
	Result removeAllReminders();
	Result updateReminder(IReminder reminder);
	Result updateReminder(IReminder reminder, boolean replacePausedTrigger);
	Result snoozeReminderWithTrigger(String reminderId, ITrigger iTrigger);
	Result endReminder(String id, ReminderEndReason endCause);
	Result endReminder(String id, ReminderEndReason endCause, boolean notifyListeners);

	void onDestroy();
	//endregion
	


	ResultData<IReminder> getReminder(String reminderId);

	ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> reminderStatuses);

	ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> reminderStatuses, EnumSet<ReminderType> reminderTypes);

	ResultData<IReminder> getRecurrentReminder(String reminderId);

}
