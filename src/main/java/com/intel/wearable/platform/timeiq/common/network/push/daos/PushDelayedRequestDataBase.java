/*
 * Stores delayed push requests through the generic DAO that DaoFactory supplies for
 * PushDelayedRequest, and hides checked DB exceptions from callers. addRequest wraps an incoming
 * TSOPushMsgRequest in a PushDelayedRequest with a retry count of 0. getAll returns the stored
 * wrappers, which callers can change and pass back to update or remove. Each write waits on the
 * DAO's result and checks the DBResponse code, and write failures are only logged. Callers
 * therefore get no signal that a write did not happen, and the only instance state is the logger.
 */
package com.intel.wearable.platform.timeiq.common.network.push.daos;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.push.TSOPushMsgRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Dao class for delayed push requests data base 
 *
 */

public class PushDelayedRequestDataBase implements IPushDelayedRequestDataBase {
    /**
     * Log tag, e.g. "PUSH_PushDelayedRequestDataBase".
     */
    private final String TAG = "PUSH_" + PushDelayedRequestDataBase.class.getSimpleName();
    private ITSOLogger logger;

    public PushDelayedRequestDataBase(ITSOLogger logger){
        this.logger = logger;
    }

    /**
     * Chains through the ClassFactory singleton, which resolves the ITSOLogger. The first
     * constructor takes a logger directly instead.
     */
    public PushDelayedRequestDataBase(){
        this(ClassFactory.getInstance());
    }

    public PushDelayedRequestDataBase(ClassFactory logFactory){
        this(logFactory.resolve(ITSOLogger.class));
    }

    /**
     * get all the delayed requests from the DB
     */
    @Override
    public List<PushDelayedRequest> getAll() {
        // This empty list is the fallback. If the DAO throws anything, the caller gets an empty
        // list that looks the same as an empty table.
        List<PushDelayedRequest> pushRequestsToRetryList = new ArrayList<>();

        try {
            // get all the delayed requests from the data base
            pushRequestsToRetryList = getDao().getAllObjectsByUserId(null);
        } catch (Exception e) {
            logger.e(TAG, "Failed to get all delayed requests from dao", e);
        }

        return pushRequestsToRetryList;
    }

    /**
     * add new delayed request to the DB
     */
    @Override
    public void addRequest(TSOPushMsgRequest request) {
        // add new delayed request to the data base
        logger.d(TAG, "Adding new Push Request to Delayed Requests DB ");
        // The retry count starts at 0 here. update is the only method in this class that can store
        // a changed count.
        PushDelayedRequest delayedRequests = new PushDelayedRequest();
        delayedRequests.setPushRequest(request);
        delayedRequests.setRetryCount(0);
        try {
            // get() waits until the DAO's add finishes. The result payload is cast to DBResponse
            // so its RetCode can be checked, because a call that finishes can still report
            // failure.
            QueryResult queryResult = getDao().addObject(delayedRequests).get();
            DBResponse dbResponse = (DBResponse) queryResult.getResult();
            if (dbResponse.getRetCode() != RetCode.SUCCESS) {
                // The failure is logged but not thrown, so the caller cannot tell the request was
                // not stored.
                logger.e(TAG, "Result Code is ERROR, failed to add add delayed requests: " + delayedRequests.getObjectId());
            }
        } catch (TSODBException e ) {
            logger.e(TAG, "TSODBException Error, failed to add add delayed requests: "+ delayedRequests.getObjectId());
        }  catch (InterruptedException e) {
            logger.e(TAG, "InterruptedException Error, failed to add add delayed push requests: "+ delayedRequests.getObjectId());
        }  catch (ExecutionException e) {
            logger.e(TAG, "ExecutionException Error, failed to add add delayed push requests: "+ delayedRequests.getObjectId());

        }
    }

    /**
     * Uses the same wait-and-check pattern as addRequest. Because nothing is thrown, a caller
     * looping over getAll cannot tell whether a request was removed.
     */
    @Override
    public void remove(PushDelayedRequest requestToRemove) {
        try {
            QueryResult res = getDao().deleteObject(requestToRemove).get();
            DBResponse dbResponse = (DBResponse) res.getResult();
            if (dbResponse.getRetCode() != RetCode.SUCCESS) {
                logger.e(TAG, "Result Code is ERROR, failed to remove delayed requests: " + requestToRemove.getObjectId());
            } 
        }  catch (TSODBException e) {
            logger.e(TAG,"Error TSODBException , Failed to delete delayed push request from dao", e);
        } catch (InterruptedException e) {
            logger.e(TAG,"Error InterruptedException ,Failed to delete delayed push request from dao", e);
        } catch (ExecutionException e) {
            logger.e(TAG,"Error ExecutionException, Failed to delete delayed push request from dao", e);
        }

    }

    /**
     * Writes back a changed wrapper, e.g. after a caller raises retryCount from 0 to 1. Errors are
     * swallowed like the other writes, so the stored count can lag behind the in-memory one.
     */
    @Override
    public void update(PushDelayedRequest delayedRequest) {
        try {
            QueryResult res = getDao().updateObject(delayedRequest).get();
            DBResponse d = (DBResponse) res.getResult();
            if (d.getRetCode() != RetCode.SUCCESS) {
                logger.e(TAG, "Result Code is ERROR, failed to update delayed requests: " + delayedRequest.getObjectId());
            } 
        }  catch (TSODBException e) {
            logger.e(TAG,"Error TSODBException , Failed to update delayed push request from dao", e);
        } catch (InterruptedException e) {
            logger.e(TAG,"Error InterruptedException ,Failed to update delayed push request from dao", e);
        } catch (ExecutionException e) {
            logger.e(TAG,"Error ExecutionException, Failed to update delayed push request from dao", e);
        }
    }



    /**
     * Looked up from DaoFactory on every call, not cached, so this class holds no DAO reference of
     * its own.
     */
    private IGenericDaoImpl<PushDelayedRequest> getDao() {
        return DaoFactory.getDaoBySourceType(PushDelayedRequest.class);
    }

}
