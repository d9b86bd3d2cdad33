/*
 * Migrates stored SDK data between versions by running one private step per version number, in
 * ascending order. upgrade walks each version after fromVersion up to toVersion and dispatches the
 * versions that have a step. Some steps rewrite JSON rows through raw cursors, some drop and
 * recreate or empty tables with SQL, and one reassigns rich-note owners through a DAO. The steps
 * share the database, JSON utility and logger set in the constructor. Each step catches its own
 * exceptions, logs them and returns false, which stops the remaining steps.
 */
package com.intel.wearable.platform.timeiq.common.utils.migration;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.utils.migration.dbObjects.TempOldDbObjectExample;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.usernote.UserRichNoteRecord;

import java.util.List;
import java.util.Map;

/**
 * This util class is responsible to manage all db updates from previous versions.
 */
public class SDKUpgradeUtil {

	private static final String TAG = "SDKUpgradeUtil";

	private IJSONUtils jsonUtil;
	private ISqlDb db;
	private ITSOLogger logger;

	private final IAuthorizationManager authorizationManager;
	private final IGenericDaoImpl<UserRichNoteRecord> userRichNoteRecordDao;

	/**
	 * Constructor.
	 */
	public SDKUpgradeUtil() {
		// Takes the database from the registered IDbManager and then delegates, so the same
		// service lookups apply.
		this(ClassFactory.getInstance().resolve(IDbManager.class).getDefaultDb(true));
	}

	/**
	 * Constructor.
	 * @param db Open database.
	 */
	public SDKUpgradeUtil(final ISqlDb db) {
		this.db = db;
		// The ClassFactory must already have these services registered when the upgrader is built.
		this.jsonUtil = ClassFactory.getInstance().resolve(IJSONUtils.class);
		this.logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
		this.authorizationManager = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
		this.userRichNoteRecordDao = DaoFactory.getDaoBySourceType(UserRichNoteRecord.class);
	}

	/**
	 * Upgrade DB according to given version
	 * @param fromVersion Old DB version.
	 * @param toVersion New DB version.
	 * @return Upgrade success.
	 */
	public boolean upgrade(final int fromVersion, final int toVersion) {
		logger.d(TAG, "upgrading sdk version from: " + fromVersion + " to: " + toVersion);

		boolean success = true;
		// Starts one past fromVersion because that version is already applied. For example,
		// upgrade(100, 121) runs steps 101 to 121, and only 101, 102, 105, 109, 111, 112 and 119
		// do work. If fromVersion is not below toVersion, the loop is skipped and true is
		// returned.
		for (int version = fromVersion + 1 ; version <= toVersion; version++) {

			switch (version) {
				case 101:
					success = upgradeTo101();
					break;
				case 102:
					success = upgradeTo102();
					break;
				case 105:
					success = upgradeTo105();
					break;
				case 109:
					success = upgradeTo109();
					break;
				case 111:
					success = upgradeTo111();
					break;
				case 112:
					success = upgradeTo112();
					break;
				case 119:
					success = upgradeTo119();
					break;
				// Versions without a step leave success as it was, which is true here because any
				// false has already returned.
				default:
					break;
			}

			// The first failing step ends the upgrade, and later versions are not attempted.
			if (!success) {
				return false;
			}
		}

		return success;
	}

	/**
	 * Rewrites the reminder source in the JSON of every row of three reminder tables and of
	 * AskReminder_DB. A value of "REMOTE" becomes ReminderSource.ASK, and any other value becomes
	 * USER. Each row must hold its id in column 0 and its JSON in column 1.
	 */
	private boolean upgradeTo105() {

		String[] remindersTypes = {"CallReminderInner_DB",
				"DoReminderInner_DB",
				"NotificationReminderInner_DB"};

		ICursor c = null;

		for (String remindersType : remindersTypes) {

			try {
				String queryString = "SELECT * FROM " + remindersType;
				c = db.rawQuery(queryString);

				// moveToFirst returns false on an empty table, so the body never runs. Inside the
				// loop, isLast stops it before moveToNext would move past the end.
				boolean moreRecords = c.moveToFirst();
				while (moreRecords) {
					String id = c.getString(0);
					String openItemJsonString = c.getString(1);

					Map<String, Object> openItemMap = jsonUtil.fromJsonToMap(openItemJsonString);

					if (openItemMap != null) {
						String reminderSource = (String) openItemMap.get("reminderSource");
						// Example: "REMOTE" gives ASK, while any other string or null gives USER.
						ReminderSource newType = "REMOTE".equals(reminderSource) ? ReminderSource.ASK : ReminderSource.USER;
						openItemMap.put("reminderSource", newType);
					}

					String newJson = jsonUtil.toJson(openItemMap);

					IContentValues values = db.createContentValues();

					values.put("objectAsJson", newJson);
					// The id is escaped because it is joined into the WHERE clause inside single
					// quotes.
					db.update(remindersType, values, "Id = '" + escapeSqlLiteral(id) + "'");

					if (c.isLast()) {
						break;
					} else {
						moreRecords = c.moveToNext();
					}
				}

			} catch (Exception e) {
				// A failure in any one table ends the whole step, and AskReminder_DB is then not
				// processed.
				logger.w(TAG, "Error while upgrading sdk: ", e);
				return false;

			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		try {
			String queryString = "SELECT * FROM AskReminder_DB";
			c = db.rawQuery(queryString);

			boolean moreRecords = c.moveToFirst();
			while (moreRecords) {
				String id = c.getString(0);
				String askReminderBaseJsonInfoString = c.getString(1);

				Map<String, Object> antenaAskReminder;
				antenaAskReminder = jsonUtil.fromJsonToMap(askReminderBaseJsonInfoString);


				// Starts as USER, so a non-REMOTE source is not marked ASK. The nested field is
				// only rewritten when the reminder map exists.
				ReminderSource newType = ReminderSource.USER;

				if (antenaAskReminder != null) {
					Map antenaReminderField = (Map) antenaAskReminder.get("reminder");
					if (antenaReminderField != null) {
						String reminderSource = (String) antenaReminderField.get("m_reminderSource");
						newType = "REMOTE".equals(reminderSource) ? ReminderSource.ASK : newType;
						antenaReminderField.put("m_reminderSource", newType);
					}
				}
				String newJson = jsonUtil.toJson(antenaAskReminder);

				IContentValues values = db.createContentValues();

				values.put("objectAsJson", newJson);
				db.update("AskReminder_DB", values, "Id = '" + escapeSqlLiteral(id) + "'");

				if (c.isLast()) {
					break;
				} else {
					moreRecords = c.moveToNext();
				}
			}

		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;

		}
		finally {
			if (c != null) {
					c.close();
				}
		}

		return true;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// Example: O'Neil becomes O''Neil, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Dropping before creating discards every existing RecurrenceManagerRecord_DB row and leaves
	 * an empty Id/objectAsJson table. IF EXISTS keeps the drop from failing when the table is
	 * absent.
	 */
	private boolean upgradeTo102() {
		try {
			db.execSQL("DROP TABLE IF EXISTS RecurrenceManagerRecord_DB");
			String createRecurrenceManagerTableQuery = "CREATE TABLE IF NOT EXISTS RecurrenceManagerRecord_DB " +
					"(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL);";
			db.execSQL(createRecurrenceManagerTableQuery);

			return true;
		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		}
	}

	/**
	 * Uses the same drop-and-recreate pattern for DBPolicyMode_DB, so its stored rows are lost.
	 */
	private boolean upgradeTo101() {

		try {
			db.execSQL("DROP TABLE IF EXISTS DBPolicyMode_DB");
			String createDBPolicyModeDBTable = "CREATE TABLE IF NOT EXISTS DBPolicyMode_DB " +
					"(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL);";
			db.execSQL(createDBPolicyModeDBTable);


			return true;
		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		}
	}

	/**
	 * Uses the same drop-and-recreate pattern for BlockRoutinesRecord_DB.
	 */
	private boolean upgradeTo109() {

		try {
			db.execSQL("DROP TABLE IF EXISTS BlockRoutinesRecord_DB");
			String createDBPolicyModeDBTable = "CREATE TABLE IF NOT EXISTS BlockRoutinesRecord_DB " +
					"(Id TEXT NOT NULL UNIQUE, objectAsJson TEXT NOT NULL);";
			db.execSQL(createDBPolicyModeDBTable);

			return true;
		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		}
	}

	/**
	 * Empties two tables but keeps their schemas. Unlike DROP IF EXISTS, DELETE FROM fails on a
	 * missing table, and the step then returns false.
	 */
	private boolean upgradeTo111() {

		try {
			String SQL = "DELETE FROM DBPolicyMode_DB";
			db.execSQL(SQL);

			SQL = "DELETE FROM VisitInPlaceModuleState_DB";
			db.execSQL(SQL);

			return true;
		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		}
	}

	/**
	 * Empties DBPolicyMode_DB again, so a database that already ran step 111 is cleared once more.
	 */
	private boolean upgradeTo112() {

		try {
			String SQL = "DELETE FROM DBPolicyMode_DB";
			db.execSQL(SQL);

			return true;
		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		}
	}

	/**
	 * Loads the current user's rich-note records and sets the signed-in identifier on any record
	 * whose stored userId differs; only those records are updated. A null list means there is
	 * nothing to change. Missing user info surfaces as an exception, which is logged, and the step
	 * returns false.
	 */
	private boolean upgradeTo119() {

		try {
			String userId = authorizationManager.getUserInfo().getIdentifier();
			List<UserRichNoteRecord> list = userRichNoteRecordDao.getAllObjectsByUserId(userId);
			if (list != null) {
				for (UserRichNoteRecord record : list) {
					if (!userId.equals(record.getUserId())) {
						record.setUserId(userId);
						userRichNoteRecordDao.updateObject(record);
					}
				}
			}
			return true;
		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		}
	}

	/**
	 * Reads every TSOBeEvent_DB row and parses its JSON column into TempOldDbObjectExample.
	 * Nothing is written back, so the database is left unchanged.
	 */
	private boolean upgradeToNExample() {


		ICursor c = null;

		try {
			String queryString = "SELECT * FROM TSOBeEvent_DB";
			c = db.rawQuery(queryString);

			boolean moreRecords = c.moveToFirst();
			while (moreRecords) {

				String objectAsJson = c.getString(1);

				TempOldDbObjectExample replace = jsonUtil.fromJson(objectAsJson,
								TempOldDbObjectExample.class);

				if (c.isLast()) {
					break;
				} else {
					moreRecords = c.moveToNext();
				}
			}

		} catch (Exception e) {
			logger.w(TAG, "Error while upgrading sdk: ", e);
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return true;
	}

}
