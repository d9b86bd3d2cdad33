/*
 * Forwards ICursor calls one-for-one to an Android Cursor, so query results can be read without
 * Android types. A fresh cursor sits before the first row, so moveToFirst or moveToNext must
 * succeed before columns are read. Whoever obtains the cursor must close it.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.db;

import android.database.Cursor;

import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;

public class AndroidCursorWrapper implements ICursor {
	
	private final Cursor m_cursor;
	
	public AndroidCursorWrapper(Cursor cursor) {
		m_cursor = cursor;		
	}

	public String getString(int idx) {
		return m_cursor.getString(idx);
	}

	public int getInt(int idx) {
		return m_cursor.getInt(idx);
		
	}

	public byte[] getBlob(int idx) {
		return m_cursor.getBlob(idx);
	}

	public boolean moveToNext() {
		return m_cursor.moveToNext();
	}

	public void close() {
		m_cursor.close();
	}

	@Override
	public boolean moveToFirst() {
		return m_cursor.moveToFirst();
	}

	@Override
	public int getColumnIndex(String name) {
		// Returns -1 when the result set has no column of that name; passing -1 on to the getters
		// fails.
		return m_cursor.getColumnIndex(name);
	}

	@Override
	public boolean isClosed() {
		return m_cursor.isClosed();
	}
	
	@Override
	public boolean isFirst() {
		return m_cursor.isFirst();
	}
	@Override
	public boolean isLast() {
		return m_cursor.isLast();
	}
}
