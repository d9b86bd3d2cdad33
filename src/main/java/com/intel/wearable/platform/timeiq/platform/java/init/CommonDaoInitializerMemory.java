/*
 * Registers in-memory DAOs in the static DaoFactory, in the same order the file-backed initializer
 * uses: resolve the source definition into a static field, register the ManualPlace decorator
 * chain and the SyncObject DAO, then add a DAO for each class listed in the source definition.
 * Unlike the file version, every listed class that has no DAO yet gets one, decorated for sync or
 * left plain.
 */
package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.SyncPlatformHandler;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.GenericClientUserIDDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.PlacesClientUserIdDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators.GenericSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators.PlaceSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.GenericMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.MemoryPlacesDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory.SyncMemoryDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyStrategy;

import java.util.Map;
import java.util.Set;

public class CommonDaoInitializerMemory {

    /**
     * Assigned in init and read by the helpers, so the helpers depend on init having run first.
     */
    private static IDBSourceDefinition s_dbSourceDef;

    public static void init() {
        // general config
        s_dbSourceDef = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);

        // set the Daos - sync
        MemoryPlacesDao memoryPlacesDao = new MemoryPlacesDao<>(s_dbSourceDef, ManualPlace.class);
        // Same layering as the file initializer: memory DAO, place sync decorator with the
        // immediate-send strategy, then the client-user-id decorator that DaoFactory hands out.
        PlaceSyncDaoDecorator syncDaoDecorator =
                new PlaceSyncDaoDecorator<>(memoryPlacesDao, new SyncPlatformHandler<>(new DaoSendSyncImmediatelyStrategy(ManualPlace.class)));
        PlacesClientUserIdDaoDecorator manualPlaceCommonDao = new PlacesClientUserIdDaoDecorator<>(syncDaoDecorator);

        SyncMemoryDao memorySyncObjectBaseDao = new SyncMemoryDao(s_dbSourceDef);
        // Registered before the generic pass so the isDaoRegistered checks in the helpers keep
        // these DAOs if the same classes appear in the config map.
        DaoFactory.putDao(ManualPlace.class, manualPlaceCommonDao);
        DaoFactory.putDao(SyncObject.class, memorySyncObjectBaseDao);

        generateGenericDaos();
    }

    private static void generateGenericDaos() {
        // A null config map means no generic DAOs are created; an empty one behaves the same way.
        Map<Class<? extends ITSOBaseDBObject>, IDBSourceDefinition.Config> daoClasses = s_dbSourceDef.getDaoClasses();
        Set<Class<? extends ITSOBaseDBObject>> classNames = daoClasses == null ? null : daoClasses.keySet();
        if (classNames != null) {
            for (Class<? extends ITSOBaseDBObject> clazz : classNames) {
                ITSOBaseDBObject objectInstance = null;
                try {
                    // Instantiation is used only for the type test below; a class whose
                    // constructor cannot be called leaves objectInstance null.
                    objectInstance = clazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    //ignored
                }
                // A null instance falls to the else branch, so a class that could not be
                // instantiated still gets a plain memory DAO; only ITSOSyncDbObject instances get
                // the sync decorators.
                if (objectInstance != null && objectInstance instanceof ITSOSyncDbObject) {
                    createSyncGenericDao(clazz);
                } else {
                    createGenericDao(clazz);
                }
            }
        }
    }

    /**
     * Plain in-memory DAO with no sync or user-id decoration, added only if none is registered for
     * the class.
     */
    private static <T extends ITSOBaseDBObject> void createGenericDao(Class<? extends ITSOBaseDBObject> clazz) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            DaoFactory.putDao((Class<T>) clazz, new GenericMemoryDao<T>(s_dbSourceDef, (Class<T>) clazz));
        }
    }

    /**
     * Chain for sync objects: memory DAO, generic sync decorator with a handler built from the
     * class, then the client-user-id decorator, which is what gets registered.
     */
    private static <T extends ITSOSyncDbObject> void createSyncGenericDao(Class<? extends ITSOBaseDBObject> clazz) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            GenericMemoryDao<T> fileGenericDao = new GenericMemoryDao<T>(s_dbSourceDef, (Class<T>) clazz);
            GenericSyncDaoDecorator<T> genericSyncDaoDecorator = new GenericSyncDaoDecorator<T>(fileGenericDao, new SyncPlatformHandler<T>((Class<T>) clazz));
            DaoFactory.putDao((Class<T>) clazz, new GenericClientUserIDDaoDecorator<T>(genericSyncDaoDecorator));
        }
    }
}
