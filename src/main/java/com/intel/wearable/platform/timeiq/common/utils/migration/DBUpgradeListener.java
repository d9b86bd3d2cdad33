/*
 * Runs SDK data migrations when the database layer reports an upgrade, while creation needs no
 * work. Any database older than version 101 is taken through the SDKUpgradeUtil steps 101 to 121.
 */
package com.intel.wearable.platform.timeiq.common.utils.migration;

import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * Dao upgrade listener.
 */
public class DBUpgradeListener implements IDaoCreateUpdateConsumer {

	@Override
	public void onCreateCommand(IDbPlatformImpl platformImpl) throws TSODBException {
	}

	@Override
	public void onUpgradeCommand(IDbPlatformImpl platformImpl, int oldVersion, int newVersion) throws TSODBException {
		if (oldVersion < 101) {
			// The cast needs the platform implementation to also be an ISqlDb; otherwise a
			// ClassCastException is thrown.
			SDKUpgradeUtil util = new SDKUpgradeUtil((ISqlDb) platformImpl);
			util.upgrade(100, 121);
		}
	}


}
