package com.intel.wearable.platform.timeiq.platform.android;

import android.app.Application;

import com.intel.wearable.platform.timeiq.api.calls.ICallsLogDataProvider;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger.TSOLoggerAndroidImpl;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.platform.android.calls.AndroidCallsLogDataProvider;
import com.intel.wearable.platform.timeiq.platform.android.common.AndroidPlatformServices;
import com.intel.wearable.platform.timeiq.platform.android.common.timer.AndroidAlarmProvider;
import com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms.AndroidSmsSender;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's Android registrations these tests use, as AndroidFactoryInitializer.initFactoryGeneral
 * makes them (it stays out of the build until every class it names compiles), the platform
 * services given the application context as SDKLoader does, and the Android logger.
 */
public class PlatformTestSetup {

    public static Application init(String... grantedPermissions) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(grantedPermissions);
        ClassFactory classFactory = ClassFactory.getInstance();
        classFactory.clearAll();
        classFactory.register(IPermissionsManager.class, AndroidPermissionsManager.class);
        classFactory.register(IPlatformServices.class, AndroidPlatformServices.class);
        classFactory.register(IAlarmProvider.class, AndroidAlarmProvider.class);
        classFactory.register(ISMSSender.class, AndroidSmsSender.class);
        classFactory.register(ICallsLogDataProvider.class, AndroidCallsLogDataProvider.class);
        classFactory.register(ITSOLogger.class, new TSOLoggerAndroidImpl());
        classFactory.resolve(IPlatformServices.class).init(application);
        return application;
    }
}
