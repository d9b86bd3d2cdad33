/*
 * Records each local write of this strategy's object type in a shared sync-history DAO, then
 * pushes the pending history for that type to a remote server at once; it also pulls objects of
 * the type changed since a timestamp. A write stores the SyncObject and waits for it.
 * sendDataImmediately then checks the network and the signed-in user, sends the history in
 * batches, and passes the final outcome to the sync listener of the local DAO for the deserialize
 * class. A device-state event that allows network sending starts the same send path, which is
 * synchronized on the strategy instance.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.syncstrategy;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncComparator;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlaceGetSyncRequest;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesGetSyncResponse;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesWriteResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * strategy that immediately send the sync data to the Master
 */
public class DaoSendSyncImmediatelyStrategy<T extends ITSOSyncDbObject> implements IDaoSendSyncStrategy<T> {

	private static final String TAG = DaoSendSyncImmediatelyStrategy.class.getName();
	// this is limit param of how many places to sync
	private static final int SYNC_LIMIT = 10;
	// this is limit param of how many places to sync for ManualPlace
	private static final int MANUAL_PLACE_SYNC_LIMIT = 10;
	/**
	 * Selects the DaoType used for history queries and get-sync requests, the local DAO whose
	 * listener is notified, and the class the server JSON is parsed into.
	 */
	protected Class<T> m_deserializeClass;
	/**
	 * When this is null, sendDataImmediately treats the network as unavailable and sends nothing.
	 */
	private IDeviceStateManager m_deviceStateManager;
	/**
	 * Used for both the get-sync read call and the batch write call; a null Future from it means
	 * no server result.
	 */
	private IHttpProviderWrapper m_httpProvider;
	/**
	 * Only used to find the sync event listener of the local DAO after a send.
	 */
	private IDaoCommonMethods m_idaoCommonMethods;

	/**
	 * Looks up the collaborators from ClassFactory; the other constructor takes them as arguments
	 * instead.
	 */
	public DaoSendSyncImmediatelyStrategy(final Class<T> deserializeClass) {
		m_deserializeClass = deserializeClass;
		m_deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
		m_httpProvider = ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
		m_idaoCommonMethods = ClassFactory.getInstance().resolve(IDaoCommonMethods.class);

	}

	/**
	 * Takes the collaborators directly instead of looking them up in ClassFactory.
	 */
	public DaoSendSyncImmediatelyStrategy(final Class<T> deserializeClass, IDeviceStateManager deviceStateManager,
			IHttpProviderWrapper httpProvider, IDaoCommonMethods idaoCommonMethods) {
		m_deviceStateManager = deviceStateManager;
		m_deserializeClass = deserializeClass;
		m_httpProvider = httpProvider;
		m_idaoCommonMethods = idaoCommonMethods;
	}

	@Override
	public void notifyWriteStrategy(final SyncObject syncDbObject) throws TSODBException {
		// If this throws, sendDataImmediately is not reached for this write. Timeouts and failed
		// futures are logged inside and then thrown, so the send does not run after them.
		notifyWriteStrategyUpdateDao(syncDbObject);
		// Runs only after the history write has completed, and pushes all pending history for this
		// type, not just the object written here.
		sendDataImmediately();
	}

	/**
	 * save sync data in dao so I can try send it to master
	 */
	protected void notifyWriteStrategyUpdateDao(final SyncObject syncDbObject) throws TSODBException {

		List<Future<QueryResult<DBResponse>>> results = null;
		Future<QueryResult<DBResponse>> result = null;
		@SuppressWarnings({ "unchecked" })
		IGenericDaoImpl<SyncObject> syncHistoryDao = DaoFactory.getDaoBySourceType(SyncObject.class);
		StringBuilder sb = new StringBuilder();

		// A null SyncObject or a null object list is logged as size 0 instead of failing here.
		String txt = "DaoSendSyncImmediatelyStrategy notifyWriteStrategyUpdateDao(), sending-" + m_deserializeClass.getSimpleName().toString() + " Immediately. ObjectsToSync size="
				+ (syncDbObject != null && syncDbObject.getObjectsToSync() != null ? syncDbObject.getObjectsToSync().size() : 0) + ". SyncObject = "
				+ syncDbObject;
		TSOLogger.get().d(TAG, txt);
		sb.append(txt).append(" . ");
		try {
			// update sync history about the data that is not synced
			result = syncHistoryDao.addObject(syncDbObject);
			// The single future is wrapped in a list so the wait loop below handles it.
			results = Collections.singletonList(result);

			for (Future<QueryResult<DBResponse>> f : results) {
				// Waits at most 15 seconds for the history write. A timeout or failure is logged
				// and thrown to the caller.
				f.get(15L, TimeUnit.SECONDS);
			}
			txt = "DaoSendSyncImmediatelyStrategy notifyWriteStrategyUpdateDao(), FINISH - sending-" + m_deserializeClass.getSimpleName().toString() + " Immediately";
			TSOLogger.get().d(TAG, txt);
			sb.append(txt).append(" . ");
		} catch (InterruptedException e) {
			String err = "EXCEPTION DaoSendSyncImmediatelyStrategy notifyWriteStrategyUpdateDao(), Failed get result from future. " + e.getMessage();
			TSOLogger.get().e(TAG, err, e);
			sb.append(err).append(" . ");
			// Restores the interrupt flag before wrapping the exception, so code up the stack can
			// still see that the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new TSODBException(err, e);
		} catch (ExecutionException e) {
			String err = "EXCEPTION DaoSendSyncImmediatelyStrategy notifyWriteStrategyUpdateDao(), Failed get result from future. " + e.getMessage();
			TSOLogger.get().e(TAG, err, e);
			sb.append(err).append(" . ");
			throw new TSODBException(err, e);
		} catch (TimeoutException e) {
			String err = "EXCEPTION DaoSendSyncImmediatelyStrategy notifyWriteStrategyUpdateDao(), Failed get result from future. " + e.getMessage();
			TSOLogger.get().e(TAG, err, e);
			sb.append(err).append(" . ");
			throw new TSODBException(err, e);
		} catch (Exception e) {
			// Any other exception, including runtime ones from the DAO, is logged and rethrown as
			// it is rather than wrapped.
			String err = "EXCEPTION (to handle) DaoSendSyncImmediatelyStrategy notifyWriteStrategyUpdateDao(), Failed get result from future. " + e.getMessage();
			TSOLogger.get().e(TAG, err, e);
			sb.append(err).append(" . ");
			throw e;

		}

	}

	/**
	 * Returns the parsed objects only when the server answers with a SUCCESS DBResponse and a JSON
	 * list. With no URL, no user, no Future, or an interrupted, failed or timed-out wait, it
	 * returns null and only logs a warning. Other exceptions reach the caller.
	 */
	@Override
	public List<T> notifyReadStrategy(final String userID, final long syncFromTimeStamp) throws TSODBException {

		TSOPlacesGetSyncResponse result = null;
		StringBuilder sb = new StringBuilder();
		String txt = "in notifyReadStrategy. syncFromTimeStamp=" + syncFromTimeStamp;
		TSOLogger.get().d(TAG, txt);
		sb.append(txt).append(" . ");
		// build request
		TSOPlaceGetSyncRequest request = new TSOPlaceGetSyncRequest(userID, syncFromTimeStamp, DaoTypeToClassConvertor.getDaoTypeByDaoClass(m_deserializeClass));
		// Read from the shared settings on every call, so a URL set later takes effect on the next
		// read.
		String serverURL = HttpProviderSettings.m_getDBObjectURL;
		// without a server URL or a user there is nothing to pull from the server
		if (serverURL == null || userID == null) {
			// The result is still null here, so handleResultFromServer returns null.
			return handleResultFromServer(result);
		}

		// build remote call
		Future response = m_httpProvider.sendAndReceive(request, TSOPlacesGetSyncResponse.class, serverURL);

		if (response != null) {
			try {
				// Waits at most 15 seconds; the Future holds a ResultData whose data is the
				// get-sync response.
				ResultData resultData = (ResultData) response.get(15L, TimeUnit.SECONDS);
				result = (TSOPlacesGetSyncResponse) resultData.getData();
				txt = "FINISH notifyReadStrategy. size = " + (result != null && result.getJsonObjects() != null ? result.getJsonObjects().size() : 0)
						+ ". result = " + result;
				TSOLogger.get().d(TAG, txt);
				sb.append(txt).append(" . ");
			} catch (InterruptedException e) {
				String err = "Failed to read-" + m_deserializeClass.getSimpleName() + " Remote server with exception: " + e.getMessage();
				TSOLogger.get().w(TAG, err, e);
				sb.append(err).append(" . ");
			} catch (ExecutionException e) {
				String err = "Failed to read-" + m_deserializeClass.getSimpleName() + " Remote server with exception: " + e.getMessage();
				TSOLogger.get().w(TAG, err, e);
				sb.append(err).append(" . ");
			} catch (TimeoutException e) {
				String err = "Failed to read-" + m_deserializeClass.getSimpleName() + " Remote server with exception: " + e.getMessage();
				TSOLogger.get().w(TAG, err, e);
				sb.append(err).append(" . ");
			} catch (Exception e) {
				String err = "EXCEPTION (to handle) Failed to read-" + m_deserializeClass.getSimpleName() + " Remote server with exception: "
						+ e.getMessage();
				TSOLogger.get().w(TAG, err, e);
				sb.append(err).append(" . ");
				// Exceptions other than the three wait failures are passed on to the caller after
				// logging.
				throw e;

			} finally {
				String msg = sb.toString();
				if (!(msg == null) && !(msg.isEmpty())) {
				}

			}
		} else {
			// The provider gave no Future, so the result stays null and the method returns null.
			TSOLogger.get().d(TAG, "notifyReadStrategy. Result from server was null. syncFromTimeStamp=" + syncFromTimeStamp);
		}

		return handleResultFromServer(result);
	}

	/**
	 * translate json string using json utils into correct objects
	 */
	private List<T> handleResultFromServer(final TSOPlacesGetSyncResponse result) {
		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		TSOLogger.get().d(TAG, "in handleResultFromServer()");
		List<T> resultObjects = null;

		List<String> resultJsonObjects = result != null ? result.getJsonObjects() : null;
		DBResponse dbResponse = result != null ? result.getDbResponse() : null;

		if (resultJsonObjects != null && dbResponse != null) {

			if (dbResponse.getRetCode() != null && dbResponse.getRetCode() == RetCode.SUCCESS) {
				resultObjects = new ArrayList<T>();
				for (String json : resultJsonObjects) {
					T place = jsonUtils.fromJson(json, m_deserializeClass);
					resultObjects.add(place);
				}
			} else {
				// A non-success code is only logged; the caller gets null, the same as with no
				// response.
				TSOLogger.get().e(TAG,
						"Failed to read-" + m_deserializeClass.getSimpleName() + " Remote server with retCode-" + dbResponse.getRetCode() + ", and message-"
								+ dbResponse.getMessage());
			}

		}

		TSOLogger.get().d(TAG, "FINISH handleResultFromServer() resultObjects size = " + (resultObjects != null ? resultObjects.size() : 0));
		return resultObjects;
	}

	/**
	 * Being synchronized, two callers (a write and a network event) cannot fetch and send the same
	 * history batch at the same time. Checked failures are logged and swallowed, so a failed send
	 * never fails the caller's write; runtime exceptions are rethrown.
	 */
	@Override
	public synchronized void sendDataImmediately() {

		StringBuilder sb = new StringBuilder();
		try {
			TSOLogger.get().d(TAG, "DaoSendSyncImmediatelyStrategy sendDataImmediately()");
			// Pending history stays in the DAO and is sent on a later call, for example from
			// onDeviceStateChange.
			if (m_deviceStateManager == null || !m_deviceStateManager.isNetworkAvailable()) {

				TSOLogger.get().d(TAG, "DaoSendSyncImmediatelyStrategy sendDataImmediately() NETWORK Not Available!!!");
				sb.append("DaoSendSyncImmediatelyStrategy sendDataImmediately() NETWORK Not Available!!!").append(" . ");
			} else {
				IAuthorizationManager authorizationService = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
				// With no signed-in user nothing is sent and the listener is not called.
				if (authorizationService != null && authorizationService.getUserInfo() != null) {
					Future<QueryResult<DBResponse>> result = trySyncPendingObject(authorizationService.getUserInfo().getIdentifier());
					// The future returned here has already been filled in with FULLY_SYNCED,
					// PENDING_SYNC or FAILED by trySyncPendingObject.
					sendSyncEventToSyncListener(result);
					TSOLogger.get().d(TAG, "DaoSendSyncImmediatelyStrategy sendDataImmediately() FINISH (NetworkAvailable)");
				}

			}

		} catch (TSODBException e) {
			TSOLogger.get().e(TAG, "Exception DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
			sb.append("Exception DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao").append(" . ");
		} catch (InterruptedException e) {
			TSOLogger.get().e(TAG, "Exception DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
			sb.append("Exception DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao").append(" . ");
		} catch (ExecutionException e) {
			TSOLogger.get().e(TAG, "Exception DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
			sb.append("Exception DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao").append(" . ");
		} catch (Exception e) {
			TSOLogger.get().e(TAG, "EXCEPTION (to handle) DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao", e);
			sb.append("EXCEPTION (to handle) DaoSendSyncImmediatelyStrategy, Failed get objects from History Dao").append(" . ");
			throw e;

		}

	}

	/**
	 * pass the sync result to the sync listener of the local dao
	 */
	protected void sendSyncEventToSyncListener(Future<QueryResult<DBResponse>> result) {

		IGenericDaoImpl<T> localDao = DaoFactory.getDaoBySourceType(m_deserializeClass);
		ISyncEventListener syncListener = m_idaoCommonMethods.extractSyncEventListenerDao(localDao);
		TSOLogger.get().d(TAG, "DaoSendSyncImmediatelyStrategy sendSyncEventToSyncListener(), try to sync and try to mark Synced");
		if (syncListener != null)
			syncListener.onSyncEvent(result);
	}

	/**
	 * Repeats: fetch up to the limit of this type's history records, send them as one write
	 * request, and delete them once the server answers SUCCESS, until a fetch comes back empty.
	 * For example, 25 pending records go out as 10, 10 and 5, then an empty fetch gives
	 * FULLY_SYNCED. If the second batch is refused, the result is PENDING_SYNC and 15 records
	 * stay. An exception while sending gives FAILED.
	 */
	private synchronized Future<QueryResult<DBResponse>> trySyncPendingObject(final String userId) throws TSODBException, ExecutionException,
			InterruptedException {
		TSOLogger.get().d(TAG, "in trySyncPendingObject()");
		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		@SuppressWarnings("unchecked")
		IGenericDaoImpl<SyncObject> syncHistoryDao = DaoFactory.getDaoBySourceType(SyncObject.class);
		StringBuilder sb = new StringBuilder();

		Future<QueryResult<DBResponse>> result = null;
		Collection<SyncObject> pendingObjects = null;
		String txt;
		int limit = SYNC_LIMIT;
		// try to sync as long as there is still data to sent
		do {
			// The DaoType comes from the deserialize class on every pass; manual places choose
			// MANUAL_PLACE_SYNC_LIMIT as the batch size.
			DaoType daoType = DaoTypeToClassConvertor.getDaoTypeByDaoClass(m_deserializeClass);
			// manual places use their own limit
			if (daoType == DaoType.MANUAL_PLACE) {
				limit = MANUAL_PLACE_SYNC_LIMIT;
			}
			// The history DAO must implement ISyncDao; if it does not, the ClassCastException
			// leaves sendDataImmediately as a runtime exception.
			pendingObjects = ((ISyncDao) syncHistoryDao).getFirstXObjectsBySourceType(daoType, limit);
			txt = "m_deserializeClass= " + m_deserializeClass + ". getFirstXObjectsBySourceType= " + (pendingObjects != null ? pendingObjects : "null");
			TSOLogger.get().d(TAG, txt);
			sb.append(txt).append(" . ");
			if (pendingObjects == null || pendingObjects.isEmpty()) {
				TSOLogger.get().d(TAG, "in trySyncPendingObject() RetCode: FULLY_SYNCED");
				QueryResult<DBResponse> retval = new QueryResult<DBResponse>(new DBResponse(RetCode.FULLY_SYNCED));
				// Wraps a result that is already known, so callers get a Future of the same kind
				// as a DAO call.
				result = new NonBlockFuture<>(retval);
			} else {
				// The copy is used both for the request and for deleting exactly the records that
				// were sent.
				List<SyncObject> syncSend = new ArrayList<SyncObject>(pendingObjects);
				try {
					TSOPlacesWriteRequest request = createWriteRequest(userId, syncSend);
					txt = "trying to sync- size=" + (request != null && request.getSyncObjects() != null ? request.getSyncObjects().size() : 0) + ". "
							+ (request != null ? request.objectToMap() : "");
					TSOLogger.get().d(TAG, txt);
					sb.append(txt).append(" . ");
					TSOPlacesWriteResponse response = sendRemoteCallWriteExecution(request, HttpProviderSettings.m_clientToMasterSyncURL);
					// A response without a DBResponse throws here, inside the try, and ends as
					// FAILED.
					if (response != null && response.getDbResponse().getRetCode() == RetCode.SUCCESS) {
						TSOLogger.get().d(TAG, "synced successfully!!\n");
						sb.append("synced successfully!!\n").append(" . ");
						// Deleting only after the server confirms keeps refused records for a
						// later retry. If the delete throws, the result is FAILED and the records
						// may be sent again.
						syncHistoryDao.deleteObjects(syncSend);
					} else {
						// A null response (no URL, no Future, or a failed or timed-out wait) also
						// lands here as PENDING_SYNC.
						QueryResult<DBResponse> retval = new QueryResult<DBResponse>(new DBResponse(RetCode.PENDING_SYNC));
						result = new NonBlockFuture<>(retval);
						txt = "Failed to sync. Response: " + (response != null && response.getDbResponse() != null ? response.getDbResponse().objectToMap()
								: "null") + ". size=" + (request != null && request.getSyncObjects() != null ? request.getSyncObjects().size() : 0) + ". "
								+ (request != null ? request.objectToMap() : "");
						TSOLogger.get().d(TAG, txt);
						sb.append(txt).append(" . ");
						break; // prevent infinite syncing in case of problem
					}

				} catch (Exception e) {
					String err = "EXCEPTION DaoSendSyncImmediatelyStrategy, Failed to send remote call to-" + HttpProviderSettings.m_clientToMasterSyncURL
							+ "  with exception";
					TSOLogger.get().e(TAG, err, e);
					sb.append(err).append(" . ");

					// Covers failures while building the request, sending it or deleting the sent
					// records.
					QueryResult<DBResponse> retval = new QueryResult<DBResponse>(new DBResponse(RetCode.FAILED));
					result = new NonBlockFuture<>(retval);
					break; // prevent infinite syncing in case of problem
				}
			}
		} while (pendingObjects != null && !pendingObjects.isEmpty());

		sb.toString();
		return result;
	}

	/**
	 * reduce the sync list to the latest sync object of each manual place
	 */
	private List<SyncObject> createMinimizedManualPlaceList(List<SyncObject> syncObjects) {
		List<SyncObject> syncSend = new ArrayList<SyncObject>(syncObjects);
		// try to sort and extract most updated field of a place
		try {
			int originalSize = syncSend.size();
			Collections.sort(syncSend, new SyncComparator());
			Map<PlaceID, SyncObject> syncMap = createSyncMapManualPlace(syncSend);
			if (syncMap != null) {
				syncSend = new ArrayList<SyncObject>(syncMap.values());
				Collections.sort(syncSend, new SyncComparator());
			}

			TSOLogger.get().d(TAG,
					"For manual place put sync objects in hash to reduce size. originalSize= " + originalSize + ". newSize= " + syncSend.size());
		} catch (Exception e) {
			TSOLogger.get().e(TAG, "Exception (to handle) for manual place put sync objects in hash to reduce size.", e);
		}

		return syncSend;
	}

	/**
	 * iterate on all sync objects and put them in map so my list is less big!
	 * only most updated manual places are kept.
	 */
	private Map<PlaceID, SyncObject> createSyncMapManualPlace(final List<SyncObject> utcTimeSortedObjects) {
		if (utcTimeSortedObjects == null) {
			return null;
		}

		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);

		List<String> objectsToSync = null;
		ManualPlace currentManualPlace = null;

		// key-PlaceID, value-syncObject
		Map<PlaceID, SyncObject> returnMap = new HashMap<PlaceID, SyncObject>();

		for (SyncObject syncObj : utcTimeSortedObjects) {
			objectsToSync = syncObj.getObjectsToSync();
			if (objectsToSync == null || objectsToSync.isEmpty()) {
				// mark key as GUID
				returnMap.put(new PlaceID(UUID.randomUUID().toString(), SourceDataType.USER_DEFINED), syncObj);
				continue;
			}

			// when getting here it is certain that there is a list of objects
			// to sync
			for (String jsonPlace : objectsToSync) {
				currentManualPlace = jsonUtils.fromJson(jsonPlace, ManualPlace.class);
				returnMap.put(currentManualPlace.getPlaceID(), syncObj);
			}
		}

		return returnMap;
	}

	/**
	 * send places to places server
	 */
	private TSOPlacesWriteResponse sendRemoteCallWriteExecution(final TSOPlacesWriteRequest request, String serverURL) throws Exception {
		IJSONUtils jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		Future response = null;
		TSOPlacesWriteResponse result = null;
		StringBuilder sb = new StringBuilder();
		TSOLogger.get().d(TAG, "in sendRemoteCallWriteExecution()");
		// sendToMaster remote call
		if (serverURL != null) {
			response = m_httpProvider.sendAndReceive(request, TSOPlacesWriteResponse.class, serverURL);
			if (response != null) {
				try {
					result = (TSOPlacesWriteResponse) ((ResultData) response.get(15L, TimeUnit.SECONDS)).getData();
				} catch (InterruptedException e) {
					String err = "EXCEPTION sendRemoteCallWriteExecution DaoSendSyncImmediatelyStrategy, Failed to send request to server-"
							+ jsonUtils.toJson(request) + ". Message:" + e.getMessage();
					TSOLogger.get().w(TAG, err, e);
					sb.append(err).append(" . ");
				} catch (ExecutionException e) {
					String err = "EXCEPTION sendRemoteCallWriteExecution DaoSendSyncImmediatelyStrategy, Failed to send request to server-"
							+ jsonUtils.toJson(request) + ". Message:" + e.getMessage();
					TSOLogger.get().w(TAG, err, e);
					sb.append(err).append(" . ");
				} catch (TimeoutException e) {
					String err = "EXCEPTION sendRemoteCallWriteExecution DaoSendSyncImmediatelyStrategy, Failed to send request to server-"
							+ jsonUtils.toJson(request) + ". Message:" + e.getMessage();
					TSOLogger.get().w(TAG, err, e);
					sb.append(err).append(" . ");
				} catch (Exception e) {
					String err = "EXCEPTION (to handle) sendRemoteCallWriteExecution DaoSendSyncImmediatelyStrategy, Failed to send request to server-"
							+ jsonUtils.toJson(request) + ". Message:" + e.getMessage();
					TSOLogger.get().e(TAG, err, e);
					sb.append(err).append(" . ");
					sb.toString();
					throw e;

				}
			}
		}
		String txt = "FINISH sendRemoteCallWriteExecution(). result = " + (result != null && result.getDbResponse() != null ? result.getDbResponse() : "null");
		TSOLogger.get().d(TAG, txt);
		sb.append(txt).append(" . ");
		sb.toString();
		return result;
	}

	/**
	 * creating the write request
	 */
	private TSOPlacesWriteRequest createWriteRequest(String userId, List<SyncObject> objectsToSync) {
		TSOPlacesWriteRequest request = new TSOPlacesWriteRequest(userId, objectsToSync);
		return request;
	}

	@Override
	public <T extends DeviceStateData> void onDeviceStateChange(T deviceState, List<DeviceStateType> deviceStateTypes) {
		if (deviceState != null && deviceStateTypes != null) {
			if (deviceStateTypes.contains(DeviceStateType.NETWORK_SEND_DATA)) {
				if (((NetworkStateInfo) deviceState.getData()).isSendDataOverNetwork()) {
					TSOLogger.get().d(TAG, "onDeviceStateChange() now has network!!");
					sendDataImmediately();
				}
			}
		}

	}

	@Override
	public Class<T> getDeserializeClass() {
		return m_deserializeClass;
	}

}
