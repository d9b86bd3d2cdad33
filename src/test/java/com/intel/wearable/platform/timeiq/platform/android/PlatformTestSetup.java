package com.intel.wearable.platform.timeiq.platform.android;

import android.app.Application;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger.TSOLoggerAndroidImpl;
import com.intel.wearable.platform.timeiq.platform.android.factory.AndroidFactoryInitializer;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's Android registrations as SDKLoader makes them: the factory initializer, the Android
 * logger, and the platform services given the application context.
 */
public class PlatformTestSetup {

    public static Application init(String... grantedPermissions) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(grantedPermissions);
        // a device names the application's process after its package
        application.getApplicationInfo().processName = application.getPackageName();
        ClassFactory classFactory = ClassFactory.getInstance();
        classFactory.clearAll();
        AndroidFactoryInitializer.initFactoryGeneral(classFactory);
        classFactory.register(ITSOLogger.class, new TSOLoggerAndroidImpl());
        classFactory.resolve(IPlatformServices.class).init(application);
        return application;
    }
}
