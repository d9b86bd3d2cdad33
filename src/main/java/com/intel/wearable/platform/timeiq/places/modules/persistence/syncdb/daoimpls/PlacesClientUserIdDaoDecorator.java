/*
 * Adds the home and work place lookups to the user-id decorator by forwarding them to the wrapped
 * DAO, which must implement IPlaceDao. Unlike the inherited methods, these lookups pass the user
 * id through unchanged, so a null id is never replaced with the current user's.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class PlacesClientUserIdDaoDecorator<T extends ITSOSemanticPlace> extends GenericClientUserIDDaoDecorator<T> implements IPlaceDao<T> {

    public PlacesClientUserIdDaoDecorator(IGenericDaoImpl<T> dao) {
        super(dao);
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        return ((IPlaceDao<T>)m_daoImpl).getUserHome(userId);
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        return ((IPlaceDao<T>)m_daoImpl).getUserWork(userId);
    }
}
