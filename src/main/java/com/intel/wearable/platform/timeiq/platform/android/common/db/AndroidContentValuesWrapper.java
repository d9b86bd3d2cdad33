/*
 * Holds an Android ContentValues behind the neutral IContentValues interface, so storage code can
 * build rows without Android types. AndroidDbWrapper later unwraps it through getAndroidCV to pass
 * it to SQLiteDatabase.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.db;

import android.content.ContentValues;

import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;

public class AndroidContentValuesWrapper implements IContentValues {
	
	private ContentValues m_values;
	
	
	public AndroidContentValuesWrapper() {
		m_values = new ContentValues();
	}


	public void put(String key, int value) {
		m_values.put(key, value);
	}

	public void put(String key, String value) {
		m_values.put(key, value);
	}

	public void put(String key, boolean value) {
		m_values.put(key, value);		
	}

	public Object get(String key) {
		return m_values.get(key);
		
	}

	public void remove(String key) {
		m_values.remove(key);		
	}
	
	/**
	 * Returns the live map, so later puts through this wrapper change what the caller received.
	 */
	public ContentValues getAndroidCV() {
		return m_values;
	}

}
