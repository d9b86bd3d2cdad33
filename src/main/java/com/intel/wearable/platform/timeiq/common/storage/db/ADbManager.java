/*
 * Keeps a registry of named databases, shared by every instance because the map is static, and
 * hands out database handles from it. registerDb asks the subclass's getAndInitPlatformDb for a
 * platform helper and stores it under its name. getDbByName and getDefaultDb then look that helper
 * up and ask it for a readable or writable handle. The unregister methods close helpers and drop
 * them from the map, so a name must be registered again before it can be fetched.
 */
package com.intel.wearable.platform.timeiq.common.storage.db;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @file		ADbManager.java
 * 
 * 				---------------------------
 * 
 * @brief		Database abstract Manager
 * 
 * 
 *
 */
public abstract class ADbManager implements IDbManager
{

	/**
	 * Static, so a database registered through one manager instance is visible to, and can be
	 * unregistered by, every other instance.
	 */
	private static Hashtable<String,ISqlHelper> m_dbs = new Hashtable<String,ISqlHelper>();
	/**
	 * Per instance, unlike the registry; it names the entry getDefaultDb looks up and is not
	 * checked against the registry until then.
	 */
	private		   String						m_defaultDb;
	
	//default dbs
	protected static String MAIN_DB_NAME = "MainDb";
	public static String TEST_DB_NAME = "TestDb";
	
	public ADbManager()
	{
		// A fresh manager defaults to the main database, so getDefaultDb throws until "MainDb" has
		// been registered or setDefaultDb picks another name.
		m_defaultDb = MAIN_DB_NAME;		
	};
	
	@Override
	public synchronized void registerDb(String dbName, 
										int dbVersion,
										final ArrayList<IDaoCreateUpdateConsumer> list)
	{
		// Registering the same name twice throws rather than replacing the helper, so the old
		// helper is never left open and unreachable.
		if(m_dbs.containsKey(dbName))
		{
			throw new RuntimeException("Db already registered!");
		}
		else
		{
			// The helper is built before it is stored, so if creation throws, the name stays
			// unregistered and registerDb can be called again.
			ISqlHelper dbPlatformImpl = getAndInitPlatformDb(dbName, dbVersion, list);
			m_dbs.put(dbName, dbPlatformImpl);
		}
	}
	
	@Override
	public synchronized void unregisterSpecificDb(String dbName)
	{
		if(m_dbs!=null)
		{
			for (Enumeration<ISqlHelper> e = m_dbs.elements(); e.hasMoreElements(); ) 
			{
				ISqlHelper sqlDB = e.nextElement();
				// A helper matches only when the name it reports equals dbName; a null dbName or a
				// null helper never matches, so nothing is closed.
				if (sqlDB!=null && dbName!=null && dbName.equals(sqlDB.getDbName())) 
				{
					sqlDB.closeDb();
					// The entry is removed by the dbName key, and the loop stops at once rather
					// than reading further from the enumeration after the map has changed.
					m_dbs.remove(dbName);
					break;
				}
			}

		}
	}
	
	@Override
	public synchronized void unregisterAllDbs()
	{
		if(m_dbs!=null)
		{
			for (Enumeration<ISqlHelper> e = m_dbs.elements(); e.hasMoreElements(); ) 
			{
				ISqlHelper sqlDB = e.nextElement();
				if (sqlDB!=null) 
				{
					sqlDB.closeDb();
				}
			}

			// Every helper is closed before the map is emptied in one step, so the removal does
			// not happen while the enumeration is still in use.
			m_dbs.clear();
		}
	}
	
	@Override
	public ISqlDb getDbByName(String dbName, boolean isWritable)
	{
		// An unknown name throws rather than returning null; the helper decides what the
		// isWritable flag does.
		if(m_dbs.containsKey(dbName))
		{
			return (m_dbs.get(dbName)).getDb(isWritable);
		}
		else
		{
			throw new RuntimeException("Db not registered!");
		}
	}
	
	@Override
	public ISqlDb getDefaultDb(boolean isWritable)
	{
		return (getDbByName(m_defaultDb, isWritable));
	}
	
	@Override
	public void setDefaultDb(String dbName) 
	{
		m_defaultDb = dbName;
	}
	
	protected abstract ISqlHelper getAndInitPlatformDb(String dbName, int dbVersion, final ArrayList<IDaoCreateUpdateConsumer> list);
}
