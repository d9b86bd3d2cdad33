package com.intel.wearable.platform.timeiq.dblayer.interfaces;

/**
 * this is interface for data structure that contains all the sql/mysql required queries. 
 * these queries will be run by the CreateUpdateStrategy
 */
public interface IGenericDaoQuery<T> {
	/**
	 * The query type is left to the implementation; the strategy runs whatever this returns.
	 */
	T getQuery();
}
