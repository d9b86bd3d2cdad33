/*
 * Copies tasks by handing each one to the factory for its kind: BE and CALENDAR tasks go to the
 * event task factory, and REMINDER tasks go to the reminder task factory. Each of those returns a
 * reset copy. When the factories are not passed in directly, both are resolved from a
 * ClassFactory.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Task Factory
 */
public class TaskFactory {
    private final EventTaskFactory eventTaskFactory;
    private final ReminderTaskFactory reminderTaskFactory;

    public TaskFactory() {
        this(ClassFactory.getInstance());
    }

    public TaskFactory(ClassFactory classFactory){
        this(classFactory.resolve(EventTaskFactory.class), classFactory.resolve(ReminderTaskFactory.class));
    }

    public TaskFactory(EventTaskFactory eventTaskFactory, ReminderTaskFactory reminderTaskFactory){
        this.eventTaskFactory = eventTaskFactory;
        this.reminderTaskFactory = reminderTaskFactory;
    }

    public ATask copyTask(ATask task) {
        ATask copyTask;
        switch (task.getType()) {
            case BE:
            case CALENDAR:
                copyTask = eventTaskFactory.copyTask((EventTask) task);
                break;
            case REMINDER:
                copyTask = reminderTaskFactory.copyTask((ReminderTask) task);
                break;
            default:
                // Any other type, such as ROUTINE, START or END, cannot be copied and throws here.
                throw new RuntimeException("trying to copy unsupported task type");
        }
        return copyTask;
    }
}
