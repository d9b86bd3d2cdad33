/*
 * Registers the module implementation under its interface in the class factory, so the manager's
 * lookup can resolve it.
 */
package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class UserNotesFactoryInitializer {

    public static void initFactoryGeneral(ClassFactory classFactory) {
        classFactory.register(IUserRichNotesManagerModule.class, UserRichNotesManagerModuleImpl.class);
    }

    /**
     * The testing setup uses the same real registration.
     */
    public static void initFactoryGeneral4Testing(ClassFactory classFactory) {
         //for mocks use default
        initFactoryGeneral(classFactory);
    }

}
