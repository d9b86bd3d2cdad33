/*
 * Stores SuggestionsDaoRecord snapshots through the shared StatePersistence base. The protected
 * constructor looks up the DAO registered for the record class and uses the process logger. The
 * public constructor accepts any DAO and logger. Both pass 0 and Long.MAX_VALUE as the base's last
 * two arguments.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.places.modules.persistence.StatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

public class SuggestionsDaoStatePersistence extends StatePersistence<SuggestionsDaoRecord> {
    protected SuggestionsDaoStatePersistence(long snapshotTime) {
        this(DaoFactory.<SuggestionsDaoRecord>getDaoBySourceType(SuggestionsDaoRecord.class), snapshotTime, TSOLogger.get());
    }

    public SuggestionsDaoStatePersistence(IGenericDaoImpl<SuggestionsDaoRecord> dao, long snapshotTime, ITSOLogger logger) {
        super(dao, snapshotTime, logger, 0, Long.MAX_VALUE);
    }
}
