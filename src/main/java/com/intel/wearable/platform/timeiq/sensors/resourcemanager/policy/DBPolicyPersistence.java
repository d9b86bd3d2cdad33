/*
 * Persists DBPolicyMode state through the generic StatePersistence, fixing the validity time at
 * two hours. The protected constructor fetches the DAO for DBPolicyMode from DaoFactory and uses
 * start time 0 and the shared TSOLogger.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.places.modules.persistence.StatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;

import java.util.concurrent.TimeUnit;

public class DBPolicyPersistence extends StatePersistence<DBPolicyMode>{

    /**
     * Two hours, 7,200,000 ms.
     */
    public static final long DEFAULT_PERSISTENCE_VALIDITY_TIME = TimeUnit.HOURS.toMillis(2);

    protected DBPolicyPersistence() {
        this(DaoFactory.getDaoBySourceType(DBPolicyMode.class),0L,TSOLogger.get());
    }

    public DBPolicyPersistence(IGenericDaoImpl<DBPolicyMode> genericDaoImpl, long startTime, ITSOLogger logger) {
        super(genericDaoImpl, startTime, logger, 0, DEFAULT_PERSISTENCE_VALIDITY_TIME);
    }
}
