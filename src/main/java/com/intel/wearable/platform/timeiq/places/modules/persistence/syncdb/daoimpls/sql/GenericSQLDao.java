/*
 * Persists objects of type T as JSON text in one SQL table, whose name and control setting come
 * from the source definition, with each row keyed by the object's Id. Reads run SELECT queries and
 * deserialize the JSON column of each row. Writes serialize with the resolved JSON utility and
 * insert, update or run raw SQL while holding m_lock. Every write returns a Future wrapping a
 * QueryResult that is already built. addObjects and multiTransaction group several single-object
 * writes in one database transaction, and onCreateCommand and onUpgradeCommand run the table DDL
 * supplied by the create/update strategy.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.TSOSqlDbException;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ICreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.DefaultSQLCreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GenericSQLDao < T extends ITSOBaseDBObject > implements  IDaoCreateUpdateConsumer ,IGenericDaoImpl< T> {


    /**
     * These names serve both in the Id WHERE clauses and as content-value keys, so they must match
     * the columns that the strategy's table definition creates.
     */
    public static final String OBJ_AS_JSON_COL_NAME = "objectAsJson";
    public static final String  ID_COL_NAME = "Id";

    /**
     * Reads take the JSON by position 1 of each SELECT * row rather than by name, so the table
     * layout must keep the JSON column at that position.
     */
    public static final int OBJ_AS_JSON_COL_NAME_IDX = 1;

    /**
     * Starts as NA; the constructor replaces it with the value the source definition gives for the
     * deserialize class.
     */
    protected DataBaseControl m_DBControl = DataBaseControl.NA;

    protected Class<T> m_deserializeClass;
    protected String m_tableName;
    protected ICreateUpdateStrategy m_createUpdateStrategy;
    protected IJSONUtils s_JSONUtils;
    protected IDbManager m_dbManager;
    protected ITSOLogger m_logger;
    /**
     * Guards every write and DDL command of this instance. addObjects and multiTransaction hold it
     * while calling addObject, updateObject and deleteObject, which take it again; this works
     * because Java monitors are reentrant.
     */
    protected Object m_lock = new Object();

    /**
     * The table name must be set before the default strategy is built, since the strategy is
     * constructed from it. The JSON utility and the database manager are resolved from the class
     * factory.
     */
    public GenericSQLDao(IDBSourceDefinition taskSourceDefinition, Class<T> deserializeClass){

        m_deserializeClass = deserializeClass;
        m_DBControl = taskSourceDefinition.getDbControl(m_deserializeClass);
        m_tableName = taskSourceDefinition.getDbCollectionName(deserializeClass);
        m_createUpdateStrategy = new DefaultSQLCreateUpdateStrategy(m_tableName);
        s_JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        m_dbManager = ClassFactory.getInstance().resolve(IDbManager.class);
        m_logger = CommonClassPool.getTSOLogger();

    }

    /**
     * The delegated constructor first builds a default strategy, which is then replaced by the one
     * given here.
     */
    public GenericSQLDao(IDBSourceDefinition taskSourceDefinition, Class<T> deserializeClass,  ICreateUpdateStrategy sqlCreateUpdateStrategy)
    {
        this(taskSourceDefinition,deserializeClass);
        m_createUpdateStrategy = sqlCreateUpdateStrategy;
    }

    @Override
    public DataBaseControl getDBControl() {
        return m_DBControl;
    }

    @Override
    public Class<T> getDeserializeClass() {
        return m_deserializeClass;
    }

    @Override
    public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
        List<T> retList = null;
        ICursor c = null;
        Exception exception = null;
        // The userId argument plays no part in the query, so every row of the table is returned.
        String query = "SELECT * FROM " + m_tableName;
        try {
            ISqlDb db = m_dbManager.getDefaultDb(true);
            retList = new ArrayList< >();
            c = db.rawQuery(query);
            // On an empty table, moveToFirst returns false and the empty list is the result.
            // Otherwise the loop reads a row, then stops on the last row or advances, so each row
            // is read once.
            if (c.moveToFirst()) {
                boolean doWhile;
                do {
                    String jsonStr = c.getString(OBJ_AS_JSON_COL_NAME_IDX);
                    retList.add(s_JSONUtils.fromJson(jsonStr, m_deserializeClass));
                    if (c.isLast()) {
                        doWhile = false;
                    } else {
                        c.moveToNext();
                        doWhile = true;
                    }
                } while (doWhile);
            }
        } catch (Exception e){
            // Any failure, including a JSON parse error on a single row, is kept and rethrown as
            // TSODBException after the cursor is closed, so no partial list is returned.
            m_logger.w(GenericSQLDao.class.getSimpleName(),"Error running: " + query, e);
            exception = e;
        } finally {
            if(c!=null) {
                c.close();
            }
        }

        if(exception !=null)
            throw new TSODBException(exception.getMessage(),exception);
        return retList;
    }

    @Override
    public T getObjectById(String userId, String objectId) throws TSODBException {
        T object = null;
        ICursor c = null;
        Exception exception = null;

        // The Id is escaped before it is placed in quotes. A missing row is not an error and gives
        // a null return, and if several rows shared an Id only the first would be read.
        String selection = ID_COL_NAME + " = '" + escapeSqlValue(objectId) + "'";
        String query = "SELECT * FROM " + m_tableName + " WHERE " + selection;
        try {
            ISqlDb db = m_dbManager.getDefaultDb(true);
            c = db.rawQuery(query);
            if (c.moveToFirst()) {
                String jsonStr = c.getString(OBJ_AS_JSON_COL_NAME_IDX);
                object = s_JSONUtils.fromJson(jsonStr, m_deserializeClass);
            } else{
                m_logger.d(GenericSQLDao.class.getSimpleName(), "Trying to get non existing item =>  ObjectId : "+objectId);
            }
        }  catch (Exception e){
            m_logger.w(GenericSQLDao.class.getSimpleName(), "Error while running " + query, e);
            exception = e;
        } finally {
            if(c!=null) {
                c.close();
            }
        }

        if(exception !=null)
            throw new TSODBException(exception.getMessage(),exception);
        return object;	}

    @Override
    public Future<QueryResult<DBResponse>> updateObject(T anObject) throws TSODBException {
        long res = 0;
        String json;
        // The WHERE clause is built before the lock is taken and matches on the escaped Id, while
        // the Id column itself is written with the raw Id.
        String where = ID_COL_NAME + " = '" + escapeSqlValue(anObject.getObjectId()) + "'";
        try {
            synchronized (m_lock) {
                json = s_JSONUtils.toJson(anObject);
                ISqlDb db = m_dbManager.getDefaultDb(true);
                IContentValues values = db.createContentValues();
                values.put(ID_COL_NAME, anObject.getObjectId());
                values.put(OBJ_AS_JSON_COL_NAME, json);
                    res = db.update(m_tableName, values, where);
            }
            // A positive update count means success. A zero count, as when no row has this Id, and
            // any exception both fall through to a NO_SUCH_ELEMENT result that carries the
            // object's Id.
            if (res > 0) {
                m_logger.d(GenericSQLDao.class.getSimpleName(), "updated "+m_tableName+" successfully!");
                    return createSuccessRetVal();
                } else {
                    m_logger.w(GenericSQLDao.class.getSimpleName(), "Error on update to " + m_tableName + "update data: " + json + " selection using: " + where);
                }
        } catch (Exception e) {
            m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
        }

        DBResponse dbResponse = new DBResponse(RetCode.NO_SUCH_ELEMENT, anObject.getObjectId());
        QueryResult<DBResponse> qRes = new QueryResult<>(dbResponse);
        return new NonBlockFuture<>(qRes);
    }

    @Override
    public Future<QueryResult<DBResponse>> upsertObject(T anObject) throws TSODBException {
        return null;
    }

    @Override
    public Future<QueryResult<DBResponse>> addObjects(List<T> objects) throws TSODBException {
        // Starts as success, so an empty list commits an empty transaction and reports success.
        // After the loop, res holds the result of the last add attempted.
        Future<QueryResult<DBResponse>> res = createSuccessRetVal();

        synchronized (m_lock) {
            ISqlDb db = m_dbManager.getDefaultDb(true);
            db.beginTransaction();
            try {
                boolean shouldFinish = true;

                // Example: with three objects where the second returns ALREADY_EXISTS, the loop
                // breaks after the second, shouldFinish stays false and the transaction is not
                // marked successful. The caller then gets that ALREADY_EXISTS result, and the
                // first insert is not kept either.
                for (int i = 0; i < objects.size(); i++) {
                    try {
                        res = addObject(objects.get(i));
                        // addObject in this class returns futures around results that are already
                        // built, so the 15-second wait comes back at once; the timeout branch only
                        // matters for a future that is not complete.
                        QueryResult<DBResponse> qRes = res.get(15, TimeUnit.SECONDS);

                        if (qRes.getResult().getRetCode() == RetCode.SUCCESS) {
                            shouldFinish = true;
                        } else {
                            shouldFinish = false;
                            break;
                        }
                    } catch (InterruptedException e) {
                        shouldFinish = false;
                        m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                        break;
                    } catch (ExecutionException e) {
                        shouldFinish = false;
                        m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                        break;
                    } catch (TimeoutException e) {
                        shouldFinish = false;
                        m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                        break;
                    } catch (Exception e) {
                        // An unexpected exception, such as a serialization failure inside
                        // addObject, is logged and rethrown to the outer catch, which replaces res
                        // with FAILED.
                        m_logger.e(GenericSQLDao.class.getSimpleName(), "Exception (to handle) " + e.getMessage(), e);
                        throw e;
                    }
                }
                if (shouldFinish) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                res = createFailedRetVal();
                m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);

            } finally {
                // endTransaction runs on every path, including the break and exception cases, so
                // the transaction begun above does not stay open.
                db.endTransaction();

            }
        }
        return res;
    }

    @Override
    public Future<QueryResult<DBResponse>> multiTransaction(
            List<DBObjectWithOperation<T>> objects) throws TSODBException {

        // As in addObjects, an empty list reports success, and res ends as the result of the last
        // operation that ran.
        Future<QueryResult<DBResponse>> res = createSuccessRetVal();

        synchronized (m_lock) {
            ISqlDb db = m_dbManager.getDefaultDb(true);
            db.beginTransaction();

            try {
                boolean shouldFinish = true;

                // a failed wait marks the transaction as failed but the remaining operations still run
                for (int i = 0; i < objects.size(); i++) {
                    try {
                        DBObjectWithOperation<T> dbObj = objects.get(i);
                        ITSOBaseDBObject obj = dbObj.getObject();
                        // Each operation goes to the matching single-object method, which takes
                        // m_lock again, with an unchecked cast to T. A null operation makes the
                        // switch throw; that exception reaches the outer catch and gives FAILED.
                        switch (dbObj.getOperation()) {
                            case CREATE: {
                                res = addObject((T) obj);
                                break;
                            }
                            case UPDATE: {
                                res = updateObject((T) obj);
                                break;
                            }
                            case DELETE: {
                                res = deleteObject((T) obj);
                                break;
                            }
                        }

                        QueryResult<DBResponse> qRes = res.get(15, TimeUnit.SECONDS);

                        // A non-success result, such as NO_SUCH_ELEMENT from updating a missing
                        // Id, stops the loop. A DELETE reports success even when no row matched,
                        // because runQueryByCommand fails only on an exception.
                        if (qRes.getResult().getRetCode() != RetCode.SUCCESS) {
                            shouldFinish = false;
                            break;
                        }
                    } catch (InterruptedException e) {
                        shouldFinish = false;
                        m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                    } catch (ExecutionException e) {
                        shouldFinish = false;
                        m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                    } catch (TimeoutException e) {
                        shouldFinish = false;
                        m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                    } catch (Exception e) {
                        m_logger.e(GenericSQLDao.class.getSimpleName(), "EXCEPTION (to handle) " + e.getMessage(), e);
                        throw e;
                    }
                }
                if (shouldFinish) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // As in addObjects, res is replaced with FAILED here, since the transaction
                // rolls back.
                res = createFailedRetVal();
                m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);

            } finally {
                db.endTransaction();
            }
        }
        return res;
    }

    /**
     * Builds a new completed SUCCESS future on each call; the response carries no object Id.
     */
    protected Future<QueryResult<DBResponse>> createSuccessRetVal() {
        Future<QueryResult<DBResponse>> res;
        DBResponse dbResponse = new DBResponse(RetCode.SUCCESS);
        QueryResult<DBResponse> qRes = new QueryResult<>(dbResponse);
        res =  new NonBlockFuture<>(qRes);
        return res;
    }

    /**
     * Same shape as createSuccessRetVal but with FAILED; the batch methods use it when their
     * transaction throws.
     */
    protected Future<QueryResult<DBResponse>> createFailedRetVal() {
        Future<QueryResult<DBResponse>> res;
        DBResponse dbResponse = new DBResponse(RetCode.FAILED);
        QueryResult<DBResponse> qRes = new QueryResult<>(dbResponse);
        res =  new NonBlockFuture<>(qRes);
        return res;
    }

    @Override
    public Future<QueryResult<DBResponse>> addObject(T anObject) throws TSODBException {
        // Serialization happens before the lock and outside the try, so an exception from toJson
        // reaches the caller instead of becoming a result.
        String json = s_JSONUtils.toJson(anObject);
        synchronized (m_lock) {
            long rowId = 0;
            ISqlDb db = m_dbManager.getDefaultDb(true);
            try {
                IContentValues values = db.createContentValues();
                values.put(ID_COL_NAME, anObject.getObjectId());
                values.put(OBJ_AS_JSON_COL_NAME, json);
                rowId = db.insertOrThrow(m_tableName, values);
                // Exceptions from insertOrThrow are caught here. Both they and a non-positive row
                // id lead to ALREADY_EXISTS, whatever the actual cause.
                if (rowId > 0) {
                    m_logger.d(GenericSQLDao.class.getSimpleName(), "added new object to " + m_tableName + "with id: " + anObject.getObjectId() + " successfully!");
                        return createSuccessRetVal();
                }
                else {
                    m_logger.w(GenericSQLDao.class.getSimpleName(), "Error on add new to " + m_tableName + " with data: " + json+" for Id = "+anObject.getObjectId());
                }
            } catch (Exception e) {
                m_logger.w(GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
            }
        }

        DBResponse dbResponse = new DBResponse(RetCode.ALREADY_EXISTS, anObject.getObjectId());
        QueryResult<DBResponse> qRes = new QueryResult<>(dbResponse);
        return new NonBlockFuture<>(qRes);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId)
            throws TSODBException {
        m_logger.d(GenericSQLDao.class.getSimpleName(),"deleting all objects for user from " + m_tableName);

        // The userId is not used, so this empties the whole table.
        String queryString = "DELETE FROM " + m_tableName;
        return runQueryByCommand(queryString);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObject(T anObject) throws TSODBException {
        m_logger.d(GenericSQLDao.class.getSimpleName(),"deleting obj from " + m_tableName);
        // Succeeds even when no row has this Id, because runQueryByCommand reports only whether
        // execSQL threw.
        String queryString = "DELETE FROM " + m_tableName + " WHERE " + ID_COL_NAME + " = '" + escapeSqlValue(anObject.getObjectId()) + "'";
        return runQueryByCommand(queryString);
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObjects(List<T> objectsToDelete)
            throws TSODBException {
       Future<QueryResult<DBResponse>> res;
        // The empty case returns before any SQL is built, since an empty list would otherwise
        // leave a bare WHERE.
        if (objectsToDelete == null || objectsToDelete.isEmpty()) {
            String errorMsg = "deleteObjects() Got request to delete null or empty list from table-" + m_tableName + ", doing nothing and return";
            m_logger.d(GenericSQLDao.class.getSimpleName(), errorMsg);
            res = createSuccessRetVal();
        } else {
            m_logger.d(GenericSQLDao.class.getSimpleName(), "trying to delete " + objectsToDelete.size() + " objects from " + m_tableName);
            String queryString = "DELETE FROM " + m_tableName + " WHERE ";

            // Example: Ids a and b give DELETE FROM table WHERE Id = 'a' OR Id = 'b', with OR
            // placed between terms but not after the last one.
            for (int i = 0; i < objectsToDelete.size(); i++) {
                queryString += ID_COL_NAME + " = '" + escapeSqlValue(objectsToDelete.get(i).getObjectId()) + "'";
                if (i < objectsToDelete.size() - 1)
                    queryString += " OR ";
            }
            res = runQueryByCommand(queryString);
        }
        return res;
    }

    /**
     * Runs one statement under the lock. Any exception becomes a FAILED result instead of
     * propagating, and no count of affected rows is reported.
     */
    private Future<QueryResult<DBResponse>> runQueryByCommand(String queryString) {
        try {
            synchronized (m_lock) {
                ISqlDb db = m_dbManager.getDefaultDb(true);
                db.execSQL(queryString);
            }
        } catch (Exception e) {
            m_logger.w(GenericSQLDao.class.getSimpleName(), "query-" + queryString + " failed with exception-" + e.getMessage());
            DBResponse dbResponse = new DBResponse(RetCode.FAILED);
            QueryResult<DBResponse> qRes = new QueryResult<>(dbResponse);
            return new NonBlockFuture<>(qRes);
        }

        return createSuccessRetVal();
    }

    @Override
    public List<T> getAllAfterTimeStamp(String userId, long timesStamp)
            throws TSODBException {
                // Always throws, so timestamp queries cannot be used through this DAO.
                String errorMsg = "Method not relevant only for sync Object - TODO remove this method from the interface";
                m_logger.e(GenericSQLDao.class.getSimpleName(),errorMsg);
            throw new TSODBException(errorMsg);
    }


    @Override
    public List<T> getObjectsByIds(String userId,
                                   List<String> uniqueObjectIds) throws TSODBException {
        List<T> retList = null;
        ICursor c = null;
        Exception exception = null;
        // The database is fetched before the list is checked. A null or empty Id list returns the
        // empty list without running a query.
        ISqlDb db = m_dbManager.getDefaultDb(true);
        retList = new ArrayList< >();
        if(uniqueObjectIds!=null && uniqueObjectIds.size() != 0) {
            try {
                // Example: Ids x and y give SELECT * FROM table WHERE Id = 'x' OR Id = 'y'. Rows
                // come back in cursor order rather than list order, and a repeated Id matches its
                // row only once.
                String query = "SELECT * FROM " + m_tableName + " WHERE Id = '" + escapeSqlValue(uniqueObjectIds.get(0)) + "'";
                for (int i = 1; i < uniqueObjectIds.size(); i++)
                    query += " OR Id = '" + escapeSqlValue(uniqueObjectIds.get(i)) + "'";

                c = db.rawQuery(query);
                if (c.moveToFirst()) {
                    boolean doWhile;
                    do {
                        String jsonStr = c.getString(OBJ_AS_JSON_COL_NAME_IDX);
                        retList.add(s_JSONUtils.fromJson(jsonStr, m_deserializeClass));
                        if (c.isLast()) {
                            doWhile = false;
                        } else {
                            c.moveToNext();
                            doWhile = true;
                        }
                    } while (doWhile);
                }
            } catch (Exception e) {
                m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
                exception = e;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // As in getAllObjectsByUserId, a failure is rethrown only after the cursor has been
            // closed.
            if (exception != null)
                throw new TSODBException(exception.getMessage(), exception);
        }
            return retList;
    }

    @Override
    public void onCreateCommand(IDbPlatformImpl db) throws TSODBException {
        m_logger.d(GenericSQLDao.class.getSimpleName(),"GenericSQLDao trying to create Table-"  + m_tableName);
        runCommand(db,m_createUpdateStrategy.onCreateDB());
    }


    @Override
    public void onUpgradeCommand(IDbPlatformImpl db, int oldVersion,
                                 int newVersion) throws TSODBException {
        m_logger.d(GenericSQLDao.class.getSimpleName(),"GenericSQLDao trying to update Table-"  + m_tableName);
        // The old and new version numbers are ignored, so the same upgrade SQL runs for any
        // version change.
        runCommand(db,m_createUpdateStrategy.onUpdateDB());
    }

    /**
     * Casts the platform database to ISqlDb, so db must implement it. SQL errors become
     * TSODBException, while other exceptions, including a failed cast, are logged and rethrown
     * unchanged.
     */
    private void runCommand(IDbPlatformImpl db, IGenericDaoQuery<String> query) throws TSODBException {
        try {
            synchronized (m_lock) {
                ((ISqlDb) db).execSQL(query.getQuery());
            }
        } catch (TSOSqlDbException e) {
            m_logger.w(GenericSQLDao.class.getSimpleName(),e.getMessage(), e);
            throw new TSODBException(e.getMessage(),e);
        } catch (Exception e) {
            m_logger.e(GenericSQLDao.class.getSimpleName(), "EXCEPTION (to handle) " + e.getMessage(), e);
            throw e;
        }
    }

    // doubles single quotes so a value can be placed inside a quoted SQL string literal
    private static String escapeSqlValue(String value) {
        // Example: it's becomes it''s. A null stays null, and once concatenated into a query it
        // becomes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
