/*
 * Declares a key-to-value container for string, int and boolean values, which ISqlDb creates and
 * passes to its insert, replace and update calls.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

public interface IContentValues
{
	public void put(String key, String value);
	public void put (String key, int intval);
	public void put (String key, boolean value);
	public void remove(String key);
	public Object get(String key);

}
