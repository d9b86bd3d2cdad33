/*
 * Keeps sync records in a SQL table, one row per object holding its Id, its JSON form, its
 * modification timestamp as text and its type name, and reads them back oldest first for one type.
 * Lookups by source type go to a separate ISyncDao, either built here or passed in. Inserts and
 * updates take m_lock around the database write. Each write's outcome is returned as an already
 * completed NonBlockFuture instead of being thrown.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql;

import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.SyncSQLCreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.SyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

public class SyncSQLDao extends GenericSQLDao<SyncObject> implements ISyncDao {

    /**
     * Column names shared by the query in getFirstXObjectsBySourceType and the values written by
     * addObject and updateObject, so renaming one changes both reads and writes.
     */
    public static final String TIME_STAMP_NAME = "timeStamp";
    public static final String DAO_TYPE = "daoType";

    /**
     * Receives every getAllObjectsBySourceType call; this class adds nothing to that path.
     */
    private final ISyncDao m_syncDao;


    public SyncSQLDao(IDBSourceDefinition dbSourceDefinition) {
        // Only this constructor hands the base class a SyncSQLCreateUpdateStrategy named after the
        // SyncObject collection; the two-argument one below passes none.
        super(dbSourceDefinition, SyncObject.class, new SyncSQLCreateUpdateStrategy(dbSourceDefinition.getDbCollectionName(SyncObject.class)));
        m_syncDao = new SyncDao();
    }

    public SyncSQLDao(IDBSourceDefinition dbSourceDefinition, ISyncDao syncDao) {
        super(dbSourceDefinition, SyncObject.class);
        m_syncDao = syncDao;
    }


    @Override
    public Collection<SyncObject> getAllObjectsBySourceType(String sourceName, Class<? extends ITSOBaseDBObject> daoType) throws TSODBException {
        return m_syncDao.getAllObjectsBySourceType(sourceName, daoType);
    }


    @Override
    public Collection<SyncObject> getFirstXObjectsBySourceType(DaoType daoType, int numOfObjs) throws TSODBException {

        // Stays empty when no row matches, so callers get an empty list rather than null.
        List<SyncObject> retVal = new ArrayList<>();
        ICursor cursor = null;
        try {
            ISqlDb sqlDB = m_dbManager.getDefaultDb(true);
            StringBuilder stringBuilder = new StringBuilder();
            // For example, a DaoType named X and numOfObjs 10 build SELECT * FROM the table WHERE
            // daoType='X' ORDER BY timeStamp ASC LIMIT 10.
            stringBuilder.append("SELECT * FROM ")
                    .append(m_tableName)
                    .append(" WHERE ")
                    .append(DAO_TYPE)
                    .append("=")
                    .append("'").append(daoType.name()).append("'")
                    .append(" ORDER BY ")
                    .append(TIME_STAMP_NAME)
                    .append(" ASC")
                    .append(" LIMIT ")
                    .append(numOfObjs);

            cursor = sqlDB.rawQuery(stringBuilder.toString());
            // An empty result makes moveToFirst false, so the loop is skipped; inside it, isLast
            // ends the loop after the final row is read.
            if (cursor.moveToFirst()) {
                boolean hasMoreData = true;
                while (hasMoreData) {
                    // column 1 holds the object serialized as JSON
                    String place = cursor.getString(1);
                    retVal.add(s_JSONUtils.fromJson(place, m_deserializeClass));
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    } else {
                        hasMoreData = false;
                    }
                }
            }
        } catch (Exception x) {
            // Any failure, including a row whose JSON cannot be parsed, is logged and rethrown as
            // TSODBException, so no partial list is returned.
            m_logger.e(SyncSQLDao.class.getSimpleName(), x.getMessage(), x);
            throw new TSODBException(x.getMessage(), x);
        } finally {

            // Runs on both the normal and the failing path, so the cursor is closed even when
            // parsing throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;

    }

    @Override
    public Future<QueryResult<DBResponse>> addObject(SyncObject theObject) throws TSODBException {

        // Serialized before taking the lock, so the JSON work does not hold up other writers.
        String placeAsJSON = s_JSONUtils.toJson(theObject);

        synchronized (m_lock) {
            ISqlDb m_dataBase = m_dbManager.getDefaultDb(true);
            try {
                IContentValues values = m_dataBase.createContentValues();
                values.put("Id", theObject.getObjectId());
                values.put("objectAsJson", placeAsJSON);
                values.put(TIME_STAMP_NAME, String.valueOf(theObject.getModificationTimeStamp()));
                values.put(DAO_TYPE, theObject.getDeserializeClassType().name());


                // A positive return counts as success; zero or less falls through to the reply
                // below.
                long ret = m_dataBase.insert(m_tableName, values);
                if (ret > 0) {
                    m_logger.d(SyncSQLDao.class.getSimpleName(), "added new object to " + m_tableName + "successfully!");
                    return createSuccessRetVal();
                } else {
                    m_logger.e(SyncSQLDao.class.getSimpleName(), "Error on add new to " + m_tableName);
                }
            } catch (Exception x) {
                m_logger.e(SyncSQLDao.class.getSimpleName(), x.getMessage(), x);
            }
        }

        // Reached after a nonpositive insert result or any caught exception, and both report
        // ALREADY_EXISTS with the object's Id.
        DBResponse response = new DBResponse(RetCode.ALREADY_EXISTS, theObject.getObjectId());
        QueryResult<DBResponse> queryResult = new QueryResult<>(response);
        return new NonBlockFuture<>(queryResult);
    }

    @Override
    public Future<QueryResult<DBResponse>> updateObject(SyncObject objectToUpdate) throws TSODBException {
        try {
            final String placeAsJSON;
            long result;
            synchronized (m_lock) {
                // Unlike addObject, serialization here happens while the lock is held.
                placeAsJSON = s_JSONUtils.toJson(objectToUpdate);
                ISqlDb m_dataBase = m_dbManager.getDefaultDb(true);
                IContentValues args = m_dataBase.createContentValues();
                args.put("Id", objectToUpdate.getObjectId());
                args.put("objectAsJson", placeAsJSON);
                args.put(TIME_STAMP_NAME, String.valueOf(objectToUpdate.getModificationTimeStamp()));
                args.put(DAO_TYPE, objectToUpdate.getDeserializeClassType().name());
                // quotes in the id are doubled so they stay inside the SQL literal
                result = m_dataBase.update(m_tableName, args, "Id = '" + String.valueOf(objectToUpdate.getObjectId()).replace("'", "''") + "'");
            }
            // The update returns how many rows changed, so zero means no row carried this Id.
            if (result > 0) {
                m_logger.d(SyncSQLDao.class.getSimpleName(), "updated " + m_tableName + " successfully!");
                return createSuccessRetVal();
            } else {
                m_logger.e(SyncSQLDao.class.getSimpleName(), "Error on update to " + m_tableName);
            }
        } catch (Exception x) {
            m_logger.e(SyncSQLDao.class.getSimpleName(), x.getMessage(), x);
        }

        // Returned when no row matched or an exception was caught, both reported as
        // NO_SUCH_ELEMENT.
        DBResponse response = new DBResponse(RetCode.NO_SUCH_ELEMENT, objectToUpdate.getObjectId());
        QueryResult<DBResponse> queryResult = new QueryResult<>(response);
        return new NonBlockFuture<>(queryResult);
    }


}
