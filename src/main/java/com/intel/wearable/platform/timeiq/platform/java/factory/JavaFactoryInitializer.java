/*
 * Binds each platform service interface used by the core to a concrete Java class in the supplied
 * ClassFactory, so later resolve calls on that factory return these implementations. The single
 * static method only records interface-to-class pairs and creates nothing itself. Several bindings
 * point at classes named Null, Mock or Stub, so this setup suits test runs rather than a device.
 * The IDBSourceDefinition binding made here is the one CommonDaoInitializerFile and
 * CommonDaoInitializerMemory resolve, so this method has to run on the shared factory instance
 * before either of their init methods.
 */
package com.intel.wearable.platform.timeiq.platform.java.factory;

import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;
import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsLoader;
import com.intel.wearable.platform.timeiq.common.preferences.StubPrefsLoader;
import com.intel.wearable.platform.timeiq.common.system.IDozeModeHandler;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.IWakeLock;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.system.device.devicebatterysaver.IPowerSaveMode;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSEngine;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSEngineMock;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.common.utils.time.ITimeZoneResolver;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeZoneResolverMock;
import com.intel.wearable.platform.timeiq.contacts.JavaContactsModule;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaPlatformServices;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaSMSSender;
import com.intel.wearable.platform.timeiq.platform.java.common.JavaWakeLock;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaBase64Utils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaFileUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.TimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.network.http.HttpProviderNull;
import com.intel.wearable.platform.timeiq.platform.java.common.push.JavaPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.platform.java.common.system.JavaDeviceInfo;
import com.intel.wearable.platform.timeiq.platform.java.common.system.JavaDozeModeHandler;
import com.intel.wearable.platform.timeiq.platform.java.common.system.debug.JavaPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.system.devices.JavaPowerSaveUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.timer.JavaAlarmProvider;
import com.intel.wearable.platform.timeiq.platform.java.db.DBSourceDefinition;
import com.intel.wearable.platform.timeiq.platform.java.permissions.JavaPermissionsManager;
import com.intel.wearable.platform.timeiq.platform.java.sensors.locationprovider.TSOLocationProviderImplNull;

/**
 * Holds no state; the only entry point is the static method below, and the caller owns the factory
 * passed to it.
 */
public class JavaFactoryInitializer
{
    /**
     * tegister required implementation of extrenal interfaces
     */
    public static void initFactoryGeneral4Testing(ClassFactory f_classFactory) {
        // Each register call pairs one interface with one implementation class; nothing here
        // checks whether an interface was already bound, so the result of calling this twice
        // depends on ClassFactory.
        f_classFactory.register(IContactsModule.class, JavaContactsModule.class);
        f_classFactory.register(IPermissionsManager.class, JavaPermissionsManager.class);
        f_classFactory.register(IPlatformServices.class, JavaPlatformServices.class);
        // This is the only binding marked asMultiInstance, so wake locks do not share the instance
        // mode the other bindings get by default from register.
        f_classFactory.register(IWakeLock.class, JavaWakeLock.class).asMultiInstance();
        f_classFactory.register(IPrefsLoader.class, StubPrefsLoader.class);
        f_classFactory.register(IAlarmProvider.class, JavaAlarmProvider.class);
        f_classFactory.register(IDozeModeHandler.class, JavaDozeModeHandler.class);

        // HTTP, location, SMS engine, preferences and time zone resolution are bound to the
        // classes named Null, Mock or Stub, so code resolving these interfaces receives those
        // classes instead of real platform access.
        f_classFactory.register(IHttpProvider.class, HttpProviderNull.class);
        f_classFactory.register(IJSONUtils.class, JavaJSONUtils.class);
        f_classFactory.register(IFileUtils.class, JavaFileUtils.class);
        f_classFactory.register(ITimeUtil_ISO8601.class, TimeUtil_ISO8601.class);
        f_classFactory.register(IBase64Utils.class, JavaBase64Utils.class);
        // The DAO initializers resolve IDBSourceDefinition through ClassFactory.getInstance(), so
        // this binding only reaches them when the factory passed in is that shared instance.
        f_classFactory.register(IDBSourceDefinition.class, DBSourceDefinition.class);
        f_classFactory.register(ILocationProvider.class, TSOLocationProviderImplNull.class);
        f_classFactory.register(ISMSEngine.class, SMSEngineMock.class);
        f_classFactory.register(IDeviceInfo.class, JavaDeviceInfo.class);
        f_classFactory.register(IPushEnginePrefManager.class, JavaPushEnginePrefManager.class);
        f_classFactory.register(IPlatformPhoneNumberUtils.class, JavaPhoneNumberUtils.class);
        f_classFactory.register(ISMSSender.class, JavaSMSSender.class);
        f_classFactory.register(ITimeZoneResolver.class, TimeZoneResolverMock.class);
        f_classFactory.register(IPlatformDebugUtils.class, JavaPlatformDebugUtils.class);
        f_classFactory.register(IPowerSaveMode.class, JavaPowerSaveUtils.class);
    }
}
