/*
 * Combines several task providers behind one interface, by default the event and reminder
 * providers resolved from the class factory. Each method forwards the call to every provider in
 * array order. The two task queries merge the results into one HashSet, so tasks that are equal
 * across providers appear once. A null provider array makes every method do nothing or return an
 * empty set.
 */
package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.HashSet;
import java.util.Set;

/**
 * Combines the tasks of several task providers, by default events and reminders
 */
public class TasksProvider implements ITaskProvider {

    final ITaskProvider[] providers;

    public TasksProvider() {
        this(ClassFactory.getInstance());
    }

    public TasksProvider(ClassFactory classFactory) {
        this(classFactory.resolve(EventTaskProvider.class), classFactory.resolve(ReminderTaskProvider.class));
    }

    /**
     * Keeps the given array itself; every method accepts a null array.
     */
    public TasksProvider(ITaskProvider... providers) {
        this.providers = providers;
    }

    @Override
    public Set<ATask> getTasks() {
        Set<ATask> items = new HashSet<>();
        if (this.providers != null) {
            for (ITaskProvider taskProvider : providers) {
                items.addAll(taskProvider.getTasks());
            }
        }
        return items;
    }

    @Override
    public void resetProvider(TimeLineRange range) {
        if (this.providers != null) {
            for (ITaskProvider taskProvider : providers) {
                taskProvider.resetProvider(range);
            }
        }
    }

    @Override
    public void initialize(TimeLineRange range) {
        if (this.providers != null) {
            for (ITaskProvider taskProvider : providers) {
                // Initializes providers in array order, so by default events come before
                // reminders.
                taskProvider.initialize(range);
            }
        }
    }

    @Override
    public Set<ATask> getTasksIgnoreCache(TimeLineRange range) {
        Set<ATask> items = new HashSet<>();
        if (this.providers != null) {
            for (ITaskProvider taskProvider : providers) {
                items.addAll(taskProvider.getTasksIgnoreCache(range));
            }
        }
        return items;
    }
}
