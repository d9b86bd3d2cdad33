/*
 * Declares the database manager contract: register and unregister named databases, fetch a
 * readable or writable handle by name or through a default name, and manage user database naming,
 * upgrades and file size. ADbManager supplies the registry, lookup and default-name methods; the
 * user-name, upgrade and file-size methods are left to its subclasses.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @file		IDbManager.java
 * 
 * 				---------------------------
 * 
 * @brief		IDbManager interface
 * 
 *
 */
public interface IDbManager 
{

	/**
	 * The version and the create/update consumers are passed to the platform helper that the
	 * implementation builds when the name is first registered.
	 */
	public void registerDb(	String dbName, 
							int 					dbVersion, 
							ArrayList<IDaoCreateUpdateConsumer> onCreateUpdate);
	
	public void unregisterSpecificDb(String dbName);
	public void unregisterAllDbs();
	
	public ISqlDb getDbByName(String dbName, boolean isWritable);
	
	public ISqlDb getDefaultDb(boolean isWritable);
	public void setDefaultDb(String dbName);
	public String getUserDbName();
	public boolean setUserDbName(String dbName);
	public Result upgradeDbName();
	public Result updateAllDBs(final int oldVersion,final int newVersion);
	public long getDBFileSize() throws IOException;
}
