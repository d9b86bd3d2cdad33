/*
 * Listens for timeline-created messages and moves the trigger time of time-range-based reminders
 * to the start of the task that the newest timeline scheduled for them. init registers the
 * instance with the external message engine. onReceive then passes either a single future timeline
 * or every day of a multi-day timeline to updateReminders. For each reminder task, updateReminders
 * fetches the stored reminder and compares its trigger time with the task's start. On a mismatch
 * it writes an audit record, rebuilds the reminder around a copied trigger with the new time, and
 * hands it to the reminders manager tagged with the SINC source.
 */
package com.intel.wearable.platform.timeiq.sinc.managers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuilderUtils;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.reminders.ChangeMessageSource;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.sinc.audit.DynamicTriggerAudit;
import com.intel.wearable.platform.timeiq.sinc.audit.DynamicTriggerAuditType;
import com.intel.wearable.platform.timeiq.sinc.messages.SincExternalMessage;
import com.intel.wearable.platform.timeiq.sinc.messages.SincFutureTimelineMessage;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.List;

public class DynamicTimeRemindersManager implements IMessageListener {

    private final ITSOLogger logger;
    private final String TAG = "DynamicTimeRemindersManager";
    private final IExternalMessageEngine externalMessageEngine;
    private final IRemindersManagerModule reminderManager;
    private final IAuditManager auditManager;


    /**
     * Resolves all four collaborators through the shared ClassFactory singleton.
     */
    public DynamicTimeRemindersManager() {
        this(ClassFactory.getInstance());
    }

    public DynamicTimeRemindersManager(ClassFactory factory) {
        this(factory.resolve(IExternalMessageEngine.class),
                factory.resolve(IRemindersManagerModule.class),
                factory.resolve(ITSOLogger.class),
                factory.resolve(IAuditManager.class));
    }


    /**
     * Takes the collaborators directly and only stores them; nothing is registered or fetched
     * until init is called.
     */
    public DynamicTimeRemindersManager(IExternalMessageEngine externalMessageEngine,
                                       IRemindersManagerModule reminderManager,
                                       ITSOLogger logger,
                                       IAuditManager auditManager) {
        this.externalMessageEngine = externalMessageEngine;
        this.reminderManager = reminderManager;
        this.logger = logger;
        this.auditManager = auditManager;
    }

    /**
     * Only this registration routes engine messages to onReceive; constructing the manager does
     * not subscribe it.
     */
    public void init() {
        externalMessageEngine.register(this);
    }

    @Override
    public void onReceive(IMessage message) {
        // The type is compared by identity against the two MessageType constants; any other
        // message type matches neither branch and is ignored.
        Object type = message.getType();
        if (type == MessageType.ON_SINC_TIMELINE_CREATED) {
            // The payload is cast to SincExternalMessage for this type, so a different payload
            // class would throw ClassCastException before the null check.
            SincExternalMessage incExternalMessage = (SincExternalMessage) message.getData();
            logger.d(TAG, "got sinc timeline created message");
            if (incExternalMessage == null) {
                logger.d(TAG, "message data is null , exit");
                return;
            }

            IMultiDayTimeLine multiDayTimeLine = incExternalMessage.getMultiDayTimeLine();

            // Each day's timeline is processed in list order, so a two-day timeline leads to two
            // passes of updateReminders.
            List<ITimeLine> timeLines = multiDayTimeLine.getTimeLines();
            logger.d(TAG, "got "+timeLines.size()+" timelines");
            for (ITimeLine timeLine:timeLines) {
                updateReminders(timeLine);
            }

        }

        if (type == MessageType.ON_SINC_FUTURE_TIMELINE_CREATED) {
            SincFutureTimelineMessage incExternalMessage = (SincFutureTimelineMessage) message.getData();
            logger.d(TAG, "got sinc future timeline created message");
            if (incExternalMessage == null) {
                logger.d(TAG, "message data is null , exit");
                return;
            }

            // The future-timeline message carries a single timeline, which is processed once.
            ITimeLine timeLine = incExternalMessage.getTimeline();

                updateReminders(timeLine);

        }

    }

    /**
     * Synchronized on this instance, so timelines from concurrent messages are processed one at a
     * time and a reminder's compare-then-update is not interleaved with another pass.
     */
    private synchronized void updateReminders(ITimeLine timeLine){
        List<ITask> iTasks = timeLine.getOrderedTasks();
        logger.d(TAG, "orderedTasks contain "+iTasks.size()+" tasks");

        for (ITask task : iTasks) {
            if (task.getType() == TaskType.REMINDER) {
                logger.d(TAG, "found reminder task");
                IReminderTask reminderTask = (IReminderTask) task;
                // Instances of a recurring reminder are skipped, as are tasks with no reminder
                // attached; only the reminder stored under the task reminder's id is examined.
                if (reminderTask.isRecurrentInstance() || reminderTask.getReminder() == null)
                    continue;

                // The stored reminder is re-read so the comparison and rebuild start from the
                // reminders manager's current copy; a failed or empty result skips the task
                // without logging.
                ResultData<IReminder> reminderFromRemindersManager = reminderManager.getReminder(reminderTask.getReminder().getId());
                if (reminderFromRemindersManager.isSuccess() &&reminderFromRemindersManager.getData() != null ) {
                    IReminder reminder = reminderFromRemindersManager.getData();
                    // Whether the reminder recurs decides which updateReminder overload is called
                    // below.
                    boolean isReminderHasRecurrence = reminder.getRecurrenceDetails() != null;
                    ITrigger trigger = reminder.getTrigger();
                    if (trigger==null) continue;

                    TriggerType triggerType = trigger.getTriggerType();
                    logger.d(TAG, "orderedTasks: next trigger is of type "+triggerType);
                    // Only these four trigger types are cast to TimeTrigger and realigned;
                    // reminders with any other trigger type are left untouched.
                    if (triggerType == TriggerType.AFTER_MEETING || triggerType == TriggerType.PART_OF_DAY || triggerType == TriggerType.WHEN_FREE|| triggerType == TriggerType.TIME_RANGE) {
                        logger.d(TAG, "task has time ranged based trigger");

                        TimeTrigger currentTrigger = (TimeTrigger) trigger;

                        TimeRange newInterval = task.getTimeInterval();
                        Long triggerTime = currentTrigger.getTriggerTime();
                        long newTaskStart = newInterval.getStart();

                        // A missing trigger time or any difference leads to an update. For
                        // example, a trigger at 1000 and a task starting at 1800 moves the trigger
                        // to 1800, while equal values change nothing, so an unchanged timeline
                        // rewrites no reminders.
                        if (triggerTime == null || triggerTime.longValue() != newTaskStart) {


                            logger.d(TAG, "need to update time trigger for reminder " + reminder + " with new trigger time " + newTaskStart + " from " + triggerTime + " based on sinc task " + task );

                            // The audit records the old and new times with the trigger's baseline
                            // and range type, and it is written before the rebuild, so it is
                            // logged even when building then fails.
                            DynamicTriggerAudit audit = new DynamicTriggerAudit(DynamicTriggerAuditType.DYNAMIC_TRIGGER_UPDATE_TIME,
                                    reminder.getId(),
                                    trigger.getId(),
                                    triggerTime,
                                    newTaskStart,
                                    currentTrigger.getBaseLineTime(),
                                    currentTrigger.getTimeRangeType());


                            auditManager.audit(audit, eAuditLabels.TRIGGER_TIME_DYNAMIC);

                            try {
                                // The builder starts from the current trigger and sets only the
                                // trigger time.
                                TimeTrigger newTimeTrigger = new TimeTrigger.TimeTriggerBuilder(currentTrigger).setTriggerTime(newTaskStart).build();

                                final BaseReminder.BaseReminderBuilder baseReminderBuilder = ReminderBuilderUtils.getCopyBuilderForExistingReminder(reminder);
                                baseReminderBuilder.setTrigger(newTimeTrigger);
                                IReminder updatedReminder;
                                updatedReminder = ReminderBuilderUtils.buildBaseBuilder(baseReminderBuilder);
                                // A null build result skips the update without an error.
                                if (updatedReminder != null) {
                                    logger.d(TAG, "update reminder "+reminder.getId()+" trigger");
                                    // Recurring reminders go through the three-argument overload
                                    // with true; all other reminders use the two-argument form.
                                    if (isReminderHasRecurrence)
                                        reminderManager.updateReminder(updatedReminder,ChangeMessageSource.SINC,true);
                                    else
                                        reminderManager.updateReminder(updatedReminder, ChangeMessageSource.SINC);

                                }

                            } catch (ReminderBuildException e) {
                                logger.e(TAG, "failed to build new reminder for reminder " + reminder, e);
                                // Build failures are rethrown unchecked, which ends the loop over
                                // the remaining tasks of this timeline and propagates out of
                                // onReceive.
                                throw new RuntimeException(e);
                            } catch (TriggerBuildException e) {
                                logger.e(TAG, "failed to build new reminder for reminder " + reminder, e);
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        }
    }

}
