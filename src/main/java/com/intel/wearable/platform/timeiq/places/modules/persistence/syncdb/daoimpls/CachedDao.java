package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.utils.cache.Cache;
import com.intel.wearable.platform.timeiq.places.utils.cache.LRUCache;
import com.intel.wearable.platform.timeiq.places.utils.cache.SimpleCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Saves all or part of the DB objects in a local cache in front of a wrapped dao.
 * DELETE/INSERT/UPDATE calls are passed to the wrapped dao and the affected objects are removed from the cache
 * (or put into it after a completed insert). READS are cached by this class and can return DB objects directly
 * from this dao if they exist in the cache.
 */
public class CachedDao<T extends ITSOBaseDBObject> implements IGenericDaoImpl<T> {

    /**
     * The count of rows last read from the wrapped dao, or null when unknown. When it is not null
     * and the cache holds at least that many entries, getAllObjectsByUserId is answered from the
     * cache.
     */
    public static final int             DEFAULT_CACHE_SIZE        = 200;
    protected final IGenericDaoImpl<T>  wrappedDao;
    private Cache<String, T>            cache;
    private Integer                     totalObjectsInWrappedDao;
    /**
     * Guards both the cache and the count, which must change together. resetCache replaces the
     * cache object under this lock.
     */
    private final Object                lock                      = new Object();
    private final int                   maxSize;
    private final ITSOTimeUtil          timeUtil;

    /**
     * Unbounded cache. resetCache reads maxSize == Integer.MAX_VALUE as "use a SimpleCache", so
     * the cache type stays the same after a reset.
     */
    public CachedDao(ITSOTimeUtil util, IGenericDaoImpl<T> wrappedDao) {
        this.wrappedDao = wrappedDao;
        this.cache = new SimpleCache<>();
        this.maxSize = Integer.MAX_VALUE;
        this.timeUtil = util;
    }

    /**
     * creates a cached dao that is wrapped by another dao and will act as a buffer to the original dao
     * @param wrappedDao the dao to wrap
     * @param maxSize maximum number of objects that will be saved by this dao.
     *                  it is recommended to keep the size smaller the object count those are on the wrapped DB
     */
    public CachedDao(ITSOTimeUtil util, IGenericDaoImpl<T> wrappedDao, int maxSize) {
        this.wrappedDao = wrappedDao;
        this.maxSize = maxSize;
        // A maxSize of exactly Integer.MAX_VALUE here makes resetCache build a SimpleCache instead
        // of an LRUCache.
        this.cache = new LRUCache<>(util, maxSize);
        this.timeUtil = util;
    }

    @Override
    public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
        List<T> result;
        // The cached path ignores userId and returns a copy, so callers cannot change the cache
        // through the list. With 150 rows and maxSize 200 every row is cached and later calls skip
        // the wrapped dao. With 300 rows the cache stops at 200 and 300 > 200, so every call still
        // reads the wrapped dao.
        synchronized (lock) {
            // if the cache already holds all the objects of the wrapped dao it will use that copy
            if (totalObjectsInWrappedDao != null && totalObjectsInWrappedDao <= cache.size()) {
                Collection<T> cachedValues = cache.getAll();
                result = cachedValues != null ? new ArrayList<>(cachedValues) : Collections.<T> emptyList();
            } else {
                result = wrappedDao.getAllObjectsByUserId(userId);
                if(result!=null) {
                    // The count is the full table size even when only part of it fits in the
                    // cache.
                    totalObjectsInWrappedDao = result.size();
                    // purge the cache and leave only objects from the table in it up to the cache size applied in the
                    // constructor
                    cache.purge();
                    for (T item : result) {
                        String id = item.getObjectId();
                        // The cache was just purged, so for duplicate ids the first row wins.
                        // Filling stops once the cache is full.
                        cache.putIfNotContained(id, item);
                        if (cache.isFull()) {
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }

    @Override
    public T getObjectById(String userId, String objectId) throws TSODBException {
        // Fast path without the lock. The second get under the lock keeps two callers that miss at
        // once from both loading the object.
        T result = cache.get(objectId);
        // double lock checking pattern.
        if (result == null) {
            synchronized (lock) {
                result = cache.get(objectId);
                if (result == null) {
                    result = wrappedDao.getObjectById(userId, objectId);
                    // Misses are not cached, so an id absent from the wrapped dao reaches it on
                    // every call.
                    if (result != null) {
                        cache.put(objectId, result);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Future<QueryResult<DBResponse>> updateObject(T objectToUpdate) throws TSODBException {

        synchronized (lock) {
            // The entry is evicted instead of replaced, so the next read reloads what the wrapped
            // dao stored. The count is kept because an update adds no rows.
            if (objectToUpdate != null) {
                // remove the object to update from the cache.
                cache.remove(objectToUpdate.getObjectId());
            }

            return wrappedDao.updateObject(objectToUpdate);
        }
    }

    @Override
    public Future<QueryResult<DBResponse>> upsertObject(T objectToUpsert) throws TSODBException {

        synchronized (lock) {
            if (objectToUpsert != null) {
                // remove the object to upsert from the cache.
                cache.remove(objectToUpsert.getObjectId());
                // An upsert may or may not add a row, so the count becomes unknown.
                totalObjectsInWrappedDao = null;
            }

            return wrappedDao.upsertObject(objectToUpsert);
        }

    }

    @Override
    public Future<QueryResult<DBResponse>> addObjects(List<T> objectsToAdd) throws TSODBException {

        // Ids are collected into a set, so a repeated id is counted once. A null list throws
        // NullPointerException before the lock is taken.
        Set<String> idsToAdd = new HashSet<>(objectsToAdd.size());
        // get all the ids to add
        for (T objToAdd : objectsToAdd) {
            if (objToAdd != null) {
                idsToAdd.add(objToAdd.getObjectId());
            }
        }

        synchronized (lock) {
            // A null or still pending future takes the else branch: the ids are evicted and the
            // count is forgotten, because the outcome is unknown.
            Future<QueryResult<DBResponse>> res = this.wrappedDao.addObjects(objectsToAdd);
            // only a completed task is checked, so get will return immediately
            if (res != null && res.isDone()) {
                // see that the wrapped add succeeded
                try {
                    // this will raise an Execution exception on failure
                    res.get();
                    // In case of success add objects was performed successfully on db
                    // update the object count
                    if (totalObjectsInWrappedDao != null) {
                        // Three objects where two share an id add 2 to the count.
                        totalObjectsInWrappedDao = totalObjectsInWrappedDao + idsToAdd.size();
                    }
                    // put the actual object inside the cache this will overide any older object inside it
                    for (T objToAdd : objectsToAdd) {
                        if (objToAdd != null) {
                            cache.put(objToAdd.getObjectId(), objToAdd);
                        }
                    }
                } catch (Exception e) {
                    // the execution failed due to some exception, thus we don't know for sure what is in the db,
                    // forget the object count
                    this.totalObjectsInWrappedDao = null;
                }

            } else {
                this.cache.removeAll(idsToAdd);
                this.totalObjectsInWrappedDao = null;

            }
            return res;
        }
    }

    @Override
    public Future<QueryResult<DBResponse>> addObject(T objectToAdd) throws TSODBException {
        synchronized (lock) {
            // The wrapped dao is called even for a null object. In that case the cache and count
            // stay as they were.
            Future<QueryResult<DBResponse>> res = this.wrappedDao.addObject(objectToAdd);
            if (objectToAdd != null) {
                if (res != null && res.isDone()) {
                    // get raises an Execution exception if the add failed
                    try {
                        res.get();
                        // In case of success the object was performed successfully on db
                        cache.put(objectToAdd.getObjectId(), objectToAdd);
                        if (totalObjectsInWrappedDao != null) {
                            totalObjectsInWrappedDao = totalObjectsInWrappedDao + 1;
                        }

                    } catch (Exception e) {
                        // the execution failed due to some exception, thus we don't know for sure
                        // what is in the db, forget the object count
                        totalObjectsInWrappedDao = null;
                    }
                } else {
                    // remove the single object from the cache
                    cache.remove(objectToAdd.getObjectId());
                    // remove the count as well
                    totalObjectsInWrappedDao = null;
                }
            }
            return res;
        }
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObject(T objectToDelete) throws TSODBException {
        synchronized (lock) {
            Future<QueryResult<DBResponse>> res = this.wrappedDao.deleteObject(objectToDelete);
            if (objectToDelete != null) {
                // remove from the cache
                cache.remove(objectToDelete.getObjectId());
                // A single delete can leave the count wrong in either direction, so it is
                // forgotten rather than decremented.
                totalObjectsInWrappedDao = null;
            }
            return res;
        }
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObjects(List<T> objectToDelete) throws TSODBException {
        Set<String> idsToDelete = new HashSet<>(objectToDelete.size());
        // get all the ids
        for (T obj : objectToDelete) {
            if (obj != null) {
                idsToDelete.add(obj.getObjectId());
            }
        }
        synchronized (lock) {
            // remove the objects from the cache
            this.cache.removeAll(idsToDelete);
            this.totalObjectsInWrappedDao = null;
            return wrappedDao.deleteObjects(objectToDelete);
        }
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
        synchronized (lock) {
            // The cache is cleared before the wrapped delete is issued, so no cached object
            // survives it.
            resetCache();
            return this.wrappedDao.deleteAllObjectsByUserId(userId);
        }
    }

    /**
     * resets the underline cache, thus removing all items from the cache.
     */
    @SuppressWarnings("unchecked")
    protected void resetCache() {
        synchronized (lock) {
            if (maxSize == Integer.MAX_VALUE) {
                this.cache = new SimpleCache<>();
            } else {
                this.cache = new LRUCache<>(timeUtil, maxSize);
            }
            this.totalObjectsInWrappedDao = null;
        }
    }

    @Override
    public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objectToInsert)
        throws TSODBException {
        synchronized (lock) {
            // the affected objects are unknown, so recreate the cache
            resetCache();
            return wrappedDao.multiTransaction(objectToInsert);
        }
    }

    @Override
    public List<T> getObjectsByIds(String userId, List<String> placeIds) throws TSODBException {
        List<T> result = null;

        synchronized (lock) {
            // Null ids give a null result. An empty list gives an empty list without calling the
            // wrapped dao.
            if (placeIds != null) {
                result = new ArrayList<>(placeIds.size());
                boolean failure = false;
                for (String id : placeIds) {
                    T obj = cache.get(id);
                    if (obj == null) {
                        // indicate that failure (cache miss) occurred for at least 1 item
                        failure = true;
                        // On the first miss the partial hits are dropped and the whole id list is
                        // fetched, so order and content come from the wrapped dao alone.
                        break;
                    }
                    // found the object, put it into the result list at the correct location
                    result.add(obj);

                }
                /*
                 * launch the wrapped call if a cache miss occurred, the call needs to use the original list of ids, and
                 * the result is added to the cache
                 */
                if (failure) {
                    result = wrappedDao.getObjectsByIds(userId, placeIds);
                    if (result != null) {
                        for (T newObj : result) {
                            cache.put(newObj.getObjectId(), newObj);
                        }
                    }
                }
            }
            return result;
        }
    }

    @Override
    public List<T> getAllAfterTimeStamp(String userId, long timestamp) throws TSODBException {
        // not cached, passed straight to the wrapped dao
        return wrappedDao.getAllAfterTimeStamp(userId, timestamp);
    }

    @Override
    public DataBaseControl getDBControl() {
        return wrappedDao.getDBControl();
    }


    @Override
    public Class<T> getDeserializeClass() {
        return wrappedDao.getDeserializeClass();
    }


}
