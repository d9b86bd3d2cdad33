package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * A {@link CachedDao} around a dao that also implements {@link ISyncMethods}; the sync calls are passed to the
 * wrapped dao.
 */
public class CachedISynchMethodsDao<T extends ITSOSyncDbObject> extends CachedDao<T> implements ISyncMethods<T> {

    /**
     * creates a cached dao that is wrapped by another dao and will act as a buffer to the original dao
     * @param wrappedDao the dao to wrap
     */
    public CachedISynchMethodsDao(ITSOTimeUtil util, IGenericDaoImpl<T> wrappedDao) {
        // The check must follow super(...). Passing it is what makes the ISyncMethods casts below
        // hold.
        super(util, wrappedDao);
        if (!(wrappedDao instanceof ISyncMethods<?>)) {
            throw new RuntimeException("cannot wrap a CachedISynchMethodsDao around a non ISyncMethods dao!");
        }
    }

    /**
     * creates a cached dao that is wrapped by another dao and will act as a buffer to the original dao
     * @param wrappedDao the dao to wrap
     * @param maxSize maximum number of objects that will be saved by this dao.
     *                  it is recommended to keep the size smaller the object count those are on the wrapped DB
     */
    public CachedISynchMethodsDao(ITSOTimeUtil util,IGenericDaoImpl<T> wrappedDao, int maxSize) {
        super(util, wrappedDao, maxSize);
        if (!(wrappedDao instanceof ISyncMethods<?>)) {
            throw new RuntimeException("cannot wrap a CachedISynchMethodsDao around a non ISyncMethods dao!");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> getAllAfterTimeStampFromRemoteMaster(String userId, long timeStamp) throws TSODBException {
        // The cast holds because the constructors reject any wrapped dao that is not an
        // ISyncMethods.
        return ((ISyncMethods<T>) wrappedDao).getAllAfterTimeStampFromRemoteMaster(userId, timeStamp);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> getAllAfterTimeStampFromRemoteSlave(String userId, long timeStamp) throws TSODBException {
        return ((ISyncMethods<T>) wrappedDao).getAllAfterTimeStampFromRemoteSlave(userId, timeStamp);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId, long timeStamp)
        throws TSODBException {
        // This sync may replace local rows with remote ones, so the cache is reset even when the
        // call has not finished.
        Future<QueryResult<DBResponse>> res = ((ISyncMethods<T>) wrappedDao).syncFromRemoteMasterToLocalSlave(userId,
            timeStamp);
        resetCache();
        // The refill runs only for a completed sync. The returned list is unused: the call is made
        // to refill the cache and set the object count.
        if (res != null && res.isDone()) {
            // refill the cache from the wrapped dao
            super.getAllObjectsByUserId(userId);
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void syncFromLocalMasterToRemoteSlave() throws TSODBException {
        ((ISyncMethods<T>) wrappedDao).syncFromLocalMasterToRemoteSlave();

    }
}
