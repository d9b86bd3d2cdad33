/*
 * Adds home and work lookups for semantic places on top of the generic JSON-table DAO. Both
 * lookups are forwarded to a PlacesDao that receives this DAO when it is constructed.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.PlacesDao;

public class SqlPlacesDao< T extends ITSOSemanticPlace > extends GenericSQLDao< T> implements IPlaceDao< T> {

    private IPlaceDao<T> m_placeDao;

    public SqlPlacesDao(IDBSourceDefinition taskSourceDefinition, Class<T> deserializeClass) {
        super(taskSourceDefinition,deserializeClass);
        // By this point the super constructor has run, so the helper receives a DAO whose table,
        // strategy and dependencies are already set.
        m_placeDao = new PlacesDao<T>(this);
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        return m_placeDao.getUserHome(userId);
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        return m_placeDao.getUserWork(userId);
    }

}
