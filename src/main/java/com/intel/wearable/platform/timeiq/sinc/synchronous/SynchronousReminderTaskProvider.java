/*
 * Builds a ReminderTaskProvider with its services resolved from a ClassFactory and a new
 * SynchronousExecutor. The no-argument constructor uses the factory from
 * ClassFactory.getInstance().
 */
package com.intel.wearable.platform.timeiq.sinc.synchronous;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.sinc.providers.ReminderTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.ReminderTaskFactory;

public class SynchronousReminderTaskProvider extends ReminderTaskProvider {

    public SynchronousReminderTaskProvider() {
        this(ClassFactory.getInstance());
    }

    public SynchronousReminderTaskProvider(ClassFactory factory) {
        // The argument order must match the ReminderTaskProvider constructor. Each provider gets
        // its own SynchronousExecutor after the five resolved services.
        super(factory.resolve(IRemindersManagerModule.class),
                factory.resolve(ReminderTaskFactory.class),
                factory.resolve(IRecurrenceManager.class),
                factory.resolve(IInternalMessageEngine.class),
                factory.resolve(ITSOLogger.class),
                new SynchronousExecutor());
    }

}
