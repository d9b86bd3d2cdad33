/*
 * Fetches the signed-in user's sync database objects from the server and adds to the local DAOs
 * any that are not already stored. syncSlaveDbs sends the user id, waits up to 15 seconds for the
 * reply and passes it to handleResult. For each DAO type, convertToObjectsAndCommitToDB turns the
 * JSON strings into objects. commitToDB then reads the local objects, keeps only the new ones via
 * mergeWithLocalRepo and writes them. Failed syncs retry by recursion, bounded by a static
 * counter, and onDeviceStateChange reruns a failed sync once network sending becomes available;
 * the counters and success flag are static, so every instance shares them.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSOSlaveDBSyncResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Registered as a device state listener so a sync that failed offline can be retried when the
 * network returns; the same class also runs the initial sync through syncSlaveDbs.
 */
public class SyncSlaveDbs implements IDeviceStateListener
{
	private static String TAG = SyncSlaveDbs.class.getName();
	/**
	 * Upper bound used by both counters: attempts limits the recursive retries inside
	 * syncSlaveDbs, and attemptsWithNetwork limits how many network-change events may start a
	 * sync.
	 */
	private final static int MAX_ATTEMPTS = 3;
	private IInternalMessageEngine m_internalMessageEngine;
	private IHttpProviderWrapper m_httpProvider;
	private final IBuildPrefs m_ibuildPrefs;
	/**
	 * Read once when the class is initialized, so a later reassignment of the settings field does
	 * not change the URL used here; a null value makes every sync fail without any request being
	 * sent.
	 */
	private static String syncUrl = HttpProviderSettings.m_syncSlaveDBSURLS;
	/**
	 * Counts failed syncSlaveDbs runs across all instances and calls; nothing in this class resets
	 * it, so once it reaches MAX_ATTEMPTS a later failure no longer triggers a retry.
	 */
	private static int attempts = 0;
	/**
	 * Counts syncs started by onDeviceStateChange, independent of the retry counter above.
	 */
	private static int attemptsWithNetwork = 0;
	/**
	 * Holds the result of the most recent completed syncSlaveDbs run; onDeviceStateChange only
	 * starts a sync while this is false.
	 */
	private static boolean syncSuccess = false;
	
	
	/**
	 * Resolves its collaborators from the ClassFactory container, so those bindings must be
	 * registered before construction.
	 */
	public SyncSlaveDbs()
	{
		this.m_httpProvider = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
		this.m_ibuildPrefs = ClassFactory.getInstance().resolve(IBuildPrefs.class);
		this.m_internalMessageEngine = ClassFactory.getInstance().resolve(IInternalMessageEngine.class);;
	}
	
	/**
	 * Takes the collaborators directly instead of resolving them from the container.
	 */
	public SyncSlaveDbs(IHttpProviderWrapper httpProvider, IInternalMessageEngine internalMessageEngine, IBuildPrefs ibuildPrefs)
	{
		this.m_httpProvider = httpProvider;
		this.m_ibuildPrefs = ibuildPrefs;
		this.m_internalMessageEngine = internalMessageEngine;
	}

	/**
	 * Returns true only when the server reply arrived and every DAO type was committed. On failure
	 * it increments the shared attempts counter and calls itself. Example starting from zero with
	 * every try failing: the first run sets attempts to 1 and retries, the second sets it to 2 and
	 * retries, and the third sets it to 3 and stops, so three requests are sent. Each nested run
	 * also posts its own restore message and sets syncSuccess, and the outermost run sets it last.
	 */
	protected boolean syncSlaveDbs()
	{
		StringBuilder tracingData = new StringBuilder();
		
		TSOLogger.get().d(TAG, "in syncSlaveDbs()");
		boolean boolRes = false;
		final TSOUserIdRequest userIdRequest = new TSOUserIdRequest();
		IAuthorizationManager authorizationManager = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
		// The user id is both the request payload and a guard below: with no identifier, no
		// request is made and the run counts as a failure.
		String userId = authorizationManager.getUserInfo().getIdentifier();
		userIdRequest.setUserId(userId);
		
		// Skipping the request here leaves boolRes false, so a missing URL or user id still goes
		// through the retry path.
		if (syncUrl != null && userId != null)
		{
			Future<ResultData<TSOSlaveDBSyncResponse>> responseFuture = m_httpProvider.sendAndReceive(userIdRequest, TSOSlaveDBSyncResponse.class, syncUrl);
			if (responseFuture != null)
			{
				try
				{
					final TimeUnit timeUnit = TimeUnit.SECONDS;
					final long timeout = 15L;
					// Blocks the calling thread for up to 15 seconds; a slower reply raises
					// TimeoutException, which is logged and treated as a failed attempt.
					ResultData syncSlaveDbsResultData = responseFuture.get(timeout, timeUnit);
					
					// A non-null result that reports failure is handled like a network error: it
					// is logged and boolRes stays false.
					if (syncSlaveDbsResultData != null && syncSlaveDbsResultData.isSuccess()){
						TSOSlaveDBSyncResponse syncSlaveDbsResponse = (TSOSlaveDBSyncResponse)syncSlaveDbsResultData.getData();
						boolRes = handleResult(syncSlaveDbsResponse);
					}
					else{
						String failedSyncSlaveDbMessage = "Failed to send Sync Slave DB: " + userIdRequest.objectToMap();
						TSOLogger.get().d(TAG, failedSyncSlaveDbMessage);
						tracingData.append(failedSyncSlaveDbMessage).append(" . ");
						
					}
				}
				catch (InterruptedException e)
				{
					String exceptionMessage = "EXCEPTION Failed to send Sync Slave DB: "+userIdRequest.objectToMap() + ". "+e.getMessage();
					TSOLogger.get().e(TAG, exceptionMessage, e);
					tracingData.append(exceptionMessage).append(" . ");
				}
				catch (ExecutionException e)
				{
					String exceptionMessage = "EXCEPTION Failed to send Sync Slave DB: "+userIdRequest.objectToMap() + ". "+e.getMessage();
					TSOLogger.get().e(TAG, exceptionMessage, e);
					tracingData.append(exceptionMessage).append(" . ");
				}
				catch (TimeoutException e)
				{
					String exceptionMessage = "EXCEPTION Failed to send Sync Slave DB: "+userIdRequest.objectToMap() + ". "+e.getMessage();
					TSOLogger.get().e(TAG, exceptionMessage, e);
					tracingData.append(exceptionMessage).append(" . ");
				}
				catch(Exception e){
					String exceptionMessage = "EXCEPTION (to handle) Failed to send Sync Slave DB: "+userIdRequest.objectToMap() + ". "+e.getMessage();
					TSOLogger.get().e(TAG, exceptionMessage, e);
					tracingData.append(exceptionMessage).append(" . ");
					throw e;
				}
			}
			else{
				String failedSyncSlaveDbMessage = "server request returned null: " + userIdRequest.objectToMap();
				TSOLogger.get().d(TAG, failedSyncSlaveDbMessage);
				tracingData.append(failedSyncSlaveDbMessage).append(" . ");
			}
		}
		String failedSyncSlaveDbMessage = "FINISH syncSlaveDbs() boolRes = " + boolRes;
		TSOLogger.get().d(TAG, failedSyncSlaveDbMessage);
		tracingData.append(failedSyncSlaveDbMessage).append(" . ");
		
		// Retry decision: the attempts counter is incremented before it is compared, so
		// MAX_ATTEMPTS of 3 allows at most two nested retries after a first failure while the
		// counter starts at zero.
		if(boolRes == false)
		{
			attempts++;
			if((attempts) < MAX_ATTEMPTS)
			{
				boolRes = syncSlaveDbs();
			}
			else
			{
				TSOLogger.get().d(TAG, "reached MAX_ATTEMPTS of syncSlaveDbs()");
			}
		}
		
		// Posted whether the sync succeeded or not, and once per recursion level, so listeners may
		// receive several of these messages from a single call.
		if(SDKPreferences.isRemindersSyncEnabled())
        {
        	m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.DAO_RESTORED_FROM_BACKUP, ""));
        }
        
		// Written after any retries have finished, so it reflects the outcome of this level's
		// final attempt chain.
		syncSuccess = boolRes;
		return boolRes;
	}


	/**
	 * Commits each DAO type in the response and returns false on the first failed commit. A null
	 * response or a null map counts as success, since there is nothing to store. An exception for
	 * one type marks the result false but lets the loop go on to the remaining types. Because the
	 * types come from the map's key set, which types get written before a failure stops the loop
	 * depends on that map's iteration order.
	 */
	private boolean handleResult(TSOSlaveDBSyncResponse resultObjectsFromServer)
	{
		boolean boolRes = true;
		
		if (resultObjectsFromServer != null)
		{
			Map<DaoType,Collection<String>> responseObjects = resultObjectsFromServer.getResponseObjects();
			if (responseObjects != null)
			{
				for (DaoType daoType : responseObjects.keySet())
				{
					try{
						// A null collection for a type makes the for-each in
						// convertToObjectsAndCommitToDB throw, which the catch below records as a
						// failure.
						Collection<String> jsons = responseObjects.get(daoType);
						boolean commitResult = convertToObjectsAndCommitToDB(jsons, daoType);
						if (commitResult == false)
						{
							boolRes = false;
							break;
						}
					}
					catch(Exception e){
						boolRes = false;
					}
				}
			}
		}
		
		return boolRes;
	}


	/**
	 * Transforms JSON strings into sync DB objects of the given DAO type and commits them to the local DB.
	 * @param jsons data to transform
	 * @param daoType type of the DAO the objects belong to
	 * @return true if the commit succeeded
	 */
	private <T extends ITSOSyncDbObject> boolean convertToObjectsAndCommitToDB(Collection<String> jsons, DaoType daoType)
	{
		// Every string is parsed with the class mapped from the DAO type, so all objects in one
		// call share that class. The unchecked cast to T is not checked at runtime here.
		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		Class<? extends ITSOBaseDBObject> daoClassByDaoType = DaoTypeToClassConvertor.getDaoClassByDaoType(daoType);

		List<T> list = new ArrayList<>();
		for (String json : jsons)
		{
			T syncDbObj = (T)jsonUtils.fromJson(json, daoClassByDaoType);
			list.add(syncDbObj);
		}
		
		return commitToDB(daoClassByDaoType, list);
	}
	
	
	/**
	 * Writes the server objects that are not yet present locally into the local DAO.
	 * 
	 * @param daoClassByDaoType class of the DAO objects
	 * @param resultObjectsFromServer objects received from the server
	 * @return true if nothing had to be written or the write succeeded
	 */
	private <T extends ITSOSyncDbObject> boolean commitToDB(Class<? extends ITSOBaseDBObject> daoClassByDaoType, List<T> resultObjectsFromServer)
	{
		boolean retCode = true;
		final String methodName = "commitToDB().";
		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		StringBuilder tracingData = new StringBuilder();
		TSOLogger.get().d(TAG, "in " + methodName);
		
		if (resultObjectsFromServer != null)
		{
			StringBuilder builderOfResultObjectsFromServer = new StringBuilder();
			builderOfResultObjectsFromServer.append("SyncSlaveDbs.commitToDB() resultObjectsFromServer size = ").append(resultObjectsFromServer.size()).append(". data= ");
			for (T object : resultObjectsFromServer)
			{
				builderOfResultObjectsFromServer.append(object.objectToMap()).append(", ");
			}
			String resultObjectsFromServerMessage = builderOfResultObjectsFromServer.toString();
			TSOLogger.get().d(TAG, resultObjectsFromServerMessage);
			tracingData.append(resultObjectsFromServerMessage).append(" . ");
		}

		//get DAO
		IGenericDaoImpl iGenericDaoImplBySourceType = DaoFactory.getDaoBySourceType(daoClassByDaoType);
		IDaoCommonMethods commonMethods = ClassFactory.getInstance().resolve(IDaoCommonMethods.class);
		// Writes go to the base DAO rather than through the decorator wrapping it.
		if (iGenericDaoImplBySourceType != null && iGenericDaoImplBySourceType instanceof IDaoDecorator)
		{
			iGenericDaoImplBySourceType = commonMethods.extractBaseDao(iGenericDaoImplBySourceType);
		}
		
		try
		{
			// The user id is resolved again here rather than passed in. If DaoFactory returned no
			// DAO, the call on the null reference throws, which the general catch logs and
			// rethrows.
			Collection allLocalObjects = iGenericDaoImplBySourceType.getAllObjectsByUserId(ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier());
			if (allLocalObjects != null)
			{
				StringBuilder allLocalObjectsBuilder = new StringBuilder();
				allLocalObjectsBuilder.append("allLocalObjects size = " + allLocalObjects.size() + ". data= ");
				for (Object object : allLocalObjects)
				{
					allLocalObjectsBuilder.append(((ITSOSyncDbObject)object).objectToMap()).append(", ");
				}
				String allLocalObjectsMessage = allLocalObjectsBuilder.toString();
				TSOLogger.get().d(TAG, allLocalObjectsMessage);
				tracingData.append(allLocalObjectsMessage).append(" . ");
			}
			// The raw local collection is passed to the generic merge unchecked, so its elements
			// are treated as T.
			List<T> mergeWithLocalRepoObjects = mergeWithLocalRepo(allLocalObjects, resultObjectsFromServer);
			
			if (mergeWithLocalRepoObjects != null)
			{
				StringBuilder mergeWithLocalRepoObjectsBuilder = new StringBuilder();
				mergeWithLocalRepoObjectsBuilder.append("records to add to local dao - mergeWithLocalRepo size= "+ (mergeWithLocalRepoObjects.size())+". data=");
				for (T object : mergeWithLocalRepoObjects)
				{
					mergeWithLocalRepoObjectsBuilder.append(object.objectToMap()).append(", ");
				}
				String mergeWithLocalRepoObjectsMessage = mergeWithLocalRepoObjectsBuilder.toString();
				TSOLogger.get().d(TAG, mergeWithLocalRepoObjectsMessage);
				tracingData.append(mergeWithLocalRepoObjectsMessage).append(" . ");
			}
			if (mergeWithLocalRepoObjects != null && !mergeWithLocalRepoObjects.isEmpty())
			{
				// Only the filtered objects are added, never the full server list, so records that
				// already exist locally are not rewritten.
				Future<QueryResult> future = iGenericDaoImplBySourceType.addObjects(mergeWithLocalRepoObjects);
				if (future != null)
				{
					// Waits at most 15 seconds for the asynchronous insert; a timeout lands in the
					// TimeoutException handler and yields false.
					QueryResult queryResult = future.get(15L, TimeUnit.SECONDS);
					if (queryResult != null)
					{
						DBResponse result = (DBResponse)queryResult.getResult();
						String writeObjectsToDbMessage = "write objects to DB return with DBResponse= "+(result != null ? result.objectToMap() : null);
						TSOLogger.get().i(TAG, writeObjectsToDbMessage);
						tracingData.append(writeObjectsToDbMessage).append(" . ");
						// A missing DBResponse or any return code other than SUCCESS makes the
						// commit fail, which stops handleResult from processing further types.
						if (result == null || result.getRetCode() != RetCode.SUCCESS)
						{
							retCode = false;
						}
					}
					else
					{
						retCode = false;
					}
				}
				else
				{
					retCode = false;
				}
			}
			else
			{
				String message = "No objects to write after merge.";
				TSOLogger.get().i(TAG, message);
				tracingData.append(message).append(" . ");
				retCode = true;
			}
		}
		catch (TSODBException e)
		{
			retCode = false;
			if (resultObjectsFromServer != null)
			{
				StringBuilder builderOfResultObjectsFromServer = new StringBuilder();
				builderOfResultObjectsFromServer.append("EXCEPTION Failed to write objects to DB. SyncSlaveDbs.commitToDB(): ").append(e.getMessage()).append(". resultObjectsFromServer size = ").append(resultObjectsFromServer.size()).append(". data= ");
				for (T object : resultObjectsFromServer)
				{
					builderOfResultObjectsFromServer.append(object.objectToMap()).append(", ");
				}
				String resultObjectsFromServerMessage = builderOfResultObjectsFromServer.toString();
				TSOLogger.get().d(TAG, resultObjectsFromServerMessage);
				tracingData.append(resultObjectsFromServerMessage).append(" . ");
			}
			else
			{
				String exceptionMessage = "EXCEPTION Failed to write objects to DB: "+e.getMessage();
				TSOLogger.get().e(TAG, exceptionMessage, e);
				tracingData.append(exceptionMessage).append(" . ");
			}
		}
		catch (InterruptedException e)
		{
			retCode = false;
			if (resultObjectsFromServer != null)
			{
				StringBuilder builderOfResultObjectsFromServer = new StringBuilder();
				builderOfResultObjectsFromServer.append("EXCEPTION Failed to write objects to DB. SyncSlaveDbs.commitToDB(): ").append(e.getMessage()).append(". resultObjectsFromServer size = ").append(resultObjectsFromServer.size()).append(". data= ");
				for (T object : resultObjectsFromServer)
				{
					builderOfResultObjectsFromServer.append(object.objectToMap()).append(", ");
				}
				String resultObjectsFromServerMessage = builderOfResultObjectsFromServer.toString();
				TSOLogger.get().d(TAG, resultObjectsFromServerMessage);
				tracingData.append(resultObjectsFromServerMessage).append(" . ");
			}
			else
			{
				String exceptionMessage = "EXCEPTION Failed to write objects to DB: "+e.getMessage();
				TSOLogger.get().e(TAG, exceptionMessage, e);
				tracingData.append(exceptionMessage).append(" . ");
			}
		}
		catch (ExecutionException e)
		{
			retCode = false;
			if (resultObjectsFromServer != null)
			{
				StringBuilder builderOfResultObjectsFromServer = new StringBuilder();
				builderOfResultObjectsFromServer.append("EXCEPTION Failed to write objects to DB. SyncSlaveDbs.commitToDB(): ").append(e.getMessage()).append(". resultObjectsFromServer size = ").append(resultObjectsFromServer.size()).append(". data= ");
				for (T object : resultObjectsFromServer)
				{
					builderOfResultObjectsFromServer.append(object.objectToMap()).append(", ");
				}
				String resultObjectsFromServerMessage = builderOfResultObjectsFromServer.toString();
				TSOLogger.get().d(TAG, resultObjectsFromServerMessage);
				tracingData.append(resultObjectsFromServerMessage).append(" . ");
			}
			else
			{
				String exceptionMessage = "EXCEPTION Failed to write objects to DB: "+e.getMessage();
				TSOLogger.get().e(TAG, exceptionMessage, e);
				tracingData.append(exceptionMessage).append(" . ");
			}
		}
		catch (TimeoutException e)
		{
			retCode = false;
			if (resultObjectsFromServer != null)
			{
				StringBuilder builderOfResultObjectsFromServer = new StringBuilder();
				builderOfResultObjectsFromServer.append("EXCEPTION Failed to write objects to DB. SyncSlaveDbs.commitToDB(): ").append(e.getMessage()).append(". resultObjectsFromServer size = ").append(resultObjectsFromServer.size()).append(". data= ");
				for (T object : resultObjectsFromServer)
				{
					builderOfResultObjectsFromServer.append(object.objectToMap()).append(", ");
				}
				String resultObjectsFromServerMessage = builderOfResultObjectsFromServer.toString();
				TSOLogger.get().d(TAG, resultObjectsFromServerMessage);
				tracingData.append(resultObjectsFromServerMessage).append(" . ");
			}
			else
			{
				String exceptionMessage = "EXCEPTION Failed to write objects to DB: "+e.getMessage();
				TSOLogger.get().e(TAG, exceptionMessage, e);
				tracingData.append(exceptionMessage).append(" . ");
			}
		}
		catch(Exception e){
			retCode = false;
			if (resultObjectsFromServer != null)
			{
				StringBuilder builderOfResultObjectsFromServer = new StringBuilder();
				builderOfResultObjectsFromServer.append("EXCEPTION (to handle) Failed to write objects to DB. SyncSlaveDbs.commitToDB(): ").append(e.getMessage()).append(". resultObjectsFromServer size = ").append(resultObjectsFromServer.size()).append(". data= ");
				for (T object : resultObjectsFromServer)
				{
					builderOfResultObjectsFromServer.append(object.objectToMap()).append(", ");
				}
				String resultObjectsFromServerMessage = builderOfResultObjectsFromServer.toString();
				TSOLogger.get().d(TAG, resultObjectsFromServerMessage);
				tracingData.append(resultObjectsFromServerMessage).append(" . ");
			}
			else
			{
				String exceptionMessage = "EXCEPTION (to handle) Failed to write objects to DB"+e.getMessage();
				TSOLogger.get().e(TAG, exceptionMessage, e);
				tracingData.append(exceptionMessage).append(" . ");
			}
			throw e;
		}
		finally{
			String finishMethodMessage = "FINISH commitToDB() retCode = " + retCode;
			TSOLogger.get().d(TAG, finishMethodMessage);
			tracingData.append(finishMethodMessage).append(" . ");
		}
		
		return retCode;
	}
	
	/**
	 * Returns the remote objects that are not considered present locally, keeping their server
	 * order. Manual places use the id-or-semantic-tag check; every other type is matched only by
	 * object id. The local collection is iterated once for each remote object, so the cost grows
	 * with the product of the two sizes.
	 */
	private <T extends ITSOSyncDbObject> List<T> mergeWithLocalRepo(Collection<T> localObjects, List<T> remoteObjects)
	{
		List<T> list = new ArrayList<>();
		
		for (T remoteObj : remoteObjects)
		{
			if (remoteObj instanceof ManualPlace){
				if (!validateRemoteObjManualPlace(remoteObj, localObjects))
				{
					list.add(remoteObj);
				}
			}
			else{
				if (!validateRemoteObj(remoteObj, localObjects))
				{
					list.add(remoteObj);
				}
			}
			
		}
		
		return list;
	}
	
	/**@param remoteObj
	 * @param localObjects
	 * @return true if exists 
	 */
	private <T extends ITSOSyncDbObject> boolean validateRemoteObjManualPlace(T remoteObj, Collection<T> localObjects)
	{
		if(remoteObj instanceof ManualPlace){
			ManualPlace remoteObjMP = (ManualPlace)remoteObj;
			for (T localObj : localObjects)
			{
				if(localObj instanceof ManualPlace){
					ManualPlace locObjMP = (ManualPlace)localObj;
					if(remoteObjMP.getObjectId().equals(locObjMP.getObjectId())){
						return true;
					}
					// Tags are compared by reference with ==, after checking that the remote tag
					// is neither null nor the unknown value, so places without a meaningful tag
					// are matched only by id.
					if((remoteObjMP.getSemanticTag() != null && !remoteObjMP.getSemanticTag().equals(SemanticTag.PLACE_SEMATIC_UNKOWN)) &&
						remoteObjMP.getSemanticTag() == locObjMP.getSemanticTag()){
						TSOLogger.get().e(TAG,"validateRemoteObjManualPlace: PLACE_SEMANTIC_TAG_ALREADY_EXISTS. remoteObjMP= " +remoteObjMP);
						deleteRemoteObjMP(remoteObjMP);
						return true;
					}				
				}
				else
				{
					// Returns right away, so manual places later in the collection are never
					// checked for a matching semantic tag.
					return validateRemoteObj(remoteObj, localObjects);
				}
			}
		}
		else
		{
			return validateRemoteObj(remoteObj, localObjects);
		}
		return false;
	}
	/**
	 * 
	 * Deletes a remote manual place whose semantic tag already exists locally,
	 * to avoid conflict
	 * @param remoteObj
	 */
	private <T extends ITSOSyncDbObject> void deleteRemoteObjMP(T remoteObj)
	{
		try
		{//delete duplicate object from server
				Class<? extends ITSOBaseDBObject> daoClassByDaoType = DaoTypeToClassConvertor.getDaoClassByDaoType(DaoType.MANUAL_PLACE);
				((IGenericDaoImpl) DaoFactory.getDaoBySourceType(daoClassByDaoType)).deleteObject(remoteObj);
				TSOLogger.get().d(TAG, "deleteRemoteObjMP() deleting duplicate object from server: "+remoteObj);
		}
		catch(Exception e){
			TSOLogger.get().e(TAG, "Exception deleteRemoteObjMP() Failed deleting duplicate object from server: "+remoteObj, e);
		}
	}
	/**@param remoteObj
	 * @param localObjects
	 * @return true if exists 
	 */
	private <T extends ITSOSyncDbObject> boolean validateRemoteObj(T remoteObj, Collection<T> localObjects)
	{
		boolean boolRes = false;
		for (T localObj : localObjects)
		{
			if (remoteObj.getObjectId().equals(localObj.getObjectId()))
			{
				boolRes =true;
				break;
			}
		}
		return boolRes;
	}

	@Override
	public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> changedEntries)
	{
		if (deviceStateData == null || changedEntries == null)
		{
			return;
		}

		if (changedEntries.contains(DeviceStateType.NETWORK_SEND_DATA))
		{
			// Assumes the state data for this entry holds a NetworkStateInfo; any other payload
			// type makes this cast throw.
			boolean hasNetwork = ((NetworkStateInfo)deviceStateData.getData()).isSendDataOverNetwork();
			if (hasNetwork)
			{
				TSOLogger.get().d(TAG, "onDeviceStateChange() now has network!!");
				if(!SyncSlaveDbs.syncSuccess)
				{
					if(SyncSlaveDbs.attemptsWithNetwork < MAX_ATTEMPTS)
					{
						TSOLogger.get().d(TAG, "onDeviceStateChange() now has network!! run syncSlaveDbs()");
						syncSuccess = syncSlaveDbs();
						// Incremented after the run returns, so a run that throws leaves this
						// count unchanged.
						SyncSlaveDbs.attemptsWithNetwork++;
					}
					else
					{
						TSOLogger.get().d(TAG, "onDeviceStateChange() now has network!! reached MAX_ATTEMPTS of syncSlaveDbs()");
					}
				}
			}
		}
	}

	/**
	 * Exposes the shared retry counter to subclasses and to classes in this package.
	 */
	protected static int getAttempts()
	{
		return attempts;
	}
	
	/**
	 * Exposes how many syncs network-change events have started.
	 */
	protected static int getAttemptsWithNetwork()
	{
		return attemptsWithNetwork;
	}
}
