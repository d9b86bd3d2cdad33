/*
 * Declares a forward-moving result cursor: position it with moveToFirst and moveToNext, then read
 * columns by index, which getColumnIndex resolves from a column name.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

/**
 * @file		ICursor.java
 * 
 * 				---------------------------
 * 
 * 
 * @brief		Interface for Cursor holder
 * 
 *
 */
public interface ICursor 
{	
	public void 	close();
	public boolean 	moveToFirst();
	public boolean 	moveToNext();
	public byte[] 	getBlob(int columnIndex);
	public String 	getString(int columnIndex);
	public int 		getColumnIndex(String columnName);
	public int 		getInt(int columnIndex);
	public boolean 	isClosed();
	public boolean 	isLast();
	public boolean 	isFirst();
}
