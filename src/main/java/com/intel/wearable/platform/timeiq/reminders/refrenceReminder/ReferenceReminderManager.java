/*
 * Reference reminder manager that leaves all behaviour to the generic manager base and supplies
 * only the storage. The no-argument constructor looks the storage up in ClassFactory, and the
 * other constructor takes it directly.
 */
package com.intel.wearable.platform.timeiq.reminders.refrenceReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

public class ReferenceReminderManager extends ARemindersManager<IReferenceRemindersStorage, ReferenceReminderInner> implements IReferenceReminderManager {

	public ReferenceReminderManager(){
		this(ClassFactory.getInstance().resolve(IReferenceRemindersStorage.class));
	}
	
	public ReferenceReminderManager(IReferenceRemindersStorage remindersStorage) {
		super(remindersStorage);
	}

}
