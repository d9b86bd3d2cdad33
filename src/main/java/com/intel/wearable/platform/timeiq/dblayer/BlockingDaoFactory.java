/*
 * Keeps one shared DAO per entity class in a static map: callers register with putDao and later
 * fetch that DAO by the same class with getDaoBySourceType.
 */
package com.intel.wearable.platform.timeiq.dblayer;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;

/**
 * singleton DAO objects per type of deserialize class (for blocking actions only)
 */
public class BlockingDaoFactory {
    private static Map<Class<? extends ITSOBaseDBObject>, IGenericDaoImpl<? extends ITSOBaseDBObject>> m_daoMapBlocking = new HashMap<>();

    public synchronized static <T extends ITSOBaseDBObject> void putDao(Class<T> sourceType,
                                                                        IGenericDaoImpl<T> dao) {
        // The first DAO registered for a class stays, and later registrations for that class are
        // ignored, as are null DAOs.
        if (!m_daoMapBlocking.containsKey(sourceType) && dao != null) {
            m_daoMapBlocking.put(sourceType, dao);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends ITSOBaseDBObject> IGenericDaoImpl<T> getDaoBySourceType(Class<T> sourceType) {
        // Returns null for an unregistered class; the cast holds because putDao pairs each class
        // only with a DAO of that type.
        return (IGenericDaoImpl<T>) m_daoMapBlocking.get(sourceType);
    }
}
