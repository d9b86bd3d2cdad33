/*
 * Checked exception for failed SQL operations, wrapping either a cause or a message.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

public class TSOSqlDbException extends Exception 
{
	public TSOSqlDbException(Throwable e) 
	{
		super(e);
	}

	public TSOSqlDbException(String msg) 
	{
		super(msg);
	}
}
