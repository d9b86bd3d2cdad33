package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.SyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;

/**
 * dao for Sync using file db.
 */
public class SyncFileDao extends GenericFileDao<SyncObject> implements ISyncDao {

    /**
     * Both sync queries are forwarded here. This class itself does not consult the rows handled by
     * the inherited file methods.
     */
    private ISyncDao m_syncDao;

    public SyncFileDao(IDBSourceDefinition definition) {
        super(definition, SyncObject.class);
        m_syncDao = new SyncDao();
    }

    /**
     * Lets the caller supply the ISyncDao used for the two queries, while the one-argument
     * constructor creates a new SyncDao. Storage still goes to the SyncObject file table.
     */
    public SyncFileDao(IDBSourceDefinition definition, ISyncDao syncDao) {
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
        return  m_syncDao.getFirstXObjectsBySourceType(sourceType,maxNum);
    }
}
