/*
 * Binds the generic reminders manager to call storage and call inner reminders; the no-argument
 * constructor resolves the storage from the shared ClassFactory.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

public class CallRemindersManager extends ARemindersManager<ICallRemindersStorage, CallReminderInner> implements ICallRemindersManager {

    public CallRemindersManager() {
        this(ClassFactory.getInstance().resolve(ICallRemindersStorage.class));

    }

    public CallRemindersManager(ICallRemindersStorage storage) {
        super(storage);
    }

}
