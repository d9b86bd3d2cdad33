/*
 * Runs bulk operations over every DAO class whose key appears in the DB source definition's map.
 * It can delete the current user's local data, ask the server to reset the user's remote data,
 * push local master DBs to the remote side and pull remote masters into local slaves. Each loop
 * turns a class into its DAO through DaoFactory, then filters on DataBaseControl and on whether
 * the DAO implements ISyncMethods. The slave-to-master direction is handed to a SyncSlaveDbs
 * helper owned by each instance. The extract methods walk a chain of IDaoDecorator wrappers to
 * find an inner DAO of a given kind.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators.GenericSyncDaoDecorator;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSORetCodeResponse;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DaoCommonMethods implements IDaoCommonMethods
{

	private  static String TAG = DaoCommonMethods.class.getName();

	/**
	 * Its getDaoClasses keys decide which object classes every bulk loop visits; the config values
	 * are not read here.
	 */
	private IDBSourceDefinition m_dbSourceDefinition;
	/**
	 * Used only by syncFromAllRemoteSlaveToLocalMaster; each instance gets its own.
	 */
	private SyncSlaveDbs m_syncSlaveDbs;
	
	public DaoCommonMethods()
	{
		// Resolved from the ClassFactory container at construction, so the definition must be
		// registered before this constructor runs.
		m_dbSourceDefinition = ClassFactory.getInstance().resolve(IDBSourceDefinition.class);
		m_syncSlaveDbs = new SyncSlaveDbs();
	}
	
	/**
	 * Takes the definition directly instead of from the container; the sync helper is still
	 * created internally.
	 */
	public DaoCommonMethods(IDBSourceDefinition dbSourceDefinition)
	{
		m_dbSourceDefinition = dbSourceDefinition;
		m_syncSlaveDbs = new SyncSlaveDbs();
	}


	@Override
	public void deleteAllUserLocalMasterDBObjects() throws TSODBException
	{

		TSOLogger.get().d(TAG, "Deleting all user Local Master DataBase's Data");
		Map<Class<? extends ITSOBaseDBObject>, IDBSourceDefinition.Config> dbClassMaps = m_dbSourceDefinition.getDaoClasses();
		Set<Class<? extends ITSOBaseDBObject>> dbClassSet = dbClassMaps == null ? null : dbClassMaps.keySet();
		for (Class<? extends ITSOBaseDBObject> sourceClass : dbClassSet)
		{
			// Uses exact class equality, so a subclass of ManualPlace is not skipped and its data
			// is deleted.
			if (sourceClass.equals(ManualPlace.class))
			{
				// don't clean the ManualPlace
				continue;
			}
			// Resolved again on each pass, so each class is cleared for whichever user is logged
			// in at that moment.
			String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
			// Deletes only the rows owned by this user id, whatever the DAO's master or slave
			// role.
			IGenericDaoImpl itsoBaseDBObjectGenericDao = DaoFactory.getDaoBySourceType(sourceClass);
			// clear all
			itsoBaseDBObjectGenericDao.deleteAllObjectsByUserId(userId);
			TSOLogger.get().d(TAG, sourceClass.getName() + " all data deleted.");
		}
	}

	@Override
	public void deleteAllUserRemoteMasterDBObjects() throws TSODBException
	{
		TSOLogger.get().d(TAG, "Deleting all user Remote Master DataBase's Data");

		IHttpProviderWrapper httpProviderWrapper =  ClassFactory.getInstance().resolve(IHttpProviderWrapper.class);
		TSOUserIdRequest requestUserId = new TSOUserIdRequest();

		// A null identifier is checked below; a null user info object is not.
		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

		// With no user id no request is sent, and the method still logs completion without raising
		// an error.
		if(userId != null)
		{
			requestUserId.setUserId(userId);
			// send
			httpProviderWrapper.sendAndReceive(requestUserId, TSORetCodeResponse.class,
					HttpProviderSettings.m_resetAuditURL);

		}
		TSOLogger.get().d(TAG, "Done Deleting all user Remote Master DataBase's Data");

	}

	@Override
	public void syncAllUserLocalMasterDBWithRemote() throws TSODBException
	{
		TSOLogger.get().d(TAG, "Syncing all user Local Master DataBase's with Remote Slaves");
		// for all master dbs :
		Map<Class<? extends ITSOBaseDBObject>, IDBSourceDefinition.Config> dbClassMaps = m_dbSourceDefinition.getDaoClasses();
		Set<Class<? extends ITSOBaseDBObject>> dbClassSet = dbClassMaps == null ? null : dbClassMaps.keySet();
		for (Class<? extends ITSOBaseDBObject> sourceClass : dbClassSet)
		{

			IGenericDaoImpl itsoBaseDBObjectGenericDao = DaoFactory.getDaoBySourceType(sourceClass);
			// Only MASTER DAOs are pushed; a master DAO that does not implement ISyncMethods is
			// passed over without a log line.
			if (itsoBaseDBObjectGenericDao.getDBControl() == DataBaseControl.MASTER)
			{

				if (itsoBaseDBObjectGenericDao instanceof ISyncMethods)
				{
					((ISyncMethods) itsoBaseDBObjectGenericDao).syncFromLocalMasterToRemoteSlave();
					TSOLogger.get().d(TAG, sourceClass.getName() + " Synced Local Master with Remote Slave");
				}

			}
		}
	}

	@Override
	public boolean syncFromAllRemoteSlaveToLocalMaster()
	{
		TSOLogger.get().d(TAG, "Syncing DB's, getting all remote slave and align with local masters");
		
		// The result comes entirely from SyncSlaveDbs; this method adds only logging.
		boolean retCode = m_syncSlaveDbs.syncSlaveDbs();
		TSOLogger.get().d(TAG, "Done Syncing Slave DB's. retCode = " + retCode);
		return retCode;

	}
	

	@Override
	public boolean syncFromAllRemoteMasterToLocalSlaves() throws TSODBException
	{
		TSOLogger.get().d(TAG, "Syncing all user Remote Master DataBase's with Local Slaves");

		// Read once before the loop, so every slave class is synced for the same user.
		String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();

		Map<Class<? extends ITSOBaseDBObject>, IDBSourceDefinition.Config> dbClassMaps = m_dbSourceDefinition.getDaoClasses();
		Set<Class<? extends ITSOBaseDBObject>> dbClassSet = dbClassMaps == null ? null : dbClassMaps.keySet();

		TSOLogger.get().d(TAG, "syncFromAllRemoteMasterToLocalSlaves classes to sync: "+ dbClassSet);

		// A class that fails or times out sets retCode to false, and a later class that syncs does
		// not set it back. A class whose future is null leaves it as it was.
		boolean retCode = true;
		for (Class<? extends ITSOBaseDBObject> sourceClass : dbClassSet)
		{

			IGenericDaoImpl itsoBaseDBObjectGenericDao = DaoFactory.getDaoBySourceType(sourceClass);

			// sync only slave dbs
			if (itsoBaseDBObjectGenericDao.getDBControl() == DataBaseControl.SLAVE)
			{

				if (itsoBaseDBObjectGenericDao instanceof ISyncMethods)
				{
					Future<QueryResult> syncReqFuture = ((ISyncMethods) itsoBaseDBObjectGenericDao).syncFromRemoteMasterToLocalSlave(userId, 0);
					QueryResult queryResult = null;
					if (syncReqFuture != null)
					{
						try
						{
							// wait up to 15 seconds for the sync
							queryResult = syncReqFuture.get(15, TimeUnit.SECONDS);
							// Success needs a non-null result whose payload, cast to DBResponse,
							// carries SUCCESS. A payload of another type throws
							// ClassCastException, and the catch below turns that into false.
							if (queryResult != null && ((DBResponse) queryResult.getResult()).getRetCode() == RetCode.SUCCESS)
							{
								TSOLogger.get().d(TAG, sourceClass.getName() + " Syncing all user Remote Master DataBase's with Local Slaves finished success");
							} else
							{
								TSOLogger.get().e(TAG, sourceClass.getName() + " DaoCommonMethods.syncFromAllRemoteMasterToLocalSlaves()"
								        + ", Syncing all user Remote Master DataBase's with Local Slaves. finished NOT success.", null);
								retCode = false;
							}

						} catch (Exception e)
						{
							// TODO: how to handle exceptions.
							TSOLogger.get().e(TAG, "EXCEPTION (to handle) DaoCommonMethods.syncFromAllRemoteMasterToLocalSlaves()"
							        + ", Syncing all user Remote Master DataBase's with Local Slaves." + " Message:" + e.getMessage(), e);
							// Catches TimeoutException, interruption and execution failures alike,
							// so any of them marks the overall sync as failed.
							retCode = false;
						}
					}

				}

			}
		}
		return retCode;

	}

	@Override
	public <T extends ITSOSyncDbObject> GenericSyncDaoDecorator<T> extractGenericSyncDao(IGenericDaoImpl<T> objDao)
	{
		GenericSyncDaoDecorator<T> retObj = null;
		if (objDao != null)
		{
			// Returns the outermost GenericSyncDaoDecorator in the chain. Example:
			// Deco1(Deco2(GenericSyncDaoDecorator(base))) recurses twice and returns the third
			// layer.
			if (objDao instanceof GenericSyncDaoDecorator<?>)
			{
				retObj = (GenericSyncDaoDecorator<T>) objDao;
			} else if (objDao instanceof IDaoDecorator)
			{
				// The inner instanceof test is always true in this branch. A null inner DAO, or a
				// chain that ends in a non-decorator, yields null.
				retObj = objDao instanceof IDaoDecorator ? ((IDaoDecorator<T>) objDao).getDecoratedDao() == null ? null : extractGenericSyncDao(((IDaoDecorator<T>) objDao)
				        .getDecoratedDao()) : null;
			}
		}

		return retObj;
	}

	@Override
	public <T extends ITSOSyncDbObject> ISyncEventListener extractSyncEventListenerDao(IGenericDaoImpl<T> objDao)
	{
		// only recurses while the decorated dao is itself a decorator
		ISyncEventListener retObj = null;
		if (objDao != null)
		{
			if (objDao instanceof ISyncEventListener)
			{
				retObj = (ISyncEventListener) objDao;
			} else if (objDao instanceof IDaoDecorator)
			{
				// Example: a decorator wrapping a plain DAO that implements ISyncEventListener but
				// not IDaoDecorator returns null, because the inner DAO is never checked itself.
				retObj = objDao instanceof IDaoDecorator ? ((IDaoDecorator<T>) objDao).getDecoratedDao() == null ? null
				        : ((IDaoDecorator<T>) objDao).getDecoratedDao() instanceof IDaoDecorator ? extractSyncEventListenerDao(((IDaoDecorator<T>) objDao).getDecoratedDao()) : null
				        : null;
			}
		}

		return retObj;
	}

	@Override
	public <T extends ITSOSyncDbObject> IGenericDaoImpl<T> extractBaseDao(IGenericDaoImpl<T> objDao)
	{

		IGenericDaoImpl<T> retObj = objDao;

		// A null or undecorated input is returned unchanged.
		if (retObj instanceof IDaoDecorator<?>)
		{
			// Stops at a decorator whose inner DAO is null and returns that decorator; otherwise
			// it unwraps down to the first non-decorator.
			retObj = ((IDaoDecorator<T>) retObj).getDecoratedDao() == null ? retObj : extractBaseDao(((IDaoDecorator<T>) retObj).getDecoratedDao());
		}
		return retObj;
	}

}
