/*
 * Supplies the schema queries for a sync table that holds each object's JSON with a unique Id, a
 * numeric timeStamp and its daoType.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.ICreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

public class SyncSQLCreateUpdateStrategy implements ICreateUpdateStrategy {
    private String m_tableName;

    public SyncSQLCreateUpdateStrategy(String tableName) {
        m_tableName = tableName;
    }

    @Override
    public IGenericDaoQuery<String> onCreateDB() throws TSODBException {
            // On first creation an existing table of the same name is kept as it is.
            String query = "CREATE TABLE IF NOT EXISTS  "+m_tableName+ "(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL, timeStamp NUMERIC NOT NULL, daoType TEXT NOT NULL );";
            return new StringDaoQuery(query);
    }

    @Override
    public IGenericDaoQuery<String> onUpdateDB() throws TSODBException {
        String dropQuery = "DROP TABLE IF EXISTS "+m_tableName+";";
        // Unlike onCreateDB, an update drops the table and recreates it, so every stored row is
        // lost; both statements are joined into one query string.
        String query = dropQuery+"CREATE TABLE "+m_tableName+ "(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL, timeStamp NUMERIC NOT NULL, daoType TEXT NOT NULL );";
        return new StringDaoQuery(query);
    }
}
