package com.intel.wearable.platform.timeiq.core.initiation;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.utils.migration.DBUpgradeListener;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition.Config;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.events.EventIdInfo;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.RecurrencePersistenceData;
import com.intel.wearable.platform.timeiq.events.TSOBeEvent;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.SyncPlatformHandler;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.CachedDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.CachedISynchMethodsDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.GenericClientUserIDDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.PlacesClientUserIdDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators.GenericSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators.PlaceSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql.GenericSQLDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql.SqlPlacesDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql.SyncSQLDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy.DaoSendSyncImmediatelyThreadStrategy;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;
import com.intel.wearable.platform.timeiq.usernote.UserRichNoteRecord;

import java.util.ArrayList;
import java.util.Map;

/**
 * Initialize all common Dao. Those dao is used by platform.
 */
public class CommonDaoInitializerSQL {
    /**
     * Only guards against building twice. The DAOs themselves live in DaoFactory and the listeners
     * go to IDbManager.
     */
    private static CommonDaoInitializerSQL s_instance;
    /**
     * Static, so it keeps the last resolved definition even after dispose.
     */
    private static IDBSourceDefinition s_dbSourceDef;
    private ArrayList<IDaoCreateUpdateConsumer> m_listeners;
    /**
     * Read only while the constructor builds DAOs, so enableCachedDao must be called before init
     * to have any effect.
     */
    private static boolean IS_CACHE_ENABLED = false;

    /**
     * A second call, even with a different name, is ignored until dispose clears the instance.
     */
    public static synchronized void init(String firstDBName) {
        if (s_instance == null) {
            s_instance = new CommonDaoInitializerSQL(firstDBName);
        }
    }

    /**
     * Unregisters every database in the manager, not just the one init registered. DaoFactory
     * entries are not removed here.
     */
    public static synchronized void dispose() {
        IDbManager dbmgr = ClassFactory.getInstance().resolve(IDbManager.class);
        if (dbmgr != null) {
            dbmgr.unregisterAllDbs();
        }
        s_instance = null;
    }

    @SuppressWarnings("unchecked")
    private CommonDaoInitializerSQL(String firstDBName) {
        m_listeners = new ArrayList<>();
        s_dbSourceDef = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);
        IDbManager dbMgr = ClassFactory.getInstance().resolve(IDbManager.class);

        dbMgr.setDefaultDb(firstDBName);
        //special places dao
        SqlPlacesDao<ManualPlace> syncPedometerDaoImpl = new SqlPlacesDao<>(s_dbSourceDef,ManualPlace.class);
        // ManualPlace gets its own chain: SQL dao, then place sync with immediate sending, then
        // the client-user-id decorator, with an optional cache on top.
        PlacesClientUserIdDaoDecorator<ManualPlace> placesClientUserIdDaoDecorator =
                                            new PlacesClientUserIdDaoDecorator<>(new PlaceSyncDaoDecorator<ManualPlace>(syncPedometerDaoImpl,new SyncPlatformHandler<>(new DaoSendSyncImmediatelyThreadStrategy(ManualPlace.class))));
        IDBSourceDefinition.Config daoConfig= s_dbSourceDef.getConfig(ManualPlace.class);
        IGenericDaoImpl<ManualPlace> manualPlaceDao = null;
        if (IS_CACHE_ENABLED && daoConfig != null && daoConfig.isCached()){
            ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
            manualPlaceDao = new CachedISynchMethodsDao<>(timeUtil,placesClientUserIdDaoDecorator);
        }
        else{
            manualPlaceDao = placesClientUserIdDaoDecorator;
        }
        DaoFactory.putDao(ManualPlace.class, manualPlaceDao);
        // The raw SQL dao, not the decorated chain, is registered as the create/update consumer.
        m_listeners.add(syncPedometerDaoImpl);
        m_listeners.add(new DBUpgradeListener());

        SyncSQLDao syncSQLDao = new SyncSQLDao(s_dbSourceDef);
        DaoFactory.putDao(SyncObject.class,syncSQLDao);
        m_listeners.add(syncSQLDao);


        // Must follow the ManualPlace and SyncObject registrations, so the generic pass finds
        // those classes already in DaoFactory and skips them.
        generateGenericDaos();

        // 121 is the database schema version
        dbMgr.registerDb(firstDBName, 121, m_listeners);
    }

    /**
     * Chooses a wrapping per class from a throwaway instance. The listed reminder, trigger, note
     * and event types get immediate sync, other ITSOSyncDbObject types get ordinary sync, and
     * everything else gets a plain DAO.
     */
    private void generateGenericDaos() {
        Map<Class<? extends ITSOBaseDBObject>,Config> map = s_dbSourceDef.getDaoClasses();
        for(Map.Entry<Class<? extends ITSOBaseDBObject>,Config> entry : map.entrySet()) {
            Class<? extends ITSOBaseDBObject> clazz = entry.getKey();
            Config config = entry.getValue();
            ITSOBaseDBObject instance = null;
            try {
                // Used only for the instanceof checks below and then discarded.
                instance = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // instance stays null, so a plain generic dao is created
            }
            // The listed types are tested first, so one that is also an ITSOSyncDbObject takes the
            // immediate strategy.
            if ( instance != null && (instance instanceof BaseReminderInner || instance instanceof BaseTriggerInner ||  instance instanceof UserRichNoteRecord ||
                    instance instanceof TSOBeEvent || instance instanceof EventIdInfo || instance instanceof RecurrencePersistenceData ||
                    instance instanceof EventsManager.TriggeredEventDBObject)) {
                createGenericDaoWithImmediatelyStrategy(clazz,config);
            } else if (instance != null && instance instanceof ITSOSyncDbObject) {
                createSyncGenericDao(clazz,config);
            } else {
                createGenericDao(clazz,config);
            }
        }
    }

    private <T extends ITSOBaseDBObject> void createGenericDao(Class<? extends ITSOBaseDBObject> clazz,Config config) {
        // Classes already in DaoFactory are skipped entirely, keeping their first DAO and adding
        // no listener.
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            GenericSQLDao<T> dao = new GenericSQLDao<>(s_dbSourceDef,(Class<T>) clazz);
            // A null config means uncached, and caching also needs the global flag.
            if (IS_CACHE_ENABLED && config != null && config.isCached()) {
                ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
                DaoFactory.putDao((Class<T>) clazz, new CachedDao<>(timeUtil,dao));
            } else {
                DaoFactory.putDao((Class<T>) clazz, dao);
            }
            m_listeners.add(dao);
        }
    }

    /**
     * Same as the immediate variant, except the sync handler is built from the class alone.
     */
    private <T extends ITSOSyncDbObject> void createSyncGenericDao(Class<? extends ITSOBaseDBObject> clazz,Config config) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {

            GenericSQLDao<T> dao = new GenericSQLDao<>(s_dbSourceDef,(Class<T>) clazz);
            GenericClientUserIDDaoDecorator<T> clientUserIdDao = new GenericClientUserIDDaoDecorator<T>(
                    new GenericSyncDaoDecorator<T>(dao,new SyncPlatformHandler<T>((Class<T>) clazz)));
            IGenericDaoImpl<T> managerDao = null;
            if (config != null && config.isCached() && IS_CACHE_ENABLED) {
                ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
                managerDao = new CachedISynchMethodsDao<>(timeUtil,clientUserIdDao);
            } else {
                managerDao = clientUserIdDao;
            }
            DaoFactory.putDao((Class<T>) clazz, managerDao);
            // As elsewhere, the inner SQL dao is the listener, not the cached or decorated
            // wrapper.
            m_listeners.add(dao);
        }
    }

    private <T extends ITSOSyncDbObject> void createGenericDaoWithImmediatelyStrategy(Class<? extends ITSOBaseDBObject> clazz,Config config) {
        if (clazz != null && !DaoFactory.isDaoRegistered(clazz)) {
            GenericSQLDao<T> dao = new GenericSQLDao<>(s_dbSourceDef,(Class<T>) clazz);
            GenericClientUserIDDaoDecorator<T> clientUserIdDao = new GenericClientUserIDDaoDecorator<T>(
                    new GenericSyncDaoDecorator<T>(dao,new SyncPlatformHandler<>(new DaoSendSyncImmediatelyThreadStrategy(clazz))));
            IGenericDaoImpl<T> managerDao = null;
            if (config != null && config.isCached() && IS_CACHE_ENABLED) {
                ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
                managerDao = new CachedISynchMethodsDao<>(timeUtil,clientUserIdDao);
            } else {
                managerDao = clientUserIdDao;
            }
            DaoFactory.putDao((Class<T>) clazz, managerDao);
            m_listeners.add(dao);
        }
    }
    /**
     * This is not synchronized with init, so it should be called before init.
     */
    public static void enableCachedDao(boolean enable) {
        IS_CACHE_ENABLED = enable;
    }
}
