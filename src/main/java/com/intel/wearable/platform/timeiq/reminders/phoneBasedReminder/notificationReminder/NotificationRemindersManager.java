/*
 * Manages notification reminders by binding the generic base manager to notification storage and
 * notification inner reminders.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

/**
 * notifications reminders manager
 */
public class NotificationRemindersManager extends ARemindersManager<INotificationRemindersStorage, NotificationReminderInner> implements INotificationRemindersManager
{
    //region Constructors
    protected NotificationRemindersManager(){
       // Resolves the storage from the shared ClassFactory; both constructors are protected, so
       // only subclasses and package code can create one.
       this(ClassFactory.getInstance().resolve(INotificationRemindersStorage.class));
    }

    protected NotificationRemindersManager(INotificationRemindersStorage storage) {
        super(storage);

    }

    //endregion
}
