/*
 * Keeps push message ids received from the server in a DAO-backed table so that an id can be
 * looked up later with findById. add wraps the string in a ReceivedMsgId whose object id is the
 * message id itself, which lets findById fetch it directly by that id. getAll and remove let
 * callers list and delete stored ids. DAO failures are logged and swallowed: reads fall back to an
 * empty list or null, and writes report nothing.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Dao class for received msg Id data base 
 *
 */
public class ReceivedMsgIdDataBase implements IReceivedMsgIdDataBase {
    private final String TAG = "PUSH_" + ReceivedMsgIdDataBase.class.getSimpleName();
    private ITSOLogger logger;

    public ReceivedMsgIdDataBase(ITSOLogger logger){
        this.logger = logger;
    }

    /**
     * Chains through the ClassFactory singleton to resolve the ITSOLogger. The first constructor
     * accepts one directly.
     */
    public ReceivedMsgIdDataBase(){
        this(ClassFactory.getInstance());
    }

    public ReceivedMsgIdDataBase(ClassFactory logFactory){
        this(logFactory.resolve(ITSOLogger.class));
    }

    @Override
    public List<ReceivedMsgId> getAll() {
        // Returned unchanged if the DAO throws anything, so a failed read looks the same as having
        // no ids received.
        List<ReceivedMsgId> pushMsgsList = new ArrayList<>();

        // get all the msg ids from the data base
        try{
            pushMsgsList = getDao().getAllObjectsByUserId(null);
        }
        catch (Exception e) {
            logger.e(TAG, "Failed to get all push msg ids from dao", e);
        }

        return pushMsgsList;
    }

    @Override
    public void remove(ReceivedMsgId msgIdToRemove) {

        try {
            // Waits on the delete and checks the DBResponse code. Only the three listed checked
            // exceptions are caught, and errors are logged without telling the caller.
            QueryResult res =
                    getDao().deleteObject(msgIdToRemove).get();
            DBResponse dbResponse = (DBResponse) res.getResult();
            if (dbResponse.getRetCode() != RetCode.SUCCESS) {
                logger.e(TAG, "Result Code is ERROR, failed to remove push Id object: " + msgIdToRemove.getObjectId());
            }
        }  catch (TSODBException e) {
            logger.e(TAG,"Error TSODBException , Failed to delete  push Id object from dao", e);
        } catch (InterruptedException e) {
            logger.e(TAG,"Error InterruptedException ,Failed to delete push Id object from dao", e);
        } catch (ExecutionException e) {
            logger.e(TAG,"Error ExecutionException, Failed to delete push Id object from dao", e);
        }

    }

    @Override
    public void add(String msgId) {
        // add new msg id to the data base
        logger.d(TAG, "Adding new Push Msg ID to Push MSG IDs DB ");
        // The constructor passes msgId to the base object as its id. For example, add("m1") stores
        // an object with id "m1", which is the id findById("m1") asks the DAO for.
        ReceivedMsgId msgIdObj = new ReceivedMsgId(msgId);

        try {
            // Any outcome of adding an id that is already stored is left to the DAO. A non-SUCCESS
            // code is only logged.
            QueryResult queryResult = getDao().addObject(msgIdObj).get();
            DBResponse dbResult = (DBResponse) queryResult.getResult();

            if (dbResult.getRetCode() != RetCode.SUCCESS) {
                logger.e(TAG, "Result Code is ERROR, failed to add push Id object: " + msgIdObj.getObjectId());
            }
        } catch (TSODBException e ) {
            logger.e(TAG, "TSODBException Error, failed to add push Id object: "+ msgIdObj.getObjectId());
        }  catch (InterruptedException e) {
            logger.e(TAG, "InterruptedException Error, failed to add push Id object: "+ msgIdObj.getObjectId());
        }  catch (ExecutionException e) {
            logger.e(TAG, "ExecutionException Error, failed to add push Id object: "+ msgIdObj.getObjectId());

        }
    }

    @Override
    public ReceivedMsgId findById(String msgId) {

        // Stays null if the lookup throws TSODBException, so callers must treat null as meaning
        // either not found or failed.
        ReceivedMsgId msgObj = null;

        // The null first argument is passed as the user id, the same as in getAll's
        // getAllObjectsByUserId(null) call.
        try {
            // get the msg id object by its id
            msgObj = getDao().getObjectById(null, msgId);
        } catch (TSODBException e) {
            logger.e(TAG, "Error failed to find object by id " + msgId, e);
        }


        return msgObj;
    }

    /**
     * Resolved from DaoFactory on each call, with no DAO cached.
     */
    private IGenericDaoImpl<ReceivedMsgId> getDao() {
        return DaoFactory.getDaoBySourceType(ReceivedMsgId.class);
    }
}
