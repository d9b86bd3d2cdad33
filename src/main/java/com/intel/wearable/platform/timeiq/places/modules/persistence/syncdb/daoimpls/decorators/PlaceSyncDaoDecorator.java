/*
 * Adds home and work lookups for place objects to the generic sync decorator: writes still pass
 * through the parent's validation, timestamping and master sync, while these lookups read straight
 * from the wrapped dao without sync.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncPlatformHandler;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * Decorator
 * sync place Dao
 */
public class PlaceSyncDaoDecorator<T extends ITSOSemanticPlace> extends GenericSyncDaoDecorator<T> implements IPlaceDao<T> {

    public PlaceSyncDaoDecorator(IGenericDaoImpl<T> dao, ISyncPlatformHandler<T> syncHandler) {
        super(dao, syncHandler);
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        // The wrapped dao must also implement IPlaceDao; the cast is only checked here, at call
        // time, not in the constructor.
        return ((IPlaceDao<T>)m_daoImpl).getUserHome(userId);
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        return ((IPlaceDao<T>)m_daoImpl).getUserWork(userId);
    }
}
