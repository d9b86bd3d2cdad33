/*
 * Builds file-backed DAOs and registers them in the static DaoFactory, keyed by the class of
 * object each one stores. init first resolves the database source definition from the shared
 * ClassFactory and keeps it in a static field that the helper methods read, so the helpers work
 * only after init has set it. It wires a fixed decorator chain for ManualPlace and a plain DAO for
 * SyncObject, then walks the classes listed in the source definition and adds a decorated DAO for
 * each qualifying class.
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
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file.FilePlacesDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file.GenericFileDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file.SyncFileDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyStrategy;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyThreadStrategy;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;
import com.intel.wearable.platform.timeiq.usernote.UserRichNoteRecord;

import java.util.Map;
import java.util.Set;

public class CommonDaoInitializerFile {

    /**
     * Set only by init and read by every helper; stays null until init runs, and a later init call
     * replaces it.
     */
    private static IDBSourceDefinition m_dbSourceDef;

    public static void init() {
        // Needs an IDBSourceDefinition binding in the shared factory, such as the one
        // JavaFactoryInitializer adds, before this call.
        m_dbSourceDef = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);

        FilePlacesDao fileManualPlacesDao = new FilePlacesDao<>(m_dbSourceDef, ManualPlace.class);
        // ManualPlace storage is layered from the inside out: a file DAO, then a place sync
        // decorator whose handler uses the immediate-send strategy, then a client-user-id
        // decorator that is the object callers get from DaoFactory.
        PlaceSyncDaoDecorator syncDaoDecorator =
                new PlaceSyncDaoDecorator<>(fileManualPlacesDao, new SyncPlatformHandler<>(new DaoSendSyncImmediatelyStrategy(ManualPlace.class)));
        PlacesClientUserIdDaoDecorator manualPlaceCommonDao = new PlacesClientUserIdDaoDecorator<>(syncDaoDecorator);

        SyncFileDao fileSyncObjectBaseDao = new SyncFileDao(m_dbSourceDef);
        // These two are registered before the generic pass, and every generic helper skips classes
        // already in DaoFactory, so if ManualPlace or SyncObject also appear in the source
        // definition they keep these specific DAOs.
        DaoFactory.putDao(ManualPlace.class, manualPlaceCommonDao);
        DaoFactory.putDao(SyncObject.class, fileSyncObjectBaseDao);

        generateGenericDaos();
    }

    private static void generateGenericDaos() {
        // The config map's keys choose which classes get DAOs; a null map leaves only the two
        // fixed registrations made in init.
        Map<Class<? extends ITSOBaseDBObject>, IDBSourceDefinition.Config> daoClasses = m_dbSourceDef.getDaoClasses();
        Set<Class<? extends ITSOBaseDBObject>> classNames = daoClasses == null ? null : daoClasses.keySet();
        if (classNames != null) {
            for (Class<? extends ITSOBaseDBObject> clazz : classNames) {
                ITSOBaseDBObject objectInstance = null;
                try {
                    // The instance exists only to test its runtime type, so each listed class
                    // needs an accessible no-arg constructor; if construction fails the exception
                    // is swallowed, objectInstance stays null and that class gets no DAO here.
                    objectInstance = clazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    //ignored
                }
                // Reminders, triggers and rich notes are checked before the general
                // ITSOSyncDbObject case, so a class matching both gets the threaded immediate-send
                // strategy; an instantiable class matching neither test gets no DAO.
                if (objectInstance != null && (objectInstance instanceof BaseReminderInner || objectInstance instanceof BaseTriggerInner
                        || objectInstance instanceof UserRichNoteRecord)) {
                    createGenericDaoWithImmediatelyStrategy(clazz);
                } else if (objectInstance != null && objectInstance instanceof ITSOSyncDbObject) {
                    createSyncGenericDao(clazz);
                }
            }
        }
    }


    /**
     * Registers an undecorated file DAO for the class, and only when no DAO is registered for it
     * yet.
     */
    private static <T extends ITSOBaseDBObject> void createGenericDao(Class<? extends ITSOBaseDBObject> clazz) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            DaoFactory.putDao((Class<T>) clazz, new GenericFileDao<>(m_dbSourceDef, (Class<T>) clazz));
        }
    }

    /**
     * Builds the same three-layer chain as the sync case, but the sync handler wraps a
     * DaoSendSyncImmediatelyThreadStrategy for the class instead of being built from the class
     * alone.
     */
    private static <T extends ITSOSyncDbObject> void createGenericDaoWithImmediatelyStrategy(Class<? extends ITSOBaseDBObject> clazz) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            GenericFileDao<T> fileGenericDao = new GenericFileDao<T>(m_dbSourceDef, (Class<T>) clazz);
            GenericSyncDaoDecorator<T> genericSyncDaoDecorator = new GenericSyncDaoDecorator<T>(fileGenericDao, new SyncPlatformHandler<>(
                    new DaoSendSyncImmediatelyThreadStrategy(clazz)));
            DaoFactory.putDao((Class<T>) clazz, new GenericClientUserIDDaoDecorator<T>(genericSyncDaoDecorator));
        }
    }


    /**
     * The sync handler here is built directly from the class with no explicit send strategy, then
     * wrapped by the generic sync decorator and the client-user-id decorator before registration.
     */
    private static <T extends ITSOSyncDbObject> void createSyncGenericDao(Class<? extends ITSOBaseDBObject> clazz) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            GenericFileDao<T> fileGenericDao = new GenericFileDao<T>(m_dbSourceDef, (Class<T>) clazz);
            GenericSyncDaoDecorator<T> genericSyncDaoDecorator = new GenericSyncDaoDecorator<T>(fileGenericDao, new SyncPlatformHandler<T>((Class<T>) clazz));
            DaoFactory.putDao((Class<T>) clazz, new GenericClientUserIDDaoDecorator<T>(genericSyncDaoDecorator));
        }
    }
}
