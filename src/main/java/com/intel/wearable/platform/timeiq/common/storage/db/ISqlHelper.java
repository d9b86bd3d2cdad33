package com.intel.wearable.platform.timeiq.common.storage.db;

/**
 * @file		ISqlHelper.java
 * 
 * 				---------------------------
 * 
 * @brief		Sql helper interface - Platform specific
 * 
 *
 */
public interface ISqlHelper 
{

	/**
	 * The parameter is named isReadable here, but it receives ADbManager's isWritable flag
	 * unchanged.
	 */
	public ISqlDb getDb(boolean isReadable);
	
	public void closeDb();
	public String getDbName();
}
