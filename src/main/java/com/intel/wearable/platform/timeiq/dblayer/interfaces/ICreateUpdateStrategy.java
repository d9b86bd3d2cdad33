package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * this is the strategy that will run the getQuery() and will execute the queries according to created/updated version
 */
public interface ICreateUpdateStrategy<T> {
	/**
	 * Returns the queries to run when the database is first created; onUpdateDB gives those for an
	 * update.
	 */
	IGenericDaoQuery<T> onCreateDB() throws TSODBException;
	IGenericDaoQuery<T> onUpdateDB() throws TSODBException;
}
