/*
 * Stores one BlockRoutinesRecord per user through a generic DAO by extending StatePersistence. The
 * protected constructor looks up the DAO registered for BlockRoutinesRecord and the process-wide
 * logger, while the public one takes both injected. The cloneState override gives the superclass
 * deep copies, so a copy and the original do not share BlockData sets.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.places.modules.persistence.StatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

/**
 * Persists and retrieves the blocked routines record state.
 */
public class BlockRoutineRecordStatePersistence extends StatePersistence<BlockRoutinesRecord> {

    protected BlockRoutineRecordStatePersistence(long userId) {
        this(DaoFactory.getDaoBySourceType(BlockRoutinesRecord.class), userId, TSOLogger.get());
    }

    public BlockRoutineRecordStatePersistence(IGenericDaoImpl<BlockRoutinesRecord> dao, long userId, ITSOLogger logger) {
        // The 0 and Long.MAX_VALUE bounds are passed unchanged to StatePersistence.
        super(dao, userId, logger,  0, Long.MAX_VALUE);
    }

    @Override
    protected BlockRoutinesRecord cloneState(BlockRoutinesRecord state) {
        // A null state stays null instead of failing in deepClone.
        return state == null ? null : state.deepClone();
    }
}
