package com.intel.wearable.platform.timeiq.common.storage.db;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;

/**
 * @file		ISqlDb.java
 * 
 * 				---------------------------
 * 
 * 
 * @brief		Sql db interface
 * 
 *
 */
public interface ISqlDb extends IDbPlatformImpl
{
	/**
	 * Each begin call is paired with endTransaction. setTransactionSuccessful in between marks the
	 * changes to keep.
	 */
	public void beginTransaction(); 
	public void beginTransactionNonExclusive();
	public void setTransactionSuccessful();
	public void endTransaction();
	public boolean inTransaction();
	
	public IContentValues createContentValues();

	/**
	 * The OrThrow variants report failure by throwing the checked TSOSqlDbException. The plain
	 * variants declare no exception.
	 */
	public long insert(String tName, IContentValues cv);
	public long insertOrThrow(String tName, IContentValues cv) throws TSOSqlDbException;
	public long replace(String tName, IContentValues cv);
	public long replaceOrThrow(String tName, IContentValues cv) throws TSOSqlDbException;
	/**
	 * Generates an 'UPDATE' statement and executes it.
	 * 
	 * @param tName       the table to update in
	 * @param cv          the column names mapped to their new values
	 * @param whereClause the WHERE clause to apply when updating
	 *
	 * @return the number of rows affected
	 */
	public int update(String tName, IContentValues cv, String whereClause);

	public int delete(String tName, String string);

	/**
	 * Execute a single SQL statement that is NOT a SELECT
	 * or any other SQL statement that returns data.
	 *
	 * @param sql the SQL statement to be executed.
	 * @throws TSOSqlDbException
	 *            if the statement could not be executed
	 */
	public void execSQL(String sql) throws TSOSqlDbException;
	
	/**
	 * The returned cursor is closed by the caller through ICursor.close.
	 */
	public ICursor rawQuery(String query);
	
	/**
	 * The schema version is an int, matching the dbVersion given to registerDb.
	 */
	public int getVersion();
	public void setVersion(int version);
	
	public boolean isDbLockedByCurrentThread();
	
	public boolean needUpgrade(int newVersion);

}
