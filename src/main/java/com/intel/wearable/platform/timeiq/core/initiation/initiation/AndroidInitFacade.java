/*
 * Prepares the Android platform at startup and shuts it down again. initDBRepository sets up the
 * SQL DAO layer and Android system utilities. initAllSingleTones binds interfaces to their Android
 * or shared implementations in the ClassFactory singleton and initializes the sensors platform
 * layer with the given context. It then starts the shared modules, subscribes the device state
 * manager to the sensors engine, and creates the location provider and simulated sensor. Every
 * binding must be registered before anything resolves it, which fixes the order of the calls.
 * disposeAllSingleTones disposes the shared modules and the simulated sensor.
 */
package com.intel.wearable.platform.timeiq.core.initiation.initiation;

import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.calls.CallsRemindersExtractor;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextIntentExtractor;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextIntentExtractorHub;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageListener;
import com.intel.wearable.platform.timeiq.common.textmessage.TextIntentExtractor;
import com.intel.wearable.platform.timeiq.common.textmessage.TextIntentExtractorHub;
import com.intel.wearable.platform.timeiq.common.textmessage.TextMessageListener;
import com.intel.wearable.platform.timeiq.common.utils.time.ITimeZoneResolver;
import com.intel.wearable.platform.timeiq.core.initiation.CommonDaoInitializerSQL;
import com.intel.wearable.platform.timeiq.intentextraction.IntentExtractionReceiver;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidSystemUtils;
import com.intel.wearable.platform.timeiq.platform.android.common.timezone.TimeZoneResolver;
import com.intel.wearable.platform.timeiq.platform.android.contacts.AndroidContactsModule;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.engine.AndroidSensorsEnginePlatformImpl;
import com.intel.wearable.platform.timeiq.platform.java.init.ModulesInitFacade;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorStateManager;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorStateManager;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.replay.SimulatedSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ResourceManager;

/**
 * Initializes the modules of the Android platform in a specific order.
 */
public class AndroidInitFacade {

    /**
     * Sets up persistence for the given application name, then installs the Android implementation
     * into SystemUtilsHelper so later code that asks it for system utilities gets the Android
     * version.
     */
    public static void initDBRepository(String appName) {

        CommonDaoInitializerSQL.init(appName);
        SystemUtilsHelper.initSystemUtils(new AndroidSystemUtils());

    }

    /**
     * initializing all single tones instances managed by class factory in an structured order
     */
    public static void initAllSingleTones(Object context) {
        //init resource manager
        ClassFactory.getInstance().register(IResourceManager.class, ResourceManager.class);
        //init sensor state manager
        ClassFactory.getInstance().register(ISensorStateManager.class, SensorStateManager.class);
        // The abstract sensors platform API is bound to its Android implementation, the only
        // platform-specific piece in the sensors block.
        ClassFactory.getInstance().register(ASensorsEnginePlatformAPI.class, AndroidSensorsEnginePlatformImpl.class);
        // Resolving right after registering has the factory build the platform implementation and
        // hand it the caller's context. This relies on the binding made on the line above.
        ClassFactory.getInstance().resolve(ASensorsEnginePlatformAPI.class).init(context);
        // The engine is bound only after the platform layer has been initialized with the context.
        ClassFactory.getInstance().register(ISensorsEngine.class, SensorsEngine.class);

        // Contacts use the Android implementation.
        ClassFactory.getInstance().register(IContactsModule.class, AndroidContactsModule.class);

        // The text-message hub, listener, extractor and intent receiver are bound together; the
        // receiver is bound to its own concrete class.
        ClassFactory.getInstance().register(ITextIntentExtractorHub.class, TextIntentExtractorHub.class);
        ClassFactory.getInstance().register(ITextMessageListener.class, TextMessageListener.class);
        ClassFactory.getInstance().register(ITextIntentExtractor.class, TextIntentExtractor.class);
        ClassFactory.getInstance().register(IntentExtractionReceiver.class, IntentExtractionReceiver.class);

        // Time zone resolution uses the Android resolver, and CallsRemindersExtractor is bound to
        // itself.
        ClassFactory.getInstance().register(ITimeZoneResolver.class, TimeZoneResolver.class);
        ClassFactory.getInstance().register(CallsRemindersExtractor.class, CallsRemindersExtractor.class);
        // Shared module initialization runs only after every binding above is registered, so any
        // of them it resolves are already bound.
        ModulesInitFacade.initAllModules();

        //init device state manager
        IDeviceStateManager deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
        // The device state manager is cast to ISensorDataReceiver, so its implementation must also
        // implement that interface or the cast throws ClassCastException. It subscribes to the
        // sensors named in its own generated request.
        ClassFactory.getInstance().resolve(ISensorsEngine.class).registerReceiverOnSpecificSensors((ISensorDataReceiver) deviceStateManager, ((ISensorDataReceiver) deviceStateManager).generateReceiverSensorsRequest());

        // The resolved provider is discarded; the call exists so the factory creates the location
        // provider during startup.
        ClassFactory.getInstance().resolve(ILocationProvider.class);

        // The simulated sensor is started last, after the sensors engine and modules are in place.
        SimulatedSensor.init();

    }

    /**
     * dispose all singletons
     */
    public static void disposeAllSingleTones() {
        // Teardown runs in the same order as startup: shared modules first, then the simulated
        // sensor.
        ModulesInitFacade.disposeAllModules();
        SimulatedSensor.dispose();
    }


}
