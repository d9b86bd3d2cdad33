/*
 * Contract for reading sync records, either every record of one stored object class for a user, or
 * the first given number of records of one sync type.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules;

import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;

public interface ISyncDao {
    Collection<SyncObject> getAllObjectsBySourceType(String userId, Class<? extends ITSOBaseDBObject> sourceSyncType) throws TSODBException;

    /**
     * Returns at most numOfObjects records, selected by a DaoType rather than a class.
     */
    Collection<SyncObject> getFirstXObjectsBySourceType(DaoType syncType, int numOfObjects) throws TSODBException;
}
