/*
 * Wraps a reminder as a task of type REMINDER, keeping the reminder and a flag that tells whether
 * the task stands for one generated instance of a recurring reminder. The constructors are
 * package-private, so tasks are built only from within this package. The task name joins the city
 * id and the reminder id with an underscore; for example, city id "c1" and reminder id "r1" give
 * "c1_r1".
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

/**
 * reminder task
 */
public class ReminderTask extends ATask implements IReminderTask{
    private final IReminder reminder;
    /**
     * Set only by the constructors; the shorter constructor passes false, and the copy constructor
     * carries over the source's value.
     */
    private boolean isRecurrentInstance;

    ReminderTask(IReminder reminder, TaskConstraints constraints, String cityId) {
        this(reminder, false, constraints, cityId);
    }

    ReminderTask(IReminder reminder, boolean isRecurrentInstance, TaskConstraints constraints, String cityId) {
        super(constraints, cityId + "_" + reminder.getId());
        this.reminder = reminder;
        this.isRecurrentInstance = isRecurrentInstance;
    }

    /**
     * The copy shares the same reminder reference and keeps the recurrence flag of the task it
     * copies.
     */
    ReminderTask(ReminderTask other) {
        super(other);
        this.reminder = other.reminder;
        this.isRecurrentInstance = other.isRecurrentInstance;
    }

    @Override
    public IReminder getReminder(){
        return this.reminder;
    }

    @Override
    public ReminderType getReminderType(){
        // Delegates to the wrapped reminder, so it reflects the reminder's type rather than
        // anything stored in this task.
        return reminder.getReminderType();
    }

    /**
     * checks if this task was created and named as the instance of recurrent reminder
     * @return true or false
     */
    @Override
    public boolean isRecurrentInstance() {
        return isRecurrentInstance;
    }

    @Override
    public TaskType getType() {
        return TaskType.REMINDER;
    }

    @Override
    public String toString() {
        return "ReminderTask{" +
                "reminder=" + this.reminder +
                "isRecurrentInstance=" + this.isRecurrentInstance +
                '}';
    }
}
