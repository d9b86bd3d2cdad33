package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * <code>IGenericDaoImpl</code> class representing a set of predefined methods to be
 * implemented by any database providers.
 *
 * @param <T> the class type of all the entities to be handled by this Dao
 *            implementation
 */
public interface IGenericDaoImpl<T extends ITSOBaseDBObject> {

    /**
     * @param userId
     * @return get all objects
     */
    List<T> getAllObjectsByUserId(String userId) throws TSODBException;

    /**
     * remove all objects
     *
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException;

    /**
     * @param ids
     * @return list of objects stored in DB for given ids
     * @throws TSODBException
     */
    List<T> getObjectsByIds(String userId, List<String> ids) throws TSODBException;

    /**
     * @param id
     * @return get stored object by id
     */
    T getObjectById(String userId, String id) throws TSODBException;

    /**
     * update stored object
     *
     * @param object the new object
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> updateObject(T object) throws TSODBException;

    /**
     * insert new object to the db
     *
     * @param object the instance to store
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> addObject(T object) throws TSODBException;

    /**
     * insert/update new object to the db
     *
     * @param object the instance to upsert
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> upsertObject(T object) throws TSODBException;

    /**
     * insert new objects to the db
     *
     * @param objects list of new objects to insert
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> addObjects(List<T> objects) throws TSODBException;

    /**
     * remove object from db
     *
     * @param object object to remove
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> deleteObject(T object) throws TSODBException;

    /**
     * remove objects from db
     *
     * @param objects list of objects to delete
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> deleteObjects(List<T> objects) throws TSODBException;


    /**
     * perform multi db operations (TRANSACTION! either all run successfully or none is executed).
     *
     * @param objectWithOperationList list of objects with the operation to perform on each
     * @return a Future that contains the operation results
     */
    Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objectWithOperationList) throws TSODBException;


    /**
     * Reports whether this dao's storage acts as MASTER, SLAVE or NA. The write methods here
     * return Futures that may still be running when they return, so callers that need the outcome
     * must wait on them.
     */
    DataBaseControl getDBControl();

    /**
     * @return the class type of all the entities to be handled by this Dao instance
     */
    Class<T> getDeserializeClass();

    /**
     * Fetch all records that has change since the target timestamp and not older than remote or local last sync timestamp - depends on sync direction.
     * Make a remote or local read from master depends on what is the current state of the local db
     *
     * @param userId    id of user
     * @param timestamp timestamp of latest object
     * @return list of objects
     */
    List<T> getAllAfterTimeStamp(String userId, long timestamp) throws TSODBException;
}
