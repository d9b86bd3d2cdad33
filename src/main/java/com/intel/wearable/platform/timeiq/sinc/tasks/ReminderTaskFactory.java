package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrableInstance;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceInstance;
import com.intel.wearable.platform.timeiq.reminders.ReminderUtils;
import com.intel.wearable.platform.timeiq.sinc.constraints.IReminderConstraintsFactory;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds ReminderTasks, including one task per occurrence of a recurrent reminder inside a time
 * range.
 */
public class ReminderTaskFactory {
    private static final String TAG = "ReminderTaskFactory";
    private final IReminderConstraintsFactory reminderConstraintsFactory;
    private final IRecurrenceManager recurrenceManager;
    private final ITSOLogger logger;

    public ReminderTaskFactory() {
        this(ClassFactory.getInstance());
    }

    public ReminderTaskFactory(ClassFactory classFactory){
        this(classFactory.resolve(IReminderConstraintsFactory.class), classFactory.resolve(IRecurrenceManager.class), classFactory.resolve(ITSOLogger.class));
    }

    /**
     * ctor
     * @param reminderConstraintsFactory
     * @param recurrenceManager
     * @param logger
     */
    public ReminderTaskFactory(IReminderConstraintsFactory reminderConstraintsFactory, IRecurrenceManager recurrenceManager, ITSOLogger logger){
        this.reminderConstraintsFactory = reminderConstraintsFactory;
        this.recurrenceManager = recurrenceManager;
        this.logger = logger;
    }

    public ReminderTask createReminderTask(IReminder reminder, String cityId){
        // This public entry always builds a task that is not a recurrent instance; only
        // createRecurrentReminderTasks sets the flag.
        return this.createReminderTask(reminder, false, cityId);
    }

    /**
     * Constraints come from the reminder's trigger alone; the flag only changes how the task
     * reports itself.
     */
    private ReminderTask createReminderTask(IReminder reminder, boolean isRecurrentInstance, String cityId){
        if (reminder == null){
            throw new IllegalArgumentException("Null reminder");
        }

        // constraint object
        TaskConstraints taskConstraints = reminderConstraintsFactory.createConstraints(reminder.getTrigger());

        // create task
        return new ReminderTask(reminder, isRecurrentInstance, taskConstraints, cityId);
    }

    /**
     * The copy shares the reminder with the source task and is reset before it is returned.
     */
    public ReminderTask copyTask(ReminderTask task) {
        if (task == null){
            throw new IllegalArgumentException("Null task");
        }
        ReminderTask copyTask;
        copyTask = new ReminderTask(task);
        copyTask.reset();
        return copyTask;
    }


    /***
     * Use this function to create a ReminderTask for each fake reminder instance that is in time range
     * means: if 3 instances of the recurrence trigger of the reminder are within the time range - will create 3 reminderTasks
     * @param reminder the reminder that the recurrent trigger is in constructing
     * @param timeRange the range that instances are requested from
     * @param cityId
     * @return list of reminderTask objects
     */
    public List<ReminderTask> createRecurrentReminderTasks(IReminder reminder, TimeRange timeRange, String cityId){
        List<ReminderTask> reminderTasks = new ArrayList<>();
        if (reminder == null){
            throw new IllegalArgumentException("Null reminder");
        }
        // rd is used without a null check, so the reminder must carry recurrence details.
        IRecurrenceDetails rd = reminder.getRecurrenceDetails();
        //will create fake reminder task - for ALL instances
        for (RecurrenceInstance recurrenceInstance : this.recurrenceManager.getRecurrenceInstances(rd.getId()).getInstancesByRange(timeRange)){
            try {
                ReminderTask rt;
                //check if this is the instance that reminders-manager provided us - we should use it rather than building a new
                if (isSameInstance(reminder, recurrenceInstance) == true){
                    rt = createReminderTask(reminder, cityId);
                }
                else{
                    // Every other occurrence gets its own id, built from the recurrence id and the
                    // instance id, so its task name differs from the others.
                    String fakeReminderId =  this.recurrenceManager.buildRecurrentReminderInstanceId(rd.getId(), recurrenceInstance.getId());
                    //build the instance
                    IReminder copy = ReminderUtils.buildRecurrentReminder(this.logger, reminder, recurrenceInstance, fakeReminderId);
                    rt = createReminderTask(copy, true, cityId);
                }
                reminderTasks.add(rt);
            } catch (TriggerBuildException | ReminderBuildException e) {
                this.logger.e(TAG, "failed to build fake reminder task for recurrent reminder", e);
            }
        }
        return reminderTasks;
    }

    /**
     * this function checks if recurrent instance received in parameter - is the same instance that reminder received by
     * reminder-manager represents. this function can be done only if reminder's trigger extends IRecurrableInstance !
     * @param reminder
     * @param recurrenceInstance
     * @return true if same instance
     */
    private boolean isSameInstance(IReminder reminder, RecurrenceInstance recurrenceInstance) {
        // This returns false when the trigger is null, is not an IRecurrableInstance, or has no
        // instance time. Only otherwise are the times compared.
        Long instanceTime;
        boolean result = false;
        ITrigger trigger =  reminder.getTrigger();
        if (trigger != null && trigger instanceof IRecurrableInstance){
            instanceTime = ((IRecurrableInstance) trigger).getRecurrenceInstanceTime();
            if (instanceTime != null){
                result = instanceTime  == recurrenceInstance.getTime();
            }
        }
        return result;
    }
}
