/*
 * Implements ISqlDb over an Android SQLiteDatabase, forwarding transaction, version, query and
 * write calls. It translates between the neutral IContentValues and ICursor types and Android's
 * own. Write methods expect content values from createContentValues, because they cast them back
 * to AndroidContentValuesWrapper. The OrThrow variants and execSQL turn Android SQLException into
 * TSOSqlDbException, while insert, replace, delete and update pass on SQLite's return value.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.TSOSqlDbException;

public class AndroidDbWrapper implements ISqlDb {

	private final SQLiteDatabase m_db;

	public AndroidDbWrapper(SQLiteDatabase db) {
		m_db = db;
	}

	
	/**
	 * The returned cursor belongs to the caller, who must close it.
	 */
	private ICursor getCursor(Cursor cursor) {
		return new AndroidCursorWrapper(cursor);
	}


	@Override
	public void beginTransaction() {
		m_db.beginTransaction();
	}

	@Override
	public void beginTransactionNonExclusive() {
		m_db.beginTransactionNonExclusive();
	}

	@Override
	public void endTransaction() {
		m_db.endTransaction();		
	}

	@Override
	public IContentValues createContentValues() {
		return new AndroidContentValuesWrapper();
	}

	@Override
	public void setTransactionSuccessful() {
		m_db.setTransactionSuccessful();
	}

	@Override
	public boolean inTransaction() {
		return m_db.inTransaction();
	}

	@Override
	public boolean isDbLockedByCurrentThread() {
		return m_db.isDbLockedByCurrentThread();
	}

	@Override
	public int getVersion() {
		return m_db.getVersion();
	}

	@Override
	public void setVersion(int version) {
		m_db.setVersion(version);
	}

	@Override
	public ICursor rawQuery(String query) {
		// No selection arguments are passed, so the query text must be complete as given.
		ICursor res = getCursor(m_db.rawQuery(query, null));
		return res;
	}

    private ContentValues getAndroidContentValues(IContentValues contentValues) {
        // Any other IContentValues implementation fails here with ClassCastException.
        AndroidContentValuesWrapper contentValuesWrapper = (AndroidContentValuesWrapper) contentValues;
        return  contentValuesWrapper.getAndroidCV();
    }

	@Override
	public long insert(String table, IContentValues values) {
        ContentValues androidCV = getAndroidContentValues(values);
        // Android's insert returns -1 on error instead of throwing; otherwise it returns the new
        // row id.
        long res = m_db.insert(table, null,androidCV);
		return res;
	}
	
	@Override
	public long insertOrThrow(String table, IContentValues values) throws TSOSqlDbException {
		try {
			long res = m_db.insertOrThrow(table, null, getAndroidContentValues(values));
			return res;
		} catch (SQLException sqlException) {			
			throw new TSOSqlDbException(sqlException);
		}
		
	}

	@Override
	public long replace(String table, IContentValues values) {
        // A row conflicting on a unique key is removed and the new row inserted; -1 signals an
        // error.
        long res = m_db.replace(table, null,getAndroidContentValues(values));
		return res;
	}

	@Override
	public long replaceOrThrow(String table, IContentValues values) throws TSOSqlDbException {
		try {
			long res = m_db.replaceOrThrow(table, null, getAndroidContentValues(values));
			return res;
		} catch (SQLException sqlException) {
			throw new TSOSqlDbException(sqlException);
		}
	}



	@Override
	public int delete(String tableName, String whereClause) {
		// A null where clause deletes every row; the count of deleted rows is returned.
		int res = m_db.delete(tableName, whereClause, null);
		return res;
	}
	
	@Override
	public int update(String table, IContentValues values, String whereClause) {
		// Returns the number of rows changed; with no where arguments, any values must be written
		// into the clause itself.
		int res = m_db.update(table, getAndroidContentValues(values), whereClause, null);
		return res;
	}

	@Override
	public void execSQL(String sql) throws TSOSqlDbException {
		try {
			// SQLiteDatabase.execSQL runs a single statement, so the script is split on semicolons
			// and run piece by piece in order. For example, "CREATE TABLE a(x);CREATE TABLE b(y)"
			// makes two calls. A failure stops the remaining pieces, and earlier pieces stay
			// applied unless an enclosing transaction is ended without success.
			String[] sepSql = sql.split(";");
			for (String currSql : sepSql) {
				m_db.execSQL(currSql);
			}
		} catch (SQLException sqlException) {
			throw new TSOSqlDbException(sqlException);
		}
	}

	@Override
	public boolean needUpgrade(int newVersion) {
		// True when the database's stored version is lower than newVersion.
		return m_db.needUpgrade(newVersion);
	}

}
