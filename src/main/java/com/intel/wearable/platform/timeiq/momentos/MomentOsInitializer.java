/*
 * Starts the moment subsystem by resolving its notifiers from the global ClassFactory. The two
 * change notifiers are initialized first, then the active-moments notifier is started. It relies
 * on MomentOsFactoryInializer.initFactoryGeneral having already registered these classes on the
 * factory that getInstance returns.
 */
package com.intel.wearable.platform.timeiq.momentos;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers.MusicPlayerChangeNotifier;
import com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers.WhatsNextChangeNotifier;

public class MomentOsInitializer {
    public static void init() {
        ClassFactory classFactory = ClassFactory.getInstance();

        // start change notifiers
        classFactory.resolve(WhatsNextChangeNotifier.class).init();
        classFactory.resolve(MusicPlayerChangeNotifier.class).init();

        // start active moments notifier
        classFactory.resolve(ActiveMomentsNotifier.class).start();
    }

}
