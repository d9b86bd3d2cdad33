/*
 * init returns the singleton ClassFactory to a known state for each test. It clears the factory,
 * applies the Android registrations, binds the logger and then hands the Robolectric application
 * to the platform services. It also grants the requested permissions on the application's shadow.
 * Tests call it before their own registrations, because clearAll would drop anything registered
 * earlier. collectInto gives sensor tests a listener that appends each data item to a list.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.app.Application;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.IHWSensorListener;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger.TSOLoggerAndroidImpl;
import com.intel.wearable.platform.timeiq.platform.android.factory.AndroidFactoryInitializer;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's Android registrations as SDKLoader makes them: the factory initializer, the Android
 * logger, and the platform services given the application context.
 */
public class PlatformTestSetup {

    public static Application init(String... grantedPermissions) {
        Application application = RuntimeEnvironment.getApplication();
        // With no arguments nothing is granted, so a permission is held only if the test names it
        // here.
        shadowOf(application).grantPermissions(grantedPermissions);
        // a device names the application's process after its package
        application.getApplicationInfo().processName = application.getPackageName();
        ClassFactory classFactory = ClassFactory.getInstance();
        // Clears first so that registrations from an earlier test, made on the same singleton, do
        // not carry over.
        classFactory.clearAll();
        AndroidFactoryInitializer.initFactoryGeneral(classFactory);
        classFactory.register(ITSOLogger.class, new TSOLoggerAndroidImpl());
        // The platform services are resolved only after the initializer and the logger are
        // registered, and are then given the application.
        classFactory.resolve(IPlatformServices.class).init(application);
        return application;
    }

    /** A hardware sensor's listener that keeps the data it is given in the list. */
    public static IHWSensorListener collectInto(final List<BaseSensorData> received) {
        return new IHWSensorListener() {
            @Override
            public <T extends BaseSensorData> Future<?> onSensorDataReceived(T data) {
                received.add(data);
                // No Future is returned, so a caller has nothing to wait on.
                return null;
            }

            @Override
            public <T extends BaseSensorStatusData> Future<?> onSensorStatusDataReceived(T data) {
                return null;
            }
        };
    }
}
