/*
 * Matches a task that is a ReminderTask with a non-null time interval and a reminder equal to the
 * one given at construction. A task whose time interval is null never matches, even when its
 * reminder is equal.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTask;

public class ReminderCriteria implements Criteria<ITask>{

    private final IReminder reminder;

    public ReminderCriteria(IReminder reminder){
        this.reminder = reminder;
    }

    @Override
    public boolean matches(ITask task) {
        return task.getTimeInterval() != null
                && task instanceof ReminderTask
                && ((ReminderTask) task).getReminder().equals(reminder);
    }
}
