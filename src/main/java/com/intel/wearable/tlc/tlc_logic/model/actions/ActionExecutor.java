/*
 * Turns a BucketAction into an SDK call or a screen start, choosing the branch by the action's
 * class and, for executable actions, by its kind. Text and DONE actions yield a Result that
 * decides the return value. On success they may also refresh the BucketGroupDataProvider so its
 * listeners see the change. OPEN_ADD_FLOW starts the flow screen and returns at once. The logger,
 * reminders manager and platform services are resolved from the ClassFactory on every call.
 */
package com.intel.wearable.tlc.tlc_logic.model.actions;

import android.content.Context;
import android.content.Intent;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.flows.FlowActivity;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

/**
 * Runs the bucket actions through the SDK: a DONE ends its reminder as done, a text adds a "do"
 * reminder without a trigger, OPEN_ADD_FLOW opens the add flow (FlowActivity).
 */
public class ActionExecutor {

    private static final String TAG = "TLC_ActionExecutor";

    /**
     * Runs the action; with refresh the buckets are read again after a change. False when the SDK
     * refused it.
     */
    public boolean execute(BucketAction action, ActionSourceType source, boolean refresh) {
        ClassFactory classFactory = ClassFactory.getInstance();
        ITSOLogger logger = classFactory.resolve(ITSOLogger.class);
        logger.d(TAG, "execute " + action.getClass().getSimpleName() + " from " + source);
        // Stays null for an action that is neither a text nor an executable action; the check
        // below then turns that into false.
        Result result = null;
        if (action instanceof TextBucketAction) {
            try {
                // The reminder's action is the text set on the action; a build failure is logged
                // and ends the call with false before anything is added.
                DoReminder reminder = new DoReminder.DoReminderBuilder(null, ((TextBucketAction) action).getText()).build();
                result = classFactory.resolve(IRemindersManager.class).addReminder(reminder);
            } catch (ReminderBuildException e) {
                logger.e(TAG, "execute: cannot build the reminder", e);
                return false;
            }
        } else if (action instanceof ExecutableBucketAction) {
            ExecutableBucketAction executable = (ExecutableBucketAction) action;
            if (executable.getKind() == ExecutableBucketAction.Kind.DONE) {
                result = classFactory.resolve(IRemindersManager.class).endReminder(executable.getReminderId(), ReminderEndReason.DONE);
            } else {
                Context context = (Context) classFactory.resolve(IPlatformServices.class).getContext();
                Intent intent = new Intent(context, FlowActivity.class);
                // The context comes from platform services rather than an activity, so the
                // new-task flag lets it start the flow activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Opening the flow changes no reminder, so it succeeds without a Result and
                // without a refresh.
                return true;
            }
        }
        // A null Result counts as a failure, just like one the SDK marks unsuccessful; both are
        // logged with the result.
        if (result == null || !result.isSuccess()) {
            logger.e(TAG, "execute: failed " + result);
            return false;
        }
        // The refresh runs on this thread and tells every bucket listener before execute returns.
        if (refresh) {
            classFactory.resolve(BucketGroupDataProvider.class).refresh();
        }
        return true;
    }
}
