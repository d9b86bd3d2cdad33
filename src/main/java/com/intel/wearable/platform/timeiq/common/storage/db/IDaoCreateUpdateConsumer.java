/*
 * Declares the callbacks a database owner gets on creation and on version upgrade; a list of these
 * is passed to registerDb and on to getAndInitPlatformDb.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * @file		IDaoCreateUpdateConsumer.java
 * 
 *              ---------------------------
 * 
 * @brief		The IDaoCreateUpdateConsumer interface
 * 
 * 
 */
public interface IDaoCreateUpdateConsumer 
{

	public void onCreateCommand(final IDbPlatformImpl db) throws TSODBException;
	/**
	 * Gets both the old and new version numbers, so one callback can run every step between them,
	 * and may throw TSODBException.
	 */
	public void onUpgradeCommand(final IDbPlatformImpl db, int oldVersion, int newVersion) throws TSODBException;
	
}
