/*
 * Persistent storage for reference reminders. It only tells the generic persistent base which
 * concrete class its stored entries use.
 */
package com.intel.wearable.platform.timeiq.reminders.refrenceReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

public class ReferenceRemindersPersistentStorage extends ABaseRemindersPersistentStorage<ReferenceReminderInner> implements IReferenceRemindersStorage {

	@Override
    public Class<ReferenceReminderInner> getReminderClass(){
        return ReferenceReminderInner.class;
    }
	
}
