package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Objects are held in memory only and keyed by object id, so an id maps to at most one object and
 * the data goes with the instance. userId arguments never filter anything.
 */
public class GenericMemoryDao<T extends ITSOBaseDBObject> implements IGenericDaoImpl<T> {

    /**
     * A Hashtable rejects null keys and values with a NullPointerException, so an object with a
     * null id cannot be stored.
     */
    private Map<String, T> m_dbInMem ;
    private DataBaseControl m_DBControl = DataBaseControl.NA;
    /**
     * Guards every check-then-act sequence below, so a containsKey test and the put or remove that
     * depends on it are not interleaved with another thread's write.
     */
    private Object  m_lock = new Object();
    private Class<T> m_deserializeClass;

    public GenericMemoryDao(DataBaseControl dbControl, Class<T> deserializeClass){
       m_DBControl = dbControl;
       m_dbInMem = new Hashtable<>();
        m_deserializeClass = deserializeClass;
    }

    public GenericMemoryDao(IDBSourceDefinition dbSourceDefinition, Class<T> deserializeClass){
        m_DBControl = dbSourceDefinition.getDbControl(deserializeClass);
        m_dbInMem = new Hashtable<>();
        m_deserializeClass = deserializeClass;
    }

    /**
     * get All objects by user id
     * @param userId the user id
     * @return List of objects
     * @throws TSODBException
     */
    @Override
    public List<T> getAllObjectsByUserId (String userId) throws TSODBException {
        // Returns a copy, so callers can iterate or change the list without touching the map. The
        // copy is taken outside m_lock and relies on the Hashtable's own synchronization.
        return new ArrayList<>(m_dbInMem.values());
    }

    /**
     * Get filtered objects by user id and object id
     *
     * @param userId   the user id
     * @param objectId the objectId
     * @return the object
     * @throws TSODBException
     */
    @Override
    public T getObjectById (String userId, String objectId) throws TSODBException {
        T obj = null;
        // A null id is answered with null before it reaches the Hashtable, which would throw on a
        // null key.
        if (objectId != null){
            synchronized (m_lock) {
                if (m_dbInMem.containsKey(objectId)) {
                    obj = m_dbInMem.get(objectId);
                }
            }
        }
        return obj;
    }

    /**
     * replace an existing object.
     *
     * @param tsoObject the so object
     * @return the retCode success/failed/not found
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> updateObject (T tsoObject) throws TSODBException {
        RetCode retCode= RetCode.FAILED;
        if (tsoObject != null){
            String key = tsoObject.getObjectId();
            synchronized (m_lock) {
                // Only an existing id can be replaced. A new id gives NO_SUCH_ELEMENT and nothing
                // is inserted, and a null object gives FAILED.
                if (m_dbInMem.containsKey(key)) {
                    m_dbInMem.put(key, tsoObject);
                    retCode = RetCode.SUCCESS;
                } else {
                    retCode = RetCode.NO_SUCH_ELEMENT;
                }
            }
        }
        QueryResult<DBResponse> retVal = new QueryResult<>(new DBResponse(retCode));
        return new NonBlockFuture<>(retVal);
    }

    /**
     * not supported.
     *
     * @param tsoObject the so object
     * @return always null
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> upsertObject (T tsoObject) throws TSODBException {
        return null;
    }

    /**
     * adds the objects, only if none of them exists yet
     *
     * @param objects the list of objects
     * @return the retCode success/failed/alreadyExists
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> addObjects (List<T> objects) throws TSODBException {
        RetCode retCode = RetCode.FAILED;
        if (objects != null){
            synchronized (m_lock) {
                // Validation and putAll run under one lock hold, so the batch is all-or-nothing.
                // One duplicate id, inside the list or already stored, rejects the whole batch
                // with ALREADY_EXISTS. An empty list succeeds and adds nothing.
                Map<String, T> objectsTogAdd = validateAndGetMapOnAdd(objects);
               if (objectsTogAdd != null){
                   m_dbInMem.putAll(objectsTogAdd);
                   retCode = RetCode.SUCCESS;
               } else{
                   retCode = RetCode.ALREADY_EXISTS;
               }
            }
        }

        QueryResult<DBResponse> retVal = new QueryResult<>(new DBResponse(retCode));
        return new NonBlockFuture<>(retVal);
    }

    /**
     * adds the object; an existing ManualPlace is replaced
     *
     * @param object the  object
     * @return the retCode success/failed/alreadyExists
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> addObject (T object) throws TSODBException {
        RetCode retCode = RetCode.FAILED;
        if (object != null){
            synchronized(m_lock) {
                if (m_dbInMem.containsKey(object.getObjectId())) {
                    // This is an exact class match: only ManualPlace itself may overwrite an
                    // existing entry. Any other class, including a subclass of ManualPlace, gets
                    // ALREADY_EXISTS.
                    if (object.getClass().equals(ManualPlace.class)){
                        m_dbInMem.put(object.getObjectId(), object);
                        retCode = RetCode.SUCCESS;
                    } else{
                        retCode = RetCode.ALREADY_EXISTS;
                    }
                } else {
                    m_dbInMem.put(object.getObjectId(), object);
                    retCode = RetCode.SUCCESS;
                }
            }
        }
        QueryResult<DBResponse> retVal = new QueryResult<>(new DBResponse(retCode));
        return new NonBlockFuture<>(retVal);
    }

    /**
     * Permanently delete object.
     *
     * @param tsoObject the so object
     * @return the retCode success/failed/not found
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteObject (T tsoObject) throws TSODBException {
        RetCode retCode = RetCode.FAILED;
        if (tsoObject != null){
            synchronized(m_lock) {
                String key = tsoObject.getObjectId();
                if (m_dbInMem.containsKey(key)) {
                    m_dbInMem.remove(key);
                    retCode = RetCode.SUCCESS;
                } else {
                    retCode = RetCode.NO_SUCH_ELEMENT;
                }
            }
        }
        QueryResult<DBResponse> retVal = new QueryResult<>(new DBResponse(retCode));
        return new NonBlockFuture<>(retVal);
    }

    /**
     * Permanently delete objects
     *
     * @param objects the tso objects list
     * @return the retCode success/failed/not found
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteObjects (List<T> objects) throws TSODBException {
        RetCode retCode = RetCode.FAILED;
        if (objects != null){
            synchronized(m_lock) {
                // All ids must exist before anything is removed, so one missing id leaves the map
                // untouched. A repeated id passes the check and its second removal does nothing.
                // An empty list returns SUCCESS.
                if (validateExist(objects)) {
                    for (T item : objects){
                        m_dbInMem.remove(item.getObjectId());
                    }
                    retCode = RetCode.SUCCESS;
                }else {
                    retCode = RetCode.NO_SUCH_ELEMENT;
                }
            }

        }
        QueryResult<DBResponse> retVal = new QueryResult<>(new DBResponse(retCode));
        return new NonBlockFuture<>(retVal);
    }

    /**
     * delete all objects by request.
     *
     * @param userId the User Id
     * @return the retCode success
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId (String userId) throws TSODBException {
        synchronized(m_lock) {
            // Clears the whole map regardless of userId.
            m_dbInMem.clear();
            QueryResult<DBResponse> retVal = new QueryResult<>(new DBResponse(RetCode.SUCCESS));
            return new NonBlockFuture<>(retVal);
        }
    }

    /**
     * do multiple transactions in one shot, stopping at the first one that does not succeed.
     *
     * @param objects multiple list of objects and operations
     * @return the retCode success/failed/not found
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> multiTransaction (List<DBObjectWithOperation<T>> objects) throws TSODBException {
        // A null or empty list reports FAILED.
        RetCode retCode = RetCode.FAILED;
        if (objects != null) {
            // Each step takes and releases m_lock on its own, so other threads can act between
            // steps. Earlier steps are never rolled back.
            Future<QueryResult<DBResponse>> cur = null;
            for (DBObjectWithOperation<T> objectCompound : objects) {
                DBOperation dbOperation = objectCompound.getOperation();
                ITSOBaseDBObject object = objectCompound.getObject();
                switch (dbOperation) {
                    case CREATE:
                        cur = addObject((T)object);
                        break;
                    case UPDATE:
                        cur = updateObject((T)object);
                        break;
                    case DELETE:
                        cur = deleteObject((T)object);
                        break;
                }
                if (cur != null) {
                    try {
                        QueryResult<DBResponse> queryResult = cur.get(15L, TimeUnit.SECONDS);
                        // Each step's code replaces the previous one. The first non-SUCCESS code
                        // ends the loop and is returned.
                        retCode = queryResult.getResult().getRetCode();

                        if (retCode != RetCode.SUCCESS) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // After a caught exception, retCode keeps its previous value and the loop
                        // goes on to the next step.
                        TSOLogger.get().e(getClass().getName(), "memory multiTransaction Failed On Operation" , e);
                    } catch (ExecutionException e) {
                        TSOLogger.get().e(getClass().getName(), "memory multiTransaction Failed On Operation" , e);
                    } catch (TimeoutException e) {
                        TSOLogger.get().e(getClass().getName(), "memory multiTransaction Failed On Operation" , e);
                    }
                }
            }
        }
        QueryResult<DBResponse> retQueryResult = new QueryResult<>(new DBResponse(retCode));
        return new NonBlockFuture<>(retQueryResult);
    }

    /**
     * get all objects modified at or after the given time stamp
     * @param userId the user id
     * @param timeStamp  timeStamp to get Object after
     * @return List of objects
     * @throws TSODBException
     */
    @Override
    public List<T> getAllAfterTimeStamp (String userId, long timeStamp) throws TSODBException {
        List<T> retList = new ArrayList<>();
        List<T> allObjectsByUserId = getAllObjectsByUserId(userId);
        for (T object : allObjectsByUserId){
            if (object instanceof ITSOSyncDbObject){
                long modificationTimeStamp = ((ITSOSyncDbObject) object).getModificationTimeStamp();
                // The bound is inclusive, so timeStamp 1000 matches an object stamped 1000.
                // Objects that are not ITSOSyncDbObject never match.
                if (modificationTimeStamp >= timeStamp){
                    retList.add(object);
                }
            }
        }
        return retList;
    }

    /**
     * get the objects whose ids are in the given list
     * @param userId the user id
     * @param objectIds the object ids
     * @return the objects
     * @throws TSODBException
     */
    @Override
    public List<T> getObjectsByIds (String userId, List<String> objectIds) throws TSODBException {
        List<T> retObjects = new ArrayList<>();
        if (objectIds != null) {
            synchronized (m_lock) {
                // The result follows the order of objectIds. Unknown ids are skipped, and a
                // repeated id adds the same object again. A null list yields an empty list.
                for (String id : objectIds) {
                    if (m_dbInMem.containsKey(id)){
                        retObjects.add(m_dbInMem.get(id));
                    }
                }
            }
        }
        return retObjects;
    }

    /**
     * get the class controller
     *
     * @return the dbControl
     */
    @Override
    public DataBaseControl getDBControl(){
        return m_DBControl;
    }

    /**
     * get the class's class.
     * @return class type
     */
    @Override
    public Class<T> getDeserializeClass (){return m_deserializeClass;}

    /**
     * the method creates a hash map of tsoobjects with their id.
     * In case there is an object with the same id (in the list we got) or with the same id in the database the method returns null.
     * @param objectsTogAdd the list of object we got to add.
     * @return hash map, key is id of object, value is object or null in case there is a conflict: value of objectsTogAdd or in the object we have in the memory
     */
    private Map<String, T> validateAndGetMapOnAdd (List<T> objectsTogAdd){
        Map<String, T> retMap = new HashMap<>();
        for (T item : objectsTogAdd){
            // Checking retMap catches duplicates within the batch, and checking m_dbInMem catches
            // ids already stored. Either case returns null at the first conflict. Callers hold
            // m_lock.
            if (retMap.containsKey(item.getObjectId()) || m_dbInMem.containsKey(item.getObjectId())){
                retMap = null;
                break;
            } else{
                retMap.put(item.getObjectId(), item);
            }
        }
        return retMap;
    }

    /***
     * validates that all tsoobject already exist.
     * @param objectsTogDelete object list
     * @return true in case ALL of the object in the list already exist. false otherwise.
     */
    private boolean validateExist (List<T> objectsTogDelete){
        // Returns true for an empty list. It reads m_dbInMem without locking, so callers hold
        // m_lock.
        boolean retVal = true;
        for (T item : objectsTogDelete){
            if (!m_dbInMem.containsKey(item.getObjectId())){
                retVal = false;
                break;
            }
        }
        return retVal;
    }
}
