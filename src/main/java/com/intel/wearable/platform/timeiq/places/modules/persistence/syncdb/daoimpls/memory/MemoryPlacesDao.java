/*
 * Keeps places of type T in GenericMemoryDao's in-memory Hashtable: stored calls are inherited,
 * and home and work lookups are forwarded to a PlacesDao wrapped around this instance.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.PlacesDao;

public class MemoryPlacesDao<T extends ITSOSemanticPlace> extends GenericMemoryDao<T> implements IPlaceDao<T> {

    private IPlaceDao<T> m_placeDao;

    public MemoryPlacesDao(IDBSourceDefinition dbSourceDefinition, Class<T> deserializeClass) {
        super(dbSourceDefinition, deserializeClass);
        // The helper is handed this object only after super has created the map and control.
        m_placeDao = new PlacesDao<>(this);
    }


    @Override
    public T getUserHome(String userId) throws TSODBException {
        // The result comes from PlacesDao; the inherited memory reads do not filter by userId.
        return m_placeDao.getUserHome(userId);
    }


    @Override
    public T getUserWork(String userId) throws TSODBException {
        return m_placeDao.getUserWork(userId);
    }
}
