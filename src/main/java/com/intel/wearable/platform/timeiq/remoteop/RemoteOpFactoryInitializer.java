/*
 * Registers the remote reminder and event factories with the given ClassFactory as multi-instance,
 * and registers RemoteOpManager without asMultiInstance.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class RemoteOpFactoryInitializer {
    public static void initFactoryGeneral(ClassFactory cf) {
        cf.register(RemoteReminderFactory.class).asMultiInstance();
        cf.register(RemoteBeEventFactory.class).asMultiInstance();
        cf.register(RemoteOpManager.class);
    }
}
