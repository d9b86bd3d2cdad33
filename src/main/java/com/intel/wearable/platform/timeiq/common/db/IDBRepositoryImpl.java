/*
 * Declares typed local persistence operations, each tied to an ITSOBaseDBObject class: read all
 * rows, persist or delete lists, add, update or delete a single row, and drop a table. Write
 * operations return a RetCode, and failures surface as TSODBException.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.List;

public interface IDBRepositoryImpl {
	<T extends ITSOBaseDBObject> List<T> getAll(Class<T> objectType) throws TSODBException;

	boolean upgradeOccurred();
	
	<T extends ITSOBaseDBObject> RetCode persistAll(List<T> objects, Class<T> objectType) throws TSODBException;

	<T extends ITSOBaseDBObject> RetCode deleteAll(List<T> objects, Class<T> objectType) throws TSODBException;
	
	/**
	 * Takes a raw table name, while the overload below takes the entity class.
	 */
	void dropTable(String tableName) throws TSODBException;

	/**
	 * Deletes the whole table of the specified class
	 */
	<T extends ITSOBaseDBObject> void dropTable(Class<T> entityClass) throws TSODBException;

    /**
     * Adds a single data object to local DB
     *
     * @return the operation's retCode
     * @throws TSODBException
     */
    <T extends ITSOBaseDBObject> RetCode appendSingleRowData(T dataObject, Class<T> objectType) throws TSODBException;

    <T extends ITSOBaseDBObject> RetCode updateTableRow(T dbObject, Class<T> clazz) throws TSODBException;

	<T extends ITSOBaseDBObject> RetCode deleteTableRow(T dataObject, Class<T> objectType) throws TSODBException;

}
