/*
 * Place data access wrapper that holds a generic data access object but refuses both the home and
 * the work lookups. Each lookup throws an unchecked exception instead of querying anything.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class PlacesDao<T extends ITSOSemanticPlace> implements IPlaceDao<T> {

    public static final String HOME = "home";
    public static final String WORK = "work";
    private IGenericDaoImpl<T> m_genericDao;



    public PlacesDao(IGenericDaoImpl<T> genericDao){
        m_genericDao = genericDao;
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        // Callers get no result, and the declared TSODBException is never raised here. Only the
        // UnsupportedOperationException reaches them.
        throw new UnsupportedOperationException("getUserHome shouldn't be called directly in the client.");
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        throw new UnsupportedOperationException("getUserWork shouldn't be called directly in the client.");
    }
}
