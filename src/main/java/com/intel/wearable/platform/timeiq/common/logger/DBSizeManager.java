/*
 * Reads the configured maximum database size in megabytes from build prefs and the current file
 * size from the database manager. It logs the size at error level when it exceeds the limit and at
 * debug level otherwise.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.places.utils.PlacesUtil;

import java.io.IOException;

public class DBSizeManager {
	private static final String TAG = "DBSizeManager";

	public static void checkDBSize() {


		PlacesUtil.convertSizeInMBToBytes(10L);
		IBuildPrefs iBuildPrefs =  ClassFactory.getInstance().resolve(IBuildPrefs.class);
		long maxDBSize = iBuildPrefs.getLong(LogFilePrefs.MAX_DB_SIZE_IN_MB);
		long maxDBSizeinBytes = PlacesUtil.convertSizeInMBToBytes(maxDBSize);
		IDbManager iDbManager = ClassFactory.getInstance().resolve(IDbManager.class);
		long DBSize = 0;
		// An IOException leaves DBSize at 0, so a read failure also ends in the "DB size is 0"
		// log.
		try {
			DBSize = iDbManager.getDBFileSize();
		} catch (IOException e) {
			e.printStackTrace();
			TSOLogger.get().e(TAG, "problem obtaining DB size");
		}
		// A zero size is never compared against the limit.
		if (DBSize != 0) {
			if (DBSize > maxDBSizeinBytes) {
				TSOLogger.get().e(TAG, "The size of DB is currently " + PlacesUtil.convertSizeInBytesToMB(DBSize) + " MB (" + DBSize + " bytes)");
			} else {
				TSOLogger.get().d(TAG, "The size of DB is currently " + PlacesUtil.convertSizeInBytesToMB(DBSize) +
						" MB (" + DBSize + " bytes)");
			}
		} else {
		    TSOLogger.get().e(TAG,"DB size is 0");
        }
	}
}
