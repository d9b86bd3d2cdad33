/*
 * Binds interface types, and a few concrete classes to themselves, to implementation classes in a
 * ClassFactory, so that later resolve calls on that factory return these implementations. Nothing
 * is created or resolved here; each call only records a mapping. The testing entry point first
 * runs the general registration and then registers VipStatePersistence again with a dummy
 * implementation, so the order of those two steps matters. The semantic module is mapped to
 * SemanticLocationStub in both setups.
 */
package com.intel.wearable.platform.timeiq.places.factory;

import com.intel.wearable.platform.timeiq.common.db.DaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.common.utils.uuid.IUUIDGenerator;
import com.intel.wearable.platform.timeiq.common.utils.uuid.SecureUUIDGenerator;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.PlacesEngineImpl;
import com.intel.wearable.platform.timeiq.places.http.HttpProviderWrapper;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.ILocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.LocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.SemanticDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.ISemanticModule;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.SemanticLocationStub;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.DummyVipStatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VipStatePersistence;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepoModule;
import com.intel.wearable.platform.timeiq.reversegeocode.IReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.reversegeocode.ReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.sensors.audit.ISensorRawDataAudit;
import com.intel.wearable.platform.timeiq.sensors.audit.SensorRawDataAudit;
import com.intel.wearable.platform.timeiq.sensors.devicestatemanager.DeviceStateManager;
import com.intel.wearable.platform.timeiq.sensors.logger.ISensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.logger.IStatsFileLogger;
import com.intel.wearable.platform.timeiq.sensors.logger.SensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.logger.StatsFileLogger;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.DBPolicyPersistence;

/**
 * Registers the places implementations in the IOC class factory
 *
 */
public class TSOPlacesFactoryInitializer {

    /**
     * Registers every general binding in a fixed order, one per key except where a caller
     * registers the same key again later; it must run before anything resolves these types from
     * the factory, for example HttpProviderWrapper's no-argument constructor, which resolves
     * IDeviceStateManager.
     */
    public static void initFactoryGeneral(ClassFactory factory) {
        factory.register(IPlacesEngine.class, PlacesEngineImpl.class);
        factory.register(IPlaceRepoModule.class, PlaceRepoModule.class);
        factory.register(IDeviceStateManager.class, DeviceStateManager.class);
        factory.register(ISensorRawDataAudit.class, SensorRawDataAudit.class);
        factory.register(IStatsFileLogger.class, StatsFileLogger.class);
        factory.register(ISensorDumpFileLogger.class, SensorDumpFileLogger.class);
        factory.register(IHttpProviderWrapper.class, HttpProviderWrapper.class);
        // Concrete classes registered to themselves let callers resolve them by their own class,
        // with no interface in between.
        factory.register(SemanticDetectionModule.class, SemanticDetectionModule.class);
        factory.register(IDaoCommonMethods.class, DaoCommonMethods.class);
        factory.register(ILocationHistoryModule.class, LocationHistoryModule.class);
        factory.register(VipStatePersistence.class, VipStatePersistence.class);
        factory.register(DBPolicyPersistence.class, DBPolicyPersistence.class);
        factory.register(ISemanticModule.class, SemanticLocationStub.class);
        factory.register(IReverseGeocodeModule.class, ReverseGeocodeModule.class);
        factory.register(IUUIDGenerator.class, SecureUUIDGenerator.class);

    }

    /**
     * Same bindings as the general setup, except that VipStatePersistence resolves to
     * DummyVipStatePersistence.
     */
    public static void initFactoryGeneral4Testing(ClassFactory factory) {
        initFactoryGeneral(factory);

        // This must come after initFactoryGeneral; in the reverse order the general call would
        // register the real VipStatePersistence last and the dummy binding would not be the final
        // one for that key.
        factory.register(VipStatePersistence.class, DummyVipStatePersistence.class);
    }

}
