/*
 * Future-day version of the reminder provider. It builds tasks from active reminders whose
 * supported triggers fall in the timeline's range, and it expands a recurring reminder into the
 * tasks the factory creates for that range. Registration with the message engine follows the
 * range: a reset with a range registers, and a reset with null unregisters. initialize only marks
 * the provider as future-day, so nothing loads until the first reset, and each rebuild replaces
 * localTasks as a whole.
 */
package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class FutureDayReminderTaskProvider extends ReminderTaskProvider {

    /**
     * Attached as the source of every task built here and used as the log tag.
     */
    private final static String PROVIDER_NAME = "FutureDayReminderTaskProvider";
    private static final String TAG = PROVIDER_NAME;

    public FutureDayReminderTaskProvider() {
        super();
    }

    protected FutureDayReminderTaskProvider(IRemindersManagerModule remindersManager,
                                            ReminderTaskFactory reminderTaskFactory,
                                            IRecurrenceManager iRecurrenceManager,
                                            IInternalMessageEngine internalMessageEngine,
                                            ITSOLogger logger,
                                            ExecutorService executorService) {
        super(remindersManager, reminderTaskFactory, iRecurrenceManager, internalMessageEngine, logger, executorService);
    }

    @Override
    public void resetProvider(TimeLineRange timeRange) {
        // Registration is done before the parent's reset, so the provider listens for messages
        // only while it has a range.
        if (timeRange != null) {
            internalMessageEngine.register(this);
        }
        else {
            internalMessageEngine.unRegister(this);
        }
        super.resetProvider(timeRange);
    }

    @Override
    public void initialize(TimeLineRange timeRange) {
        // Setting futureDay here makes the parent's message handling treat this provider as
        // future-day. Nothing is registered until resetProvider receives a non-null range.
        super.futureDay = true;
        //registration and loading happen in resetProvider
    }

    /**
     * Rebuilds the local tasks from the active reminders whose supported triggers fall in the given range.
     * @param timeRange the range to build tasks for; null clears the tasks
     */
    @Override
    protected synchronized void getTasks(TimeRange timeRange) {
        // The set starts empty, so a null range or a failed reminder query resets localTasks to no
        // tasks.
        Set<ReminderTask> remindersTasks = new HashSet<>();
        if (timeRange!= null) {
            // Only ACTIVE reminders are fetched; reminders with no trigger or an unsupported one
            // are skipped below.
            ResultData<Collection<IReminder>> activeReminders = remindersManager.getReminders(EnumSet.of(ReminderStatus.ACTIVE));
            if (activeReminders.isSuccess()) {
                Collection<IReminder> reminders = activeReminders.getData();
                logger.d(TAG, "fetched " + reminders.size() + " reminders");
                for (IReminder reminder : reminders) {
                    ITrigger trigger = reminder.getTrigger();
                    if (trigger != null) {
                        if (isSupportedTriggerType(trigger)) {
                            RecurrenceDetails recurrenceDetails = (RecurrenceDetails) reminder.getRecurrenceDetails();
                            boolean isNotInRange = isTriggerNotInRange(trigger, timeRange, false, recurrenceDetails);
                            if (!isNotInRange) {
                                // A recurring reminder becomes as many tasks as the factory
                                // creates for this range, and a one-off reminder becomes exactly
                                // one task.
                                if (recurrenceDetails != null) {
                                    Collection<ReminderTask> recurrentTasks = reminderTaskFactory.createRecurrentReminderTasks(reminder,timeRange,PROVIDER_NAME);
                                    remindersTasks.addAll(recurrentTasks);
                                }
                                else {
                                    ReminderTask reminderTask = reminderTaskFactory.createReminderTask(reminder,PROVIDER_NAME);
                                    remindersTasks.add(reminderTask);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The whole task set is replaced, which drops tasks for reminders that are no longer
        // active or no longer in range.
        localTasks.reset(remindersTasks);
    }

    private boolean isSupportedTriggerType(ITrigger trigger) {
        if (trigger == null) {
            return false;
        }
        TriggerType triggerType = trigger.getTriggerType();
        // A place trigger is accepted only when it carries a time range. For example, a place
        // trigger whose getTimeRange returns null yields false.
        if (triggerType == TriggerType.PLACE) {
            PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
            return placeTrigger.getTimeRange() != null;
        }
        // These six time-based trigger types are accepted, and any other type falls through to
        // false.
        if (triggerType == TriggerType.WHEN_FREE ||
                triggerType == TriggerType.TIME_RANGE ||
                triggerType == TriggerType.PART_OF_DAY ||
                triggerType == TriggerType.EXACT_TIME ||
                triggerType == TriggerType.WAKE_UP ||
                triggerType == TriggerType.BEFORE_LEAVE_TO) {

            return true;
        }
        return false;
    }
}
