/*
 * Supplies the table-creation query for a plain object table with a unique text Id and a JSON text
 * column.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.ICreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class DefaultSQLCreateUpdateStrategy implements ICreateUpdateStrategy {
    private String m_tableName;

    public DefaultSQLCreateUpdateStrategy(String tableName) {
        m_tableName = tableName;
    }

    @Override
    public IGenericDaoQuery<String> onCreateDB() throws TSODBException {
        // Create and update both return the same CREATE TABLE IF NOT EXISTS query, so an upgrade
        // leaves an existing table and its rows untouched.
        return  createTableIfNotExist();
    }

    @Override
    public IGenericDaoQuery<String> onUpdateDB() throws TSODBException {
        return  createTableIfNotExist();
    }

    private  IGenericDaoQuery<String>  createTableIfNotExist(){
        String query = "CREATE TABLE IF NOT EXISTS  "+m_tableName+ "(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL);";
        return new StringDaoQuery(query);
    }

}
