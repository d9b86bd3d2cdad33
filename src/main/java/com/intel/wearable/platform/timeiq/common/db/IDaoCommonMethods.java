package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.decorators.GenericSyncDaoDecorator;

/**
 * Master and slave follow each DAO's DataBaseControl value. The boolean sync methods report a
 * failed or timed-out sync as false.
 */
public interface IDaoCommonMethods {

	/**
	 * Deletes all objects of the current logged in user from the local DB's,
	 * except manual places.
	 */
	void deleteAllUserLocalMasterDBObjects() throws TSODBException;

	/**
	 * Asks the server to delete all objects of the current logged in user
	 * from the remote master DB's.
	 */
	void deleteAllUserRemoteMasterDBObjects() throws TSODBException;

	/**
	 * Synchronises all user's local master DBs to the remote
	 */
	void syncAllUserLocalMasterDBWithRemote() throws TSODBException;

	/**
	 * Synced all remote slave DB's with local master DB's.
	 * @return {@code true} if sync was successfull, {@code false} otherwise
	 */
	boolean syncFromAllRemoteSlaveToLocalMaster();
	
	/**
	 * Synced all remote master DB's with local slave DB's.
	 */

	boolean syncFromAllRemoteMasterToLocalSlaves() throws TSODBException;

	/**
	 * extract current GenericSyncDaoDecorator if exists
	 * @return Return null if not found.
	 */
	<T extends ITSOSyncDbObject> GenericSyncDaoDecorator<T> extractGenericSyncDao(IGenericDaoImpl<T> objDao);

	/**
	 * @return Return null if not found.
	 */
	<T extends ITSOSyncDbObject> ISyncEventListener extractSyncEventListenerDao(IGenericDaoImpl<T> objDao);

	/**
	 * extract base Dao
	 * @return the innermost decorated dao
	 */
	<T extends ITSOSyncDbObject> IGenericDaoImpl<T> extractBaseDao(IGenericDaoImpl<T> objDao);
}
