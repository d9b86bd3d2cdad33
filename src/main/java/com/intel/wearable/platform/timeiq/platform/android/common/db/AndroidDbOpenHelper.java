/*
 * SQLiteOpenHelper subclass that hands schema creation and upgrade to a list of consumers and
 * exposes the opened database through the neutral ISqlDb wrapper. init must supply the consumers
 * before the first getDb call. Android runs onCreate or onUpgrade lazily inside
 * getWritableDatabase or getReadableDatabase when the file is new or its version is lower.
 * Consumers are called in list order, each in its own try/catch, so one consumer's TSODBException
 * is logged and the rest still run.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlHelper;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.ArrayList;

public class AndroidDbOpenHelper extends SQLiteOpenHelper implements ISqlHelper {

	private String m_dbName;
	private ArrayList<IDaoCreateUpdateConsumer> m_listenersToCreateOrUpgrade;
	private ITSOLogger m_logger;

	/**
	 * The two constructors differ only in where the Context comes from.
	 */
	public AndroidDbOpenHelper(String dbName, int version, Context context) {
		super(context, dbName, null, version);
		m_dbName = dbName;
		m_logger = CommonClassPool.getTSOLogger();
		m_logger.d(AndroidDbOpenHelper.class.getName(), "constructor was called");
	}

    public AndroidDbOpenHelper(String dbName, int version, IPlatformServices platformServices) {
        super((Context)platformServices.getContext(), dbName, null, version);
        m_dbName = dbName;
        m_logger = CommonClassPool.getTSOLogger();
        m_logger.d(AndroidDbOpenHelper.class.getName(), "constructor was called");
    }

	public void init(ArrayList<IDaoCreateUpdateConsumer> daoCreateUpdateConsumers) {
		// The list reference is stored, not copied, so later changes to the list are seen by the
		// callbacks.
		m_listenersToCreateOrUpgrade = daoCreateUpdateConsumers;
	}

    @Override
    public String getDbName() {
        return m_dbName;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the database name, so helpers for the same file hash alike.
        return m_dbName.hashCode();
    }

    @Override
    public ISqlDb getDb(boolean writable) {
		SQLiteDatabase db;
        if (writable) {
			// These calls may run onCreate or onUpgrade before they return, which is why init must
			// come first.
			db = super.getWritableDatabase();
        } else {
			db = super.getReadableDatabase();
        }

		ISqlDb res = null;

		// A null database is logged and null is returned, so callers must check the result.
		if (db != null) {
			res = new AndroidDbWrapper(db);
		} else {
			m_logger.e(AndroidDbOpenHelper.class.getName(), "Unable to get db");
        }

		return res;
	}

	@Override
	public void closeDb() {
		SQLiteDatabase db;
		// Reaches the instance through getWritableDatabase, which opens it if it is not already
		// open, and then closes it.
		db = super.getWritableDatabase();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
		AndroidDbWrapper wrapper = new AndroidDbWrapper(db);
		// Without init, creation ends with only an error log. Android then records the new
		// version, so onCreate is not repeated on the next open.
		if (m_listenersToCreateOrUpgrade == null) {
			m_logger.e(AndroidDbOpenHelper.class.getName(), "OnCreate called without listeners. Did you forgot to call init() ?");
		} else {
			for (int i = 0; i < m_listenersToCreateOrUpgrade.size(); i++) {
				// The consumer's simple class name is used to label the log lines.
				String groupNameInCaseOfException = m_listenersToCreateOrUpgrade.get(i).getClass().getSimpleName();
				try {
					m_listenersToCreateOrUpgrade.get(i).onCreateCommand(wrapper);
					m_logger.d(AndroidDbOpenHelper.class.getName(), "OnCreate was called on " + groupNameInCaseOfException);
				} catch (TSODBException e) {
					String currMessage = "Exception in 'OnCreate' on class => " + groupNameInCaseOfException;
					m_logger.e(AndroidDbOpenHelper.class.getName(), currMessage, e);
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AndroidDbWrapper wrapper = new AndroidDbWrapper(db);
		if (m_listenersToCreateOrUpgrade == null) {
			m_logger.e(AndroidDbOpenHelper.class.getName(), "OnUpgrade called without listeners. Did you forgot to call init() ?");
		} else {
			for (int i = 0; i < m_listenersToCreateOrUpgrade.size(); i++) {
				String groupNameInCaseOfException = m_listenersToCreateOrUpgrade.get(i).getClass().getSimpleName();
				try {
					// Every consumer receives the same version pair, for example 3 and 5, and must
					// handle any intermediate steps itself.
					m_listenersToCreateOrUpgrade.get(i).onUpgradeCommand(wrapper, oldVersion, newVersion);
					m_logger.d(AndroidDbOpenHelper.class.getName(), "OnUpgrade was called on " + groupNameInCaseOfException);
				} catch (TSODBException e) {
					String currMessage = "Exception in 'OnUpgrade' on class => " + groupNameInCaseOfException;
					m_logger.e(AndroidDbOpenHelper.class.getName(), currMessage, e);
					e.printStackTrace();
				}
			}
		}

	}


}
