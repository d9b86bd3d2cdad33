package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * Not tied to IGenericDaoImpl; T only needs to be an ITSOSemanticPlace. Home and work are looked
 * up by user id.
 */
public interface IPlaceDao<T extends ITSOSemanticPlace> {

    /**
     * fetch the user's home location from db
     * @return the home location
     */
    T getUserHome(String userId) throws TSODBException;

    /**
     * fetch the user's work location from db
     * @return the work location
     */
    T getUserWork(String userId) throws TSODBException;

}
