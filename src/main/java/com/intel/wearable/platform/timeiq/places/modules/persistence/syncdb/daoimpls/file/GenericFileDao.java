package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file;

import com.intel.wearable.platform.timeiq.common.db.DBRepositoryFileImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Every operation reads or writes the single shared DBRepositoryFileImpl instance for
 * m_deserializeClass. The userId arguments are accepted for the interface but never narrow a
 * result.
 */
public class GenericFileDao <T extends ITSOBaseDBObject> implements IGenericDaoImpl<T> {

    private DBRepositoryFileImpl m_dbRepositoryFile = DBRepositoryFileImpl.getInstance();
    private DataBaseControl m_DBControl = DataBaseControl.NA;
    private Class<T> m_deserializeClass;

    public GenericFileDao(IDBSourceDefinition dbSourceDefinition, Class<T> deserializeClass){
        m_deserializeClass = deserializeClass;
        // The DB control is resolved once, for the deserialize class, and is not refreshed later.
        m_DBControl = dbSourceDefinition.getDbControl(m_deserializeClass);
        m_dbRepositoryFile = DBRepositoryFileImpl.getInstance();
    }

    /**
     * get All objects by user id
     * @param userId the user id
     * @return List of objects
     * @throws TSODBException
     */
    @Override
    public List<T> getAllObjectsByUserId (String userId) throws TSODBException {
        // Returns every stored object of the class, whatever userId is given.
        return m_dbRepositoryFile.getAll(m_deserializeClass);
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
        T retVal = null;
        // Linear scan over all rows, where the first object with an equal id wins. A null objectId
        // matches nothing, so null is returned.
        List<T> allObjects = m_dbRepositoryFile.getAll(m_deserializeClass);
        for (T object : allObjects) {
            if (object.getObjectId().equals(objectId)){
                retVal = object;
                break;
            }
        }
        return retVal;
    }

    /**
     * update an existing object.
     *
     * @param tsoObject the so object
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> updateObject (T tsoObject) throws TSODBException {
        RetCode retCodeFromDB = m_dbRepositoryFile.updateTableRow(tsoObject,m_deserializeClass);
        return createFutureFromRetCode(retCodeFromDB);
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
     * persists the objects
     *
     * @param objects the list of objects
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> addObjects (List<T> objects) throws TSODBException {
        RetCode retCodeFromDB = m_dbRepositoryFile.persistAll(objects,m_deserializeClass);
        return createFutureFromRetCode(retCodeFromDB);
    }

    /**
     * appends an object
     *
     * @param object the  object
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> addObject (T object) throws TSODBException {
        RetCode retCodeFromDB = m_dbRepositoryFile.appendSingleRowData(object, m_deserializeClass);
        return createFutureFromRetCode(retCodeFromDB);
    }

    /**
     * Permanently delete object.
     *
     * @param tsoObject the so object
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteObject (T tsoObject) throws TSODBException {
        RetCode retCodeFromDB = m_dbRepositoryFile.deleteTableRow(tsoObject, m_deserializeClass);
        return createFutureFromRetCode(retCodeFromDB);
    }

    /**
     * Permanently delete objects
     *
     * @param objects the tso objects list
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteObjects (List<T> objects) throws TSODBException {
        RetCode retCodeFromDB = m_dbRepositoryFile.deleteAll(objects, m_deserializeClass);
        return createFutureFromRetCode(retCodeFromDB);
    }

    /**
     * delete all objects by request.
     *
     * @param userId the User Id
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId (String userId) throws TSODBException {
        List<T> objects = m_dbRepositoryFile.getAll(m_deserializeClass);
        // Reads all rows of the class and deletes them together, so rows of every user in this
        // class are removed.
        RetCode retCodeFromDB = m_dbRepositoryFile.deleteAll(objects, m_deserializeClass);
        return createFutureFromRetCode(retCodeFromDB);
    }

    /**
     * do multiple transactions in one shot, stopping at the first one that does not succeed.
     *
     * @param objects multiple list of objects and operations
     * @return the retCode
     * @throws TSODBException
     */
    @Override
    public Future<QueryResult<DBResponse>> multiTransaction (List<DBObjectWithOperation<T>> objects) throws TSODBException {
        // Starts as FAILED, so a null or empty list reports FAILED although nothing was attempted.
        RetCode retCodeFromDB = RetCode.FAILED;
        if (objects != null){
            for (DBObjectWithOperation<T> objectCompound : objects) {
                DBOperation dbOperation = objectCompound.getOperation();
                ITSOBaseDBObject object = objectCompound.getObject();
                switch(dbOperation){
                    case CREATE:
                        // Each step passes the object's runtime class to the repository, not
                        // m_deserializeClass as the single-object methods do. The cast to T is
                        // unchecked.
                        retCodeFromDB = m_dbRepositoryFile.appendSingleRowData((T)object,(Class<T>) object.getClass());
                        break;
                    case UPDATE:
                        retCodeFromDB = m_dbRepositoryFile.updateTableRow((T)object,(Class<T>) object.getClass());
                        break;
                    case DELETE:
                        retCodeFromDB = m_dbRepositoryFile.deleteTableRow((T)object,(Class<T>) object.getClass());
                        break;
                }
                // Steps already applied are not undone when a later one fails. The returned code
                // is that of the failing step.
                if (retCodeFromDB != RetCode.SUCCESS){
                    break;
                }
            }
        }
        return createFutureFromRetCode(retCodeFromDB);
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
        List<T> allObjects = m_dbRepositoryFile.getAll(m_deserializeClass);
        List<T> filteredObjects = new ArrayList<>();
        for (T object : allObjects){
            if (object instanceof ITSOSyncDbObject) {
                long modificationTimeStamp = ((ITSOSyncDbObject) object).getModificationTimeStamp();
                // The bound is inclusive: with timeStamp 1000, an object stamped 1000 is returned
                // and one stamped 999 is not. Objects that are not ITSOSyncDbObject are never
                // returned.
                if (modificationTimeStamp >= timeStamp) {
                    filteredObjects.add(object);
                }
            }
        }
        return filteredObjects;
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
        List<T> allObjects = m_dbRepositoryFile.getAll(m_deserializeClass);
        List<T> filteredObjects = new ArrayList<>();
        for (T object : allObjects){
            // The result follows storage order, not the order of objectIds, and repeated ids do
            // not repeat objects. objectIds must be non-null.
            if (objectIds.contains(object.getObjectId())) {
                filteredObjects.add(object);
            }
        }
        return filteredObjects;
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
     * create a fake completed future
     * @param retCodeFromDB the retcode
     * @return the Future
     */
    private Future<QueryResult<DBResponse>> createFutureFromRetCode (RetCode retCodeFromDB){
        // The repository call has already finished when this runs, so the future only carries the
        // known RetCode and nothing runs asynchronously.
        QueryResult<DBResponse> queryResult = new QueryResult<>(new DBResponse(retCodeFromDB));
        return new NonBlockFuture<>(queryResult);
    }
}
