/*
 * Public reminders API that forwards each call to an IRemindersManagerModule and reports each
 * outcome to IApiUsageUtil. Every method makes the module call first, passes the returned Result
 * or ResultData to sendAudit, then returns it unchanged; if the module throws, no audit is sent.
 * Both collaborators come from the caller or, by default, from the ClassFactory singleton, and
 * both must be non-null when the object is built.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.Collection;
import java.util.EnumSet;

public class RemindersManager implements IRemindersManager {

    /**
     * Does the actual reminder work; this class adds no logic around it beyond auditing.
     */
    IRemindersManagerModule remindersManagerModule;
    IApiUsageUtil apiUsageUtil;

    /**
     * Resolves both collaborators from the process-wide ClassFactory instance.
     */
    public RemindersManager() {
        this(ClassFactory.getInstance());
    }

    public RemindersManager(ClassFactory classFactory) {
        this(classFactory.resolve(IRemindersManagerModule.class), classFactory.resolve(IApiUsageUtil.class));
    }

    public RemindersManager(IRemindersManagerModule remindersManagerModule, IApiUsageUtil apiUsageUtil) {

        // A null from either resolve call in the chained constructors is caught here, so later
        // calls never meet a null field.
        if (remindersManagerModule == null || apiUsageUtil == null)
            throw new IllegalStateException();

        this.remindersManagerModule = remindersManagerModule;
        this.apiUsageUtil = apiUsageUtil;
    }


    @Override
    public Result addReminder(IReminder reminder) {

        Result res = remindersManagerModule.addReminder(reminder);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result removeReminder(String reminderId, String tag) {

        Result res = remindersManagerModule.removeReminder(reminderId, tag);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    /**
     * Same as the two-argument form, with reportToServer passed through to the module.
     */
    @Override
    public Result removeReminder(String reminderId, boolean reportToServer, String tag) {

        Result res = remindersManagerModule.removeReminder(reminderId, reportToServer, tag);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    @Override
    public Result updateReminder(IReminder reminder) {

        // Passes ChangeMessageSource.REMINDER_MANAGER as the source of the change, which the
        // module's update call takes as an argument.
        Result res = remindersManagerModule.updateReminder(reminder, ChangeMessageSource.REMINDER_MANAGER);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    @Override
    public Result updateReminder(IReminder reminder, boolean reportToServer) {

        // Same source tag as above, plus reportToServer passed through.
        Result res = remindersManagerModule.updateReminder(reminder, ChangeMessageSource.REMINDER_MANAGER, reportToServer);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result removeAllReminders() {

        Result res = remindersManagerModule.removeAllReminders();
        apiUsageUtil.sendAudit(res);
        return res;
    }


    @Override
    public Result snoozeReminderWithTrigger(String reminderId, ITrigger newTrigger) {

        Result res = remindersManagerModule.snoozeReminderWithTrigger(reminderId, newTrigger);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public void onDestroy() {

        remindersManagerModule.onDestroy();
        // The module's onDestroy returns nothing, so a SUCCESS Result is made here for the audit;
        // it is sent only if onDestroy returns normally.
        apiUsageUtil.sendAudit(new Result(Result.SUCCESS));
    }


    @Override
    public ResultData<IReminder> getReminder(String reminderId) {

        ResultData<IReminder> res = remindersManagerModule.getReminder(reminderId);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    @Override
    public ResultData<IReminder> getRecurrentReminder(String reminderId) {

        ResultData<IReminder> res = remindersManagerModule.getRecurrentReminder(reminderId);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    /**
     * Only the status and status-plus-type filters are offered here; the module's wider overloads
     * with trigger-type and end-state filters are not forwarded.
     */
    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> filterReminderStatus) {

        ResultData<Collection<IReminder>> res = remindersManagerModule.getReminders(filterReminderStatus);
        apiUsageUtil.sendAudit(res);
        return res;
    }


    @Override
    public ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> filterReminderStatus, EnumSet<ReminderType> filterReminderType) {

        ResultData<Collection<IReminder>> res = remindersManagerModule.getReminders(filterReminderStatus, filterReminderType);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result endReminder(String reminderId, ReminderEndReason reminderEndReason) {

        Result res = remindersManagerModule.endReminder(reminderId, reminderEndReason);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result endReminder(String reminderId, ReminderEndReason reminderEndReason, boolean reportToServer) {

        Result res = remindersManagerModule.endReminder(reminderId, reminderEndReason, reportToServer);
        apiUsageUtil.sendAudit(res);
        return res;
    }

}
