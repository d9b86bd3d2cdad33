/*
 * Serves places of type T from the file repository: storage, lookup and delete calls come from
 * GenericFileDao, while home and work lookups are forwarded to a PlacesDao built around this same
 * object.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IPlaceDao;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.PlacesDao;

/**
 * Places dao on top of the file db.
 */
public class FilePlacesDao <T extends ITSOSemanticPlace> extends GenericFileDao<T> implements IPlaceDao<T> {
    public IPlaceDao<T> m_placeDao;

    public FilePlacesDao(IDBSourceDefinition dbSourceDefinition, Class<T> deserializeClass) {
        super(dbSourceDefinition, deserializeClass);
        // Runs after super has set the class and control, so the helper receives this object fully
        // set up.
        m_placeDao = new PlacesDao<>(this);
    }

    @Override
    public T getUserHome(String userId) throws TSODBException {
        // The result comes from PlacesDao; the inherited file reads ignore userId.
        return m_placeDao.getUserHome(userId);
    }

    @Override
    public T getUserWork(String userId) throws TSODBException {
        return m_placeDao.getUserWork(userId);
    }
}
