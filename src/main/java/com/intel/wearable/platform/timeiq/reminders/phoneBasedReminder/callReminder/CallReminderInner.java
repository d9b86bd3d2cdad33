/*
 * Holds a call reminder in the base inner form and rebuilds the public CallReminder from it. The
 * constructors copy id, trigger, type, tag, alarm flag, note, source, recurrence and contact info
 * into the base class, and createReminder reverses this with a new trigger.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;

/**
 * call reminder implementation
 */
public class CallReminderInner extends BaseReminderInner {

    public CallReminderInner() {
        super();
    }

    public CallReminderInner(CallReminder callReminder) {
        // Resolves the time utility from the shared ClassFactory instance.
        this(callReminder, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public CallReminderInner(CallReminder callReminder, ITSOTimeUtil timeUtil) {
        super(callReminder.getId(), callReminder.getTrigger(), callReminder.getReminderType(),
                timeUtil, callReminder.getTag(), callReminder.isNotificationAsAlarm(),
                callReminder.getNote(), callReminder.getReminderSource(), callReminder.getRecurrenceDetails(), callReminder.getContactInfo());
    }

    @Override
    public IReminder createReminder(ITrigger trigger) {
        CallReminder.CallReminderBuilder reminderBuilder = new CallReminder.CallReminderBuilder(trigger,
                getContactInfo());
        // Copies the stored base fields onto the builder, so the rebuilt reminder keeps them while
        // taking the new trigger.
        setBaseData(reminderBuilder);
        CallReminder newReminder = null;
        try {
            newReminder = reminderBuilder.build();
        } catch (ReminderBuildException e) {
            e.printStackTrace();
        }
        // Null when the builder rejects the data; the exception is only printed, so callers must
        // handle null.
        return newReminder;

    }
}
