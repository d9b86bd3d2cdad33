/*
 * Wraps a generic sync DAO and forwards each call to it, first filling in a missing user id with
 * the current user's identifier from the authorization manager. Read and delete-by-user methods
 * swap the id argument. Write methods set the id on each object that lacks one, changing the
 * caller's objects before delegating. The wrapped DAO is the only state kept, and the current id
 * is looked up again on every substitution.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * replaces userId , we want to work only with the logic userId that is defined in IAuthorizationManager
 *
 */
public class GenericClientUserIDDaoDecorator<T extends ITSOSyncDbObject> implements IDaoDecorator<T>, IGenericDaoImpl<T>, ISyncMethods<T> {


    /**
     * Wrapped DAO that receives every call; subclasses cast it to richer interfaces, so it must
     * implement whatever interface they cast to.
     */
    protected IGenericDaoImpl<T> m_daoImpl;


    public GenericClientUserIDDaoDecorator(IGenericDaoImpl<T> daoImpl){
        m_daoImpl = daoImpl;

    }


    @Override
    public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
        // Only null is replaced here, so an empty string reaches the wrapped DAO unchanged, unlike
        // the methods further down.
        userId = userId == null ? getUserId() : userId;
        return  m_daoImpl.getAllObjectsByUserId(userId) ;
    }

    @Override
    public T getObjectById(String userId, String objectId) throws TSODBException {
        userId = userId == null ? getUserId() : userId;
        return m_daoImpl.getObjectById(userId, objectId) ;
    }


    @Override
    public Future<QueryResult<DBResponse>> updateObject(T object) throws TSODBException {
        validateAndSetUserId(object) ;
        return m_daoImpl.updateObject(object) ;
    }

    @Override
    public Future<QueryResult<DBResponse>> upsertObject(T object) throws TSODBException {

        validateAndSetUserId(object) ;
        return m_daoImpl.upsertObject(object) ;
    }

    @Override
    public Future<QueryResult<DBResponse>> addObjects(List<T> objects) throws TSODBException {
        // Ids are set on the objects in place, so the caller's list is the one changed and then
        // passed on.
        validateAndSetUserIds(objects);
        return m_daoImpl.addObjects(objects);
    }

    @Override
    public Future<QueryResult<DBResponse>> addObject(T object) throws TSODBException {
        validateAndSetUserId(object);
        return m_daoImpl.addObject(object);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObject(T object) throws TSODBException {
        validateAndSetUserId(object) ;
        return m_daoImpl.deleteObject(object) ;
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObjects(List<T> objects) throws TSODBException {
        validateAndSetUserIds(objects);
        return  m_daoImpl.deleteObjects(objects);
    }


    @Override
    public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objectsWithOp) throws TSODBException {

        // The objects are gathered only so their ids can be set; the original operation list is
        // what gets forwarded. The change reaches it because ids are set on the objects that
        // getObject returns.
        List<T> listOfObjects = new ArrayList<>() ;
        if (objectsWithOp!=null) {
            for (DBObjectWithOperation<T> objectWithOperation : objectsWithOp) {
                listOfObjects.add(objectWithOperation.getObject());
            }

            // A null operation list skips this step and is still forwarded as null.
            validateAndSetUserIds(listOfObjects);
        }
        return  m_daoImpl.multiTransaction(objectsWithOp);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
        // From here on, both null and empty ids fall back to the current user.
        userId = (userId == null || userId.isEmpty()) ? getUserId() : userId;
        return  m_daoImpl.deleteAllObjectsByUserId(userId);

    }


    @Override
    public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
        userId = (userId == null || userId.isEmpty()) ? getUserId() : userId;
        return   m_daoImpl.getAllAfterTimeStamp(userId, timeStamp);
    }

    @Override
    public List<T> getObjectsByIds(String userId, List<String> objectsIds) throws TSODBException {
        userId = (userId == null || userId.isEmpty()) ? getUserId() : userId;
        return   m_daoImpl.getObjectsByIds(userId, objectsIds);
    }

    @Override
    public DataBaseControl getDBControl() {
        return m_daoImpl.getDBControl();
    }

    @Override
    public Class<T> getDeserializeClass() {
        return  m_daoImpl.getDeserializeClass();
    }


    /**
     * A null list is ignored, and null entries are skipped by validateAndSetUserId.
     */
    protected void validateAndSetUserIds(List<T> list){
        if (list != null) {
            for (T object : list) {
                validateAndSetUserId(object);
            }
        }
    }


    /**
     * Keeps any non-empty id the object already has, so objects carrying another user's id are
     * passed through untouched.
     */
    protected void validateAndSetUserId(T object){
        if (object!= null) {
            if (object.getUserId() == null || object.getUserId().isEmpty()) {
                object.setUserId(getUserId());
            }
        }
    }




    /**
     * Resolves the manager through ClassFactory on every call. Returns null when no manager is
     * registered or no user info is present, so callers may still forward a null id.
     */
    protected String getUserId(){
        String userId = null ;
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        if (authMgr != null && authMgr.getUserInfo()!=null) {
            userId = authMgr.getUserInfo().getIdentifier() ;
        }

        return userId ;
    }


    @Override
    public List<T> getAllAfterTimeStampFromRemoteMaster(String userIdRequested, long timeStamp) throws TSODBException {

        userIdRequested = (userIdRequested == null || userIdRequested.isEmpty()) ? getUserId() : userIdRequested;
        // The cast throws ClassCastException if the wrapped DAO does not implement ISyncMethods.
        // The same holds for the other sync methods below.
        return   ((ISyncMethods<T>)m_daoImpl).getAllAfterTimeStampFromRemoteMaster(userIdRequested, timeStamp);

    }

    @Override
    public List<T> getAllAfterTimeStampFromRemoteSlave(String userIdRequested, long timeStamp) throws TSODBException {
        userIdRequested = (userIdRequested == null || userIdRequested.isEmpty()) ? getUserId() : userIdRequested;
        return   ((ISyncMethods<T>)m_daoImpl).getAllAfterTimeStampFromRemoteSlave(userIdRequested, timeStamp);

    }

    @Override
    public Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId, long timestamp) throws TSODBException {
        userId = (userId == null || userId.isEmpty()) ? getUserId() : userId;
        return ((ISyncMethods<T>)m_daoImpl).syncFromRemoteMasterToLocalSlave(userId, timestamp);

    }

    /**
     * No user id is involved here, so this method only forwards the call.
     */
    @Override
    public void syncFromLocalMasterToRemoteSlave() throws TSODBException {
        ((ISyncMethods<T>)m_daoImpl).syncFromLocalMasterToRemoteSlave();
    }



    @Override
    public IGenericDaoImpl<T> getDecoratedDao() {
        return m_daoImpl;
    }
}
