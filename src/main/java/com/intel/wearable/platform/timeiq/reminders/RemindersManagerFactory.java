/*
 * Returns the IRemindersManagerModule from the ClassFactory singleton, after first resolving
 * IBeforeLeaveManager, whose result is discarded; the existing comment demands that order.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class RemindersManagerFactory {


    public static IRemindersManagerModule getRemindersManager() {

        ClassFactory classFactory = ClassFactory.getInstance();

        //we must force resolve of IBeforeLeaveManager!
        classFactory.resolve(IBeforeLeaveManager.class);

        IRemindersManagerModule remindersManagerModule = classFactory.resolve(IRemindersManagerModule.class);

        return remindersManagerModule;
    }

}
