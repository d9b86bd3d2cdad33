package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.SyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;

public class SyncMemoryDao extends GenericMemoryDao<SyncObject>  implements ISyncDao {

    /**
     * This class forwards the two sync queries to this delegate rather than answering them from
     * the inherited in-memory map of SyncObject rows.
     */
    private ISyncDao m_syncDao;

    public SyncMemoryDao(IDBSourceDefinition definition) {
        super(definition, SyncObject.class);
        m_syncDao = new SyncDao();
    }

    /**
     * Lets the caller choose the ISyncDao that answers both queries, while the one-argument
     * constructor creates a new SyncDao. The inherited map still holds SyncObject rows under their
     * ids.
     */
    public SyncMemoryDao(IDBSourceDefinition definition, ISyncDao syncDao) {
        super(definition, SyncObject.class);
        m_syncDao = syncDao;
    }

    /**
     * get all objects to persist limited to provided params.
     * @param userId the user id
     * @param className the className
     * @return List of objects
     * @throws TSODBException
     */
    @Override
    public Collection<SyncObject> getAllObjectsBySourceType (String userId, Class<? extends ITSOBaseDBObject> className) throws TSODBException {
        return  m_syncDao.getAllObjectsBySourceType(userId, className);
    }

    /**
     * get First X Objects By Source Type for persistence
     *
     * @param sourceType the source type
     * @param maxNum the maximal number of objects
     * @return Collection<SyncObject> the objects to persist
     * @throws TSODBException
     */
    @Override
    public Collection<SyncObject> getFirstXObjectsBySourceType (DaoType sourceType, int maxNum) throws TSODBException {
        return m_syncDao.getFirstXObjectsBySourceType(sourceType, maxNum);
    }
}
