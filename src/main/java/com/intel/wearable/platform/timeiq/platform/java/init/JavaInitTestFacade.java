/*
 * Prepares a shared ClassFactory for unit tests on the plain Java platform. initClassPools fills
 * it with every module's bindings, initLogger and initSystemAndDao add a stdout logger, system
 * utilities, mock authorization, permissions, storage, preferences, sensor and text-message
 * classes, and initModulesDeviceStateLocationProviderAndSimulator then starts the place modules,
 * wires the device state manager to the sensors engine and starts the simulated sensor. Each step
 * resolves types that an earlier step must have made available, so callers keep that order.
 * disposeAllSingleTones undoes all of it, while disposeClassPool only cancels alarms and empties
 * the factory.
 */
package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.api.common.auth.MockAuthCredentialProvider;
import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.ask.factory.AskFactoryInitializer;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonFactoryInitializer;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOCompositeLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextIntentExtractor;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextIntentExtractorHub;
import com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageListener;
import com.intel.wearable.platform.timeiq.common.textmessage.TextIntentExtractor;
import com.intel.wearable.platform.timeiq.common.textmessage.TextIntentExtractorHub;
import com.intel.wearable.platform.timeiq.common.textmessage.TextMessageListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.events.factory.EventsFactoryInitializer;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.momentos.MomentOsFactoryInializer;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.places.factory.TSOPlacesFactoryInitializer;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.platform.java.factory.JavaFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.java.factory.TSOCoreFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.java.permissions.JavaPermissionsManager;
import com.intel.wearable.platform.timeiq.platform.java.sensors.logger.TSOLoggerStdoutImpl;
import com.intel.wearable.platform.timeiq.platform.java.sensors.utils.J2SESystemUtils;
import com.intel.wearable.platform.timeiq.reminders.factory.RemindersFactoryInitializer;
import com.intel.wearable.platform.timeiq.resolver.factory.ResolverFactoryInitializer;
import com.intel.wearable.platform.timeiq.route.factory.RouteProviderFactoryInitializer;
import com.intel.wearable.platform.timeiq.routines.factory.RoutineFactoryInitializer;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorStateManager;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorStateManager;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.replay.SensorsEnginePlatformImplTest;
import com.intel.wearable.platform.timeiq.sensors.replay.SimulatedSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ResourceManager;
import com.intel.wearable.platform.timeiq.suggestions.SuggestionsFactoryInitializer;
import com.intel.wearable.platform.timeiq.ttlAlerts.factory.TtlAlertsProviderFactoryInitializer;
import com.intel.wearable.platform.timeiq.usernote.UserNotesFactoryInitializer;
import com.intel.wearable.platform.timeiq.userstate.factory.UserStateFactoryInitializer;

import java.util.ArrayList;

/**
 * This class will init java platform for unit tests when needed
 *
 */
public class JavaInitTestFacade {
	/**
	 * Default user passed to the mock credential provider when initAuthAndDao is called without an
	 * argument.
	 */
	public static final String USER_ID = "JavaTestUserID";

	/**
	 * Registers the Java platform test bindings before the bindings shared by all modules, all on
	 * the same ClassFactory instance.
	 */
	public static void initClassPools() {
		JavaFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		initJointClassPools();
	}
	/**
	 * Runs fourteen module initializers against the factory; TSOCore, Events, Routine and MomentOs
	 * use initFactoryGeneral, while the other ten use their initFactoryGeneral4Testing variant.
	 */
	public static void initJointClassPools() {
		CommonFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		TSOPlacesFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		TtlAlertsProviderFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		UserStateFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		RouteProviderFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		ResolverFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		TSOCoreFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
		RemindersFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		EventsFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
		AskFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		RoutineFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
		UserNotesFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
		MomentOsFactoryInializer.initFactoryGeneral(ClassFactory.getInstance());
		SuggestionsFactoryInitializer.initFactoryGeneral4Testing(ClassFactory.getInstance());
	}

	/**
	 * Builds a composite logger holding one stdout logger and registers that instance as
	 * ITSOLogger, so any logger added to the list here also receives every message.
	 */
	public static void initLogger(){
		ArrayList<ITSOLogger> loggers=new ArrayList<>();
		loggers.add(new TSOLoggerStdoutImpl());
		TSOCompositeLogger compositeLogger = new TSOCompositeLogger(loggers);

		ClassFactory.getInstance().register(ITSOLogger.class, compositeLogger);
		TSOLogger.get().i("TSO","Proxy Logger running **************");
	}

	/**
	 * Installs the J2SE system utilities before the authorization and storage setup that follows.
	 */
	public static void initSystemAndDao() {
		SystemUtilsHelper.initSystemUtils(new J2SESystemUtils());
		initAuthAndDao();
	}

	public static void initAuthAndDao() {
		initAuthAndDao(USER_ID);
	}

	/**
	 * IAuthorizationManager and the three preference types are resolved here without being
	 * registered, so their bindings must already exist, as after initClassPools. The user info
	 * pairs the given id with the app name "testApp".
	 */
	public static void initAuthAndDao(String userId) {
		ClassFactory.getInstance().resolve(IAuthorizationManager.class).init(new MockAuthCredentialProvider(true, new TSOUserInfo(userId,"testApp"),null,null));
		ClassFactory.getInstance().register(IPermissionsManager.class, JavaPermissionsManager.class);
		CommonDaoInitializerMemory.init();
		ClassFactory.getInstance().register(IResourceManager.class, ResourceManager.class);
		ClassFactory.getInstance().register(ISensorStateManager.class, SensorStateManager.class);
        ClassFactory.getInstance().resolve(IBuildPrefs.class).init();
        ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class).init();
        ClassFactory.getInstance().resolve(IUserPrefs.class).init();
		// The platform sensor API is bound and initialized with a null argument before
		// ISensorsEngine is bound.
		ClassFactory.getInstance().register(ASensorsEnginePlatformAPI.class,SensorsEnginePlatformImplTest.class);
		ClassFactory.getInstance().resolve(ASensorsEnginePlatformAPI.class).init(null);
		ClassFactory.getInstance().register(ISensorsEngine.class,SensorsEngine.class);
		ClassFactory.getInstance().register(ITextIntentExtractorHub.class, TextIntentExtractorHub.class);
		ClassFactory.getInstance().register(ITextMessageListener.class, TextMessageListener.class);
		ClassFactory.getInstance().register(ITextIntentExtractor.class, TextIntentExtractor.class);
	}

	/**
	 * Needs the bindings from initAuthAndDao, since it resolves ISensorsEngine. The cast throws
	 * ClassCastException if the resolved device state manager does not implement
	 * ISensorDataReceiver.
	 */
	public static void initModulesDeviceStateLocationProviderAndSimulator() {
		ModulesInitFacade.initAllModules();
		IDeviceStateManager deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
		ClassFactory.getInstance().resolve(ISensorsEngine.class).registerReceiverOnSpecificSensors((ISensorDataReceiver) deviceStateManager,
				((ISensorDataReceiver) deviceStateManager).generateReceiverSensorsRequest());
		// The result is discarded; the provider is only obtained from the factory before the
		// simulated sensor starts.
		ClassFactory.getInstance().resolve(ILocationProvider.class);
		
		SimulatedSensor.init();
	}
	

	/**
	 * Tears down in order: alarms, place modules, simulated sensor, factory bindings, DAO factory,
	 * system utilities.
	 */
	public static void disposeAllSingleTones(){
		// The alarm manager is looked up through the factory, so this has to run before clearAll
		// empties it.
		ClassFactory.getInstance().resolve(ITSOAlarmManager.class).cancelAllAlarms();
		ModulesInitFacade.disposeAllModules();
		SimulatedSensor.dispose();
		ClassFactory.getInstance().clearAll();
		DaoFactory.clearDaoFacroty();
		SystemUtilsHelper.dispose();
	}
	
	/**
	 * Lighter teardown: the place modules, simulated sensor, DAO factory and system utilities stay
	 * in place.
	 */
	public static void disposeClassPool(){
		ClassFactory.getInstance().resolve(ITSOAlarmManager.class).cancelAllAlarms();
		ClassFactory.getInstance().clearAll();
	}

}
