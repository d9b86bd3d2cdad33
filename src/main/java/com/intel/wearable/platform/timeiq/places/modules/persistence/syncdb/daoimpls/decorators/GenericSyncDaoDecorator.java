package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators;

import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncPlatformHandler;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** *****************************************************
 * Description :
 * check validity of input data before using the decorated object (there should be check on all the input parameters validity)
 * check if operation is done on master db and call handle execution from the synschronization platform - each decorator will have a specific handler
 * according to the daoType
 *
 */
public class GenericSyncDaoDecorator<T extends ITSOSyncDbObject> implements IDaoDecorator<T>,IGenericDaoImpl<T>,ISyncEventListener, ISyncMethods<T> {

    /**
     * The wrapped dao does the actual storage. Its DataBaseControl role (MASTER or SLAVE) decides
     * whether writes are pushed to the remote side, and which remote read is allowed.
     */
    protected IGenericDaoImpl<T> m_daoImpl;
    protected ISyncPlatformHandler<T> m_syncHandler; //the handler specific for each daoType

    /**
     * These stay -1 and RETCODE_NA until the first full sync or sync event. After that, every
     * attempt sets the time, whether it succeeded or not.
     */
    private long m_lastSyncTimeStamp = -1;
    private RetCode m_lastSyncStatus = RetCode.RETCODE_NA;

    public long getLastSyncTimeStamp() {
        return m_lastSyncTimeStamp;
    }

    public RetCode getLastSyncStatus() {
        return m_lastSyncStatus;
    }

    /*****************************************************
     *                  Constructors
     ***************************************************/

    /**
     * constructor
     *
     * @param dao
     * @param syncHandler
     */
    public GenericSyncDaoDecorator(IGenericDaoImpl<T> dao, ISyncPlatformHandler<T> syncHandler) {
        this.m_daoImpl = dao;
        this.m_syncHandler = syncHandler;
    }

    /*****************************************************
     *                  public API
     ***************************************************/

    /**
     * add object (with sync handling - call the m_syncHandler handleExecution for a Master DB operation)
     * return null if object is null or invalid (no id or no userId)
     */
    @Override
    public Future<QueryResult<DBResponse>> addObject(T object) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (isObjectValid(object)) {
            // The modification time is stamped before delegating, so the stored copy and the copy
            // handed to the sync handler carry the same value.
            updateTimeStamp(object);
            List<T> list = createObjList(object);
            result = m_daoImpl.addObject(object);
            syncOperationWithMaster(result, list, DBOperation.CREATE);
        }
        return result;
    }

    /**
     * add a collection of objects (with sync handling - call the m_syncHandler handleExecution for a Master DB operation)
     * return null if list is null or invalid
     */
    @Override
    public Future<QueryResult<DBResponse>> addObjects(List<T> list) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (areObjectsValid(list)) {
            updateTimeStamps(list);
            result = m_daoImpl.addObjects(list);
            syncOperationWithMaster(result, list, DBOperation.CREATE);
        }
        return result;
    }

    /**
     * delete all objects with a specific userId (with sync handling - call the m_syncHandler handleExecution for a Master DB operation)
     * return null if userId is null
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (userId != null) {
            result = m_daoImpl.deleteAllObjectsByUserId(userId);
            // A delete-all is synced with an empty object list, so the handler gets only the
            // operation type, not the removed objects.
            syncOperationWithMaster(result, new ArrayList<T>(), DBOperation.DELETE_ALL);
        }
        return result;
    }

    /**
     * delete a specific object, identified by its Id (with sync handling - call the m_syncHandler handleExecution for a Master DB operation)
     * return null if object is null or invalid
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteObject(T object) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (isObjectValid(object)) {
            updateTimeStamp(object);
            List<T> list = createObjList(object);
            result = m_daoImpl.deleteObject(object);
            syncOperationWithMaster(result, list, DBOperation.DELETE);
        }
        return result;
    }

    /**
     * delete a collection of objects (with sync handling - call the m_syncHandler handleExecution for a Master DB operation)
     * return null if list is null or invalid
     */
    @Override
    public Future<QueryResult<DBResponse>> deleteObjects(List<T> list) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (areObjectsValid(list)) {
            updateTimeStamps(list);
            result = m_daoImpl.deleteObjects(list);
            syncOperationWithMaster(result, list, DBOperation.DELETE);
        }
        return result;
    }

    /**
     * update an object
     * return null if object is null or invalid (no id or no userId)
     */
    @Override
    public Future<QueryResult<DBResponse>> updateObject(T object) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (isObjectValid(object)) {
            updateTimeStamp(object);
            List<T> list = createObjList(object);
            result = m_daoImpl.updateObject(object);
            syncOperationWithMaster(result, list, DBOperation.UPDATE);
        }
        return result;
    }

    /**
     * upsert an object (synced with the master as an update)
     * return null if object is null or invalid (no id or no userId)
     */
    @Override
    public Future<QueryResult<DBResponse>> upsertObject(T object) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        if (isObjectValid(object)) {
            updateTimeStamp(object);
            List<T> list = createObjList(object);
            result = m_daoImpl.upsertObject(object);
            // Upserts are synced as UPDATE, so the remote side never sees a separate upsert
            // operation.
            syncOperationWithMaster(result, list, DBOperation.UPDATE);
        }
        return result;
    }

    @Override
    public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objectsList) throws TSODBException {

        Future<QueryResult<DBResponse>> result = null;
        if(objectsList == null || objectsList.isEmpty()){
            return result;
        }
        // Grouping also validates and stamps every object. If any object is invalid the result is
        // empty and nothing is written locally. Unlike addObjects, duplicate object ids are not
        // rejected here.
        List<SDKObjectPair<DBOperation, List<T>>> groupedObjects = handleMultiTransactionObjects(objectsList);
        if(groupedObjects == null || groupedObjects.isEmpty()){
            return result;
        }
        result = m_daoImpl.multiTransaction(objectsList);
        // Waits up to 5 seconds for the whole transaction. A failure or timeout skips syncing
        // every group, even though the local write may still finish later.
        if(isOperationSuccess(result)){
            //sync with master according to grouped list
            for(SDKObjectPair<DBOperation, List<T>> objectOpPair : groupedObjects) {

                DBOperation operation = objectOpPair.getFirst();
                // Groups keyed by any other operation, including a null one, are written locally
                // but never pushed to the remote side.
                if(operation != DBOperation.CREATE && operation != DBOperation.UPDATE && operation != DBOperation.DELETE){ //only create, update and delete groups are synced
                    continue;
                }
                // Groups are handed to the handler one by one in list order, so a create followed
                // by a delete of the same object arrives in that order.
                syncOperationWithMaster(result, objectOpPair.getSecond(), operation);
            }
        }

        return result;
    }


    /**
     * Returns false when the future fails, is interrupted, times out after 5 seconds or yields no
     * response. Only RetCode.SUCCESS counts as success.
     */
    private boolean isOperationSuccess(Future<QueryResult<DBResponse>> result) {
        DBResponse dbResponse = null;
        QueryResult<DBResponse> queryResult = null;
        try {
            queryResult = result.get(5, TimeUnit.SECONDS); // blocking
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }catch (TimeoutException e) {
            e.printStackTrace();
        }

        if(queryResult != null){
            dbResponse = queryResult.getResult();
        }
        if(dbResponse == null){
            return false;
        }
        RetCode multiTransactionOperationRetCode =  dbResponse.getRetCode();
        return multiTransactionOperationRetCode == RetCode.SUCCESS;
    }


    /**
     * Builds an already-completed future carrying RetCode.FAILED, so callers can get() it without
     * blocking. The message is set only when non-null.
     */
    protected Future<QueryResult<DBResponse>> createFailedRetVal(String errorMSg) {
        DBResponse dbResponse = new DBResponse(RetCode.FAILED);
        if(errorMSg != null){
            dbResponse.setMessage(errorMSg);
        }
        QueryResult<DBResponse> queryResult = new QueryResult<>(dbResponse);
        return new NonBlockFuture<>(queryResult);
    }


    /**
     * Splits the list into runs of consecutive objects with the same operation, keeping order. For
     * example, CREATE a, CREATE b, UPDATE c, CREATE d gives (CREATE,[a,b]), (UPDATE,[c]),
     * (CREATE,[d]). The two CREATE runs are not merged.
     */
    private List<SDKObjectPair<DBOperation, List<T>>> handleMultiTransactionObjects(List<DBObjectWithOperation<T>> objectsList) throws TSODBException {
        List<SDKObjectPair<DBOperation, List<T>>>  groupedObjectsList = new ArrayList<>();
        DBOperation currentOp = null;
        List<T> currentGroup = new ArrayList<>();
        for(DBObjectWithOperation<T> objectWithOp : objectsList){
            T objectToSync = objectWithOp.getObject();

            if (!isObjectValid(objectToSync)) {
                // Objects before the invalid one have already had their timestamps changed.
                // Clearing the groups only stops the write and the sync.
                groupedObjectsList.clear();
                currentGroup.clear();
                break; //fail all if validation failure is triggered
            }
            updateTimeStamp(objectToSync);
            DBOperation objectOperation = objectWithOp.getOperation();
            // currentOp starts as null, so a leading object with a null operation joins a group
            // keyed by null rather than starting a new one.
            if(objectOperation != currentOp){ //switch operation therefore key and value
                if(!currentGroup.isEmpty()){
                    groupedObjectsList.add(new SDKObjectPair<>(currentOp, currentGroup));
                    currentGroup = new ArrayList<>();
                }
                currentOp = objectWithOp.getOperation();  //switch operation therefore key and value
            }
            currentGroup.add(objectToSync);
        }
        if(!currentGroup.isEmpty()){
            //add remained objects
            groupedObjectsList.add(new SDKObjectPair<>(currentOp, currentGroup));
        }
        return groupedObjectsList;
    }


    @Override
    public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
        return m_daoImpl.getAllObjectsByUserId(userId);
    }

    @Override
    public DataBaseControl getDBControl() {
        return m_daoImpl.getDBControl();
    }

    @Override
    public T getObjectById(String userId, String objectId) throws TSODBException {
        return m_daoImpl.getObjectById(userId, objectId);
    }

    @Override
    public List<T> getObjectsByIds(String userId, List<String> objectIdList) throws TSODBException {
        return m_daoImpl.getObjectsByIds(userId,objectIdList);
    }

    @Override
    public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
        return m_daoImpl.getAllAfterTimeStamp(userId,timeStamp);
    }

    /**
     * @return the remote master's objects, or null if this dao is not a slave
     */
    @Override
    public List<T> getAllAfterTimeStampFromRemoteMaster(String userId, long timeStamp) throws TSODBException {
        // The same handler call serves both remote reads. The local role alone decides which of
        // the two methods may use it; the other one returns null.
        List<T> retValue = null;
        if (m_daoImpl.getDBControl() == DataBaseControl.SLAVE) {
            //as slave - read from master
           retValue= m_syncHandler.handleRemoteReadExecution(userId, timeStamp);
        }
        return retValue;
    }

    @Override
    public List<T> getAllAfterTimeStampFromRemoteSlave(String userId, long timeStamp) throws TSODBException {
        List<T> retValue = null;
        if (m_daoImpl.getDBControl() == DataBaseControl.MASTER) {
            //as master - read from slave
            retValue= m_syncHandler.handleRemoteReadExecution(userId, timeStamp);
        }
        return retValue;
    }

    /**
     * @return future that represents the effect of the full db sync.
     */
    @Override
    public Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId, long timeStamp) throws TSODBException {
        Future<QueryResult<DBResponse>> result = null;
        // Only a slave may be overwritten from the master. A master dao gets an exception here
        // instead of a null result.
        if (!(m_daoImpl.getDBControl() == DataBaseControl.SLAVE)) {
            throw new TSODBException("illegal use of method GenericSyncDaoDecorator.syncRemoteMasterWithSlave(), can only be used on Slave Dao's");
        }
        List<T> dataFromRemoteMaster = getAllAfterTimeStampFromRemoteMaster(userId, timeStamp);
        // A null fetch leaves the local data, status and sync time untouched and returns null.
        if (dataFromRemoteMaster != null) { //if null fetch data failed !!

            Future<QueryResult<DBResponse>> deleteDBStatus = null;
            try {
                // clean local slave up
                deleteDBStatus = m_daoImpl.deleteAllObjectsByUserId(userId);
                DBResponse deleteDBResultObj = deleteDBStatus.get(10, TimeUnit.SECONDS).getResult();
                if (deleteDBResultObj == null || deleteDBResultObj.getRetCode() != RetCode.SUCCESS) {
                    m_lastSyncStatus = RetCode.FAILED;
                    // On a failed delete the caller gets the delete future, not an add result, and
                    // no add is attempted.
                    return deleteDBStatus;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                m_lastSyncStatus = RetCode.ERROR;
                return deleteDBStatus;
            } catch (Exception e) {
                m_lastSyncStatus = RetCode.ERROR;
                throw e;
            } finally {
                // The sync time is recorded on every path, including failures and rethrown
                // exceptions.
                m_lastSyncTimeStamp = System.currentTimeMillis();
            }

            //replace local copy with the data from the remote master
            try {
                //replicate Vanilla data in local slave
                result = m_daoImpl.addObjects(dataFromRemoteMaster); //sync Objects

                if (result != null) {
                    // Waits up to 15 seconds. A timeout sets the status to ERROR but still returns
                    // the add future.
                    DBResponse addObjectsResultObj = result.get(15, TimeUnit.SECONDS).getResult();
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    if (addObjectsResultObj.getRetCode() != RetCode.SUCCESS) {
                        m_lastSyncStatus = RetCode.FAILED;
                    } else {
                        m_lastSyncStatus = RetCode.FULLY_SYNCED;
                    }
                } else {
                    m_lastSyncStatus = RetCode.FAILED;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                m_lastSyncStatus = RetCode.ERROR;
            } catch (Exception e) {
                m_lastSyncStatus = RetCode.ERROR;
                throw e;
            } finally {
                m_lastSyncTimeStamp = System.currentTimeMillis();
            }
        }
        return result;
    }

    /**
     * asks the sync handler to try a sync on demand
     */
    @Override
    public void syncFromLocalMasterToRemoteSlave(){
        m_syncHandler.trySyncByDemand();
    }

    /**
     * called by public API functions - add/update/delete - after they have concluded
     * if the execution was done on Master db then a sync should be attempted with the remote
     *
     * @param futureResult
     * @param affectedObject
     * @param operation
     */
    private void syncOperationWithMaster(Future<QueryResult<DBResponse>> futureResult, List<T> affectedObject, DBOperation operation) {
        // Only a master pushes its writes. On a slave, or when the write returned no future,
        // nothing is sent.
        if (futureResult != null && m_daoImpl.getDBControl() == DataBaseControl.MASTER) {
            try {
                // Waits up to 5 seconds for the local write. Any failure, timeout or exception is
                // swallowed, so the caller's future is returned whatever the sync outcome.
                QueryResult<DBResponse> res = futureResult.get(5, TimeUnit.SECONDS); // blocking
                if (res != null) {
                    DBResponse resultObj = res.getResult();
                    // The remote write is requested only after a confirmed local success. The dao
                    // type is derived from the wrapped dao's deserialize class.
                    if (resultObj != null && resultObj.getRetCode() == RetCode.SUCCESS) {
                        //ignoring the sync result

                        //ASK the syncMechanism to call the handler

                        m_syncHandler.handleRemoteWriteExecution(affectedObject,
                                DaoTypeToClassConvertor.getDaoTypeByDaoClass(getDeserializeClass()), operation);

                    }
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                //DO nothing
            } catch (Exception e) {
                //DO nothing
            }
        }
    }

    /**
     *  UTILITY FUNCTIONS
     *
      */

    /**
     * create a list with a single object
     *
     * @param object
     * @return list
     */
    protected List<T> createObjList(T object) {
        List<T> objList = new ArrayList<>();
        objList.add(object);
        return objList;
    }

    /**
     * update time stamp
     */
    protected void updateTimeStamp(T obj) {
        long timeStamp = System.currentTimeMillis();
        obj.setModificationTimeStamp(timeStamp);
    }

    /**
     * update the time stamps of the objects
     */
    protected void updateTimeStamps(Collection<T> objects) {
        for (T obj : objects) {
            updateTimeStamp(obj);
        }
    }

    /*
    * check if object is valid
    * object is valid if it is not null and contains user id and object id
    * @param object
    * @return boolean
    */
    private boolean isObjectValid(T object) throws TSODBException {
        // Both object id and user id must be non-empty. An object with only one of them, or a null
        // object, is rejected.
        boolean ans = false;
        if ((object != null)) {
            if ((object.getObjectId() == null) || (object.getObjectId().isEmpty())) {
                if (object.getUserId() == null || (object.getUserId().isEmpty())) {
                    ans = false;
                } else {
                    //userId ok
                }
            } else {
                if (object.getUserId() == null || (object.getUserId().isEmpty())) {
                    ans = false;
                } else {
                    //id ok
                    ans = true;
                }
            }
        }
        return ans;
    }

    /*
    * check if all object in the list is valid and each object id is unique
    * object is valid if it is not null and contains user id and object id
    * @param list of objects
    * @return boolean
    */
    private boolean areObjectsValid(List<T> list) throws TSODBException {
        // Null or empty lists are rejected, and ids must be unique. For example, ids a, b, a give
        // a set of 2 against a list of 3, so the whole list fails.
        if ((list != null) && (!list.isEmpty())) {
            HashSet<String> objectIds = new HashSet<>();

            for (T obj : list) {
                if (!isObjectValid(obj)) {
                    return false; //fail all if validation failure is triggered
                }
                objectIds.add(obj.getObjectId());
            }
            return (objectIds.size() == list.size());
        }
        return false;
    }
    /*****************************************************
     *                  IDaoDecorator methods
     ***************************************************/

    @Override
    public Class<T> getDeserializeClass() {
        return m_daoImpl.getDeserializeClass();
    }

    /**
     * getDecoratedDao
     */
    @Override
    public IGenericDaoImpl<T> getDecoratedDao() {
        return m_daoImpl;
    }

    @Override
    public void onSyncEvent(Future<QueryResult<DBResponse>> fullSyncFuture) {
        // A null future is ignored and leaves the status and sync time unchanged.
        if (fullSyncFuture != null) {
            try {
                QueryResult<DBResponse> result = fullSyncFuture.get(10, TimeUnit.SECONDS); //blocking - up to 10 seconds
                // The status becomes whatever RetCode the full-sync response carries, not only
                // success or failure. The time is recorded on every path, even when an exception
                // is rethrown.
                m_lastSyncStatus = result.getResult().getRetCode();
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                m_lastSyncStatus = RetCode.ERROR;
            } catch (Exception e) {
                m_lastSyncStatus = RetCode.ERROR;
                throw e;
            } finally {
                m_lastSyncTimeStamp = System.currentTimeMillis();
            }
        }
    }
}
