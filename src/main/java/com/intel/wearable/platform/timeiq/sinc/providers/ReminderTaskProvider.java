/*
 * Keeps a cache of reminder-based tasks for one time line range and refreshes it when reminders
 * change. getTasks(TimeRange) loads ACTIVE and TRIGGERED reminders from the reminders manager and
 * filters them with isTriggerNotInRange. It expands active recurring reminders into one task per
 * instance and replaces the cache. initialize, resetProvider and the background refresh all lead
 * into that method. initialize registers the provider for internal messages and sets the range
 * that asynchUpdateProvider reads later. On relevant reminder messages, onReceive schedules a
 * refresh on a single-thread executor, which reloads the cache and then posts a
 * SINC_PROVIDER_UPDATE message.
 */
package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceInstancesCollection;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.ReminderChangeMsg;
import com.intel.wearable.platform.timeiq.sinc.messages.SincInternalMessage;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTask;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReminderTaskProvider implements IMessageListener, ITaskProvider {
    private static final String TAG = "ReminderTaskProvider";
    protected final IRemindersManagerModule remindersManager;
    protected final ReminderTaskFactory reminderTaskFactory;
    protected final IRecurrenceManager recurrenceManager;
    /**
     * Cache of the tasks built by the last load; reset replaces it as a whole, and getTasks()
     * reads it.
     */
    protected ProviderDataHolder<ReminderTask> localTasks;
    protected final IInternalMessageEngine internalMessageEngine;
    protected final ITSOLogger logger;
    /**
     * Runs background refreshes; the default built in the five-argument constructor keeps at most
     * one refresh running and one waiting.
     */
    protected ExecutorService executorService;
    private static final String PROVIDER_NAME = "ReminderTaskProvider";
    /**
     * Range last passed to initialize or resetProvider; background refreshes read it when they
     * run, not when they are scheduled.
     */
    protected TimeLineRange timeRange;
    /**
     * Passed unchanged in each SINC_PROVIDER_UPDATE message; the shown code only reads it.
     */
    protected boolean futureDay;

    public ReminderTaskProvider() {
        this(ClassFactory.getInstance());
    }

    public ReminderTaskProvider(ClassFactory classFactory) {
        this(classFactory.resolve(IRemindersManagerModule.class), classFactory.resolve(ReminderTaskFactory.class), classFactory.resolve(IRecurrenceManager.class),
                classFactory.resolve(IInternalMessageEngine.class), classFactory.resolve(ITSOLogger.class));
    }

    public ReminderTaskProvider(IRemindersManagerModule rm, ReminderTaskFactory reminderTaskFactory, IRecurrenceManager recurrenceManager,
                                IInternalMessageEngine ime, ITSOLogger logger) {
        // One worker and a queue of one with DiscardOldestPolicy: if a refresh is running and
        // another is waiting, a new submission drops the waiting one. A burst of reminder messages
        // therefore collapses into at most two reloads, and the last one reads the newest range.
        this(rm, reminderTaskFactory, recurrenceManager, ime, logger, new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy()));
    }

    protected ReminderTaskProvider(IRemindersManagerModule rm, ReminderTaskFactory reminderTaskFactory, IRecurrenceManager recurrenceManager,
                                   IInternalMessageEngine ime, ITSOLogger logger, ExecutorService executorService) {
        this.remindersManager = rm;
        this.reminderTaskFactory = reminderTaskFactory;
        this.recurrenceManager = recurrenceManager;
        this.localTasks = new ProviderDataHolder<>();
        this.internalMessageEngine = ime;
        this.logger = logger;
        this.executorService = executorService;
    }


    /**
     * Rebuilds the cache for the range; synchronized so a background refresh and a caller-driven
     * reload never interleave their fetch and reset. If the fetch fails, the cache is reset to an
     * empty set rather than kept.
     */
    protected synchronized void getTasks(TimeRange timeRange) {
        Set<ReminderTask> reminders = new HashSet<>();
        EnumSet<ReminderStatus> activeAndTriggered = EnumSet.of(ReminderStatus.ACTIVE, ReminderStatus.TRIGGERED);
        ResultData<Collection<IReminder>> remindersResults = this.remindersManager.getReminders(activeAndTriggered);
        if (remindersResults.isSuccess()) {
            Collection<IReminder> tmpData = remindersResults.getData();
            this.logger.d(TAG, "fetched " + (tmpData.size()) + " reminders");
            for (IReminder r : tmpData) {
                ITrigger trigger = r.getTrigger();
                if (trigger == null) {
                    continue;
                }
                RecurrenceDetails recurrenceDetails = (RecurrenceDetails) r.getRecurrenceDetails();
                // TRIGGERED reminders are kept whatever their time; others are kept only when the
                // trigger overlaps the range, since true is passed for isWholeInRange.
                if (r.getStatus() == ReminderStatus.TRIGGERED || !isTriggerNotInRange(trigger, timeRange, true, recurrenceDetails)) {
                    // A recurring reminder that is TRIGGERED becomes a single task; only ACTIVE
                    // recurring ones are expanded into per-instance tasks for the range.
                    if (recurrenceDetails == null || r.getStatus() != ReminderStatus.ACTIVE) {
                        reminders.add(this.reminderTaskFactory.createReminderTask(r, PROVIDER_NAME));
                    } else {
                        reminders.addAll(this.reminderTaskFactory.createRecurrentReminderTasks(r, timeRange, PROVIDER_NAME));
                    }
                }

            }
        }
        this.localTasks.reset(reminders);
    }

    /**
     * If reminder trigger time is out of time range of the day, means not in range
     *
     * @param trigger the trigger
     * @param timeRange the time range
     * @param isWholeInRange is whole in timeRange or part of it
     * @param recurrenceDetails recurrence details
     * @return if is not in range
     */
    boolean isTriggerNotInRange(ITrigger trigger, TimeRange timeRange, boolean isWholeInRange, RecurrenceDetails recurrenceDetails) {
        final long todayStart = timeRange.getStart();
        final long todayEnd = timeRange.getEnd();
        boolean res = false;

        TriggerType triggerType = trigger.getTriggerType();
        boolean isRecurrentReminder = recurrenceDetails != null;
        // Looked up for every trigger type of a recurring reminder, but only the range-based and
        // time-based cases use it. For those, a recurring reminder is out of range exactly when it
        // has no instance inside timeRange, whatever its own trigger times.
        RecurrenceInstancesCollection recurrenceInstancesCollection = isRecurrentReminder ? this.recurrenceManager.getRecurrenceInstances(recurrenceDetails.getId()) : null;
        switch (triggerType) {
            case PART_OF_DAY:
            case WHEN_FREE:
            case TIME_RANGE:
                TimeRange range = ((TimeTrigger) trigger).getTimeRange();
                // With isWholeInRange true, any overlap counts as in range; with false, the
                // trigger range must lie wholly inside. Example: for a day of 0..100 and a trigger
                // range of 90..110, true gives false (in range), while false gives true (out).
                res = isRecurrentReminder ? recurrenceInstancesCollection.getInstancesByRange(timeRange).isEmpty() : (isWholeInRange? range.getEnd() < todayStart || range.getStart() > todayEnd : range.getStart() < todayStart || range.getEnd() > todayEnd);
                break;
            case BEFORE_LEAVE_TO:
                Long time = ((TimeTrigger) trigger).getTriggerTime();
                // Ignores recurrence, and a missing trigger time counts as out of range. Bounds
                // are inclusive: a time equal to the range start or end is in range.
                res = time == null || time < todayStart || time > todayEnd;
                break;
            case EXACT_TIME:
            case AFTER_MEETING:
            case LATER_TODAY:
                TimeTrigger timeTrigger = (TimeTrigger) trigger;
                res = isRecurrentReminder ? recurrenceInstancesCollection.getInstancesByRange(timeRange).isEmpty() : timeTrigger.getTriggerTime() < todayStart || timeTrigger.getTriggerTime() > todayEnd;
                break;
            case PLACE:
                PlaceTrigger placeTrigger = (PlaceTrigger) trigger;
                TimeRange placeTriggerTimeRange = placeTrigger.getTimeRange();
                // A place trigger without a time range stays in range (res remains false), so it
                // is kept on every day.
                if (placeTriggerTimeRange != null) {
                    res = isRecurrentReminder ? recurrenceInstancesCollection.getInstancesByRange(timeRange).isEmpty() : (isWholeInRange ? placeTriggerTimeRange.getEnd() < todayStart || placeTriggerTimeRange.getStart() > todayEnd : placeTriggerTimeRange.getStart() < todayStart || placeTriggerTimeRange.getEnd() > todayEnd);
                }
                break;
            default:
                // Trigger types not listed above are never filtered out.
                res = false;
                break;
        }
        return res;
    }

    /**
     * @return the cached reminder tasks
     */
    @Override
    public Set<ATask> getTasks() {
        // Copies into a new set, so callers can add or remove entries without affecting the cache.
        Set<ATask> tasks = new HashSet<>();
        for (ATask localTask : this.localTasks) {
            tasks.add(localTask);
        }

        this.logger.d(TAG, "got " + tasks.size() + " tasks from reminder task provider");
        return tasks;
    }

    /**
     * Reloads the tasks for the given range, or clears them when the range is null
     */
    @Override
    public void resetProvider(TimeLineRange range) {
        // The range is stored even when null, and a later background refresh would then read that
        // null.
        this.timeRange = range;
        if (range != null) {
            getTasks(range.toTimeRange());
        } else {
            this.localTasks.reset(null);
        }
    }

    @Override
    public void initialize(TimeLineRange range) {
        this.timeRange = range;
        // Registers for reminder messages before the first load.
        this.internalMessageEngine.register(this);
        getTasks(range.toTimeRange());
    }

    @Override
    public Set<ATask> getTasksIgnoreCache(TimeLineRange range) {
        // Neither reads nor changes the cache. Only ACTIVE reminders with an EXACT_TIME trigger
        // whose time lies within the range, bounds inclusive, become tasks. Recurrence is not
        // expanded, and other trigger types are skipped.
        Set<ATask> reminders = new HashSet<>();
        EnumSet<ReminderStatus> activeReminders = EnumSet.of(ReminderStatus.ACTIVE);
        ResultData<Collection<IReminder>> remindersResults = this.remindersManager.getReminders(activeReminders);
        if (remindersResults.isSuccess()) {
            Collection<IReminder> tmpData = remindersResults.getData();
            this.logger.d(TAG, "fetched " + (tmpData.size()) + " reminders");
            for (IReminder r : tmpData) {
                ITrigger trigger = r.getTrigger();
                if (trigger == null) {
                    continue;
                }
                if (trigger.getTriggerType() == TriggerType.EXACT_TIME) {
                    long reminderLocalSuggestionTime = ((TimeTrigger) trigger).getTriggerTime();
                    if (reminderLocalSuggestionTime < range.getStart() || reminderLocalSuggestionTime > range.getEnd()) {
                        continue;
                    }
                    reminders.add(this.reminderTaskFactory.createReminderTask(r, PROVIDER_NAME));
                }
            }
        }
        this.logger.d(TAG, "created " + (reminders.size()) + " tasks");
        return reminders;
    }

    @Override
    public void onReceive(IMessage message) {

        boolean reconstructProvider = false;
        if (message != null) {
            if (message.getType() == InnerMessageType.REMINDER_CHANGE) {
                // A change to a moment-start reference reminder does not cause a reload; a change
                // carrying a null reminder does.
                reconstructProvider = !isMomentStartReminder(getChangedReminder((ReminderChangeMsg) message.getData()));

            } else if (message.getType() == InnerMessageType.REMINDER_TRIGGERED) {
                // A triggered batch causes a reload only if it holds a reminder that is not
                // moment-start; an empty batch counts as all moment-start and causes none.
                reconstructProvider = !containsOnlyMomentStartReminders((RemindersResult) message.getData());
            }

            if (reconstructProvider) {
                //construct tasks from DB, and in case new task needs to be added/removed from the list
                asynchUpdateProvider();
            }
        }
    }

    private IReminder getChangedReminder(ReminderChangeMsg reminderChangeMsg) {

        return reminderChangeMsg.getReminder();
    }

    private boolean containsOnlyMomentStartReminders(RemindersResult remindersResult) {

        for (IReminder r : remindersResult.getResult()) {

            if (!isMomentStartReminder(r)) {
                return false;
            }
        }
        return true;
    }

    private boolean isMomentStartReminder(IReminder r) {

        // The type is checked before the cast to ReferenceReminder, so the cast is only reached
        // for REFERENCE reminders.
        return r != null && r.getReminderType() == ReminderType.REFERENCE && ((ReferenceReminder) r).getReferenceType() == ReferenceReminderType.MOMENT_START;
    }

    protected void asynchUpdateProvider() {

        this.executorService.submit(new Runnable() {
            @Override
            public void run() {

                try {

                    // Reads the range at run time, so a refresh that waited in the queue uses the
                    // newest range.
                    TimeRange timeRange = ReminderTaskProvider.this.timeRange.toTimeRange();
                    getTasks(timeRange);
                    // Sent after the cache is rebuilt, so listeners that call getTasks() on this
                    // message see the new tasks.
                    SincInternalMessage sincInternalMessage = new SincInternalMessage(timeRange, futureDay, PROVIDER_NAME);
                    IMessage message = new MessageImpl<>(InnerMessageType.SINC_PROVIDER_UPDATE, sincInternalMessage);
                    ReminderTaskProvider.this.internalMessageEngine.addMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.e(TAG, "failed to update reminder task provider", e);
                    // Because the task was passed to submit, the rethrown exception is stored in
                    // the returned Future rather than ending the worker thread.
                    throw e;
                }
            }
        });
    }

    @Override
    protected void finalize() {

        // Stops the executor from taking new refreshes once the provider is garbage-collected; a
        // refresh that is already running can still finish.
        this.executorService.shutdown();
    }
}
