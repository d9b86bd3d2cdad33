/*
 * Decides when the visit-in-place module state is written through the StatePersistence base class,
 * adding a rule that a change in any reported visit's state forces a write even when the base's
 * own check would not. The default constructor takes the DAO from DaoFactory, the current clock
 * time and the shared logger. isImportantChange compares the base's currentPersistedState and
 * currentState place id by place id.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.places.modules.persistence.StatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipStateType;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VisitedPlaceWithVipState;

import java.util.HashMap;
import java.util.Map;

public class VipStatePersistence extends StatePersistence<VisitInPlaceModuleState>
{
    /**
     * The product is 180,000,000; it is passed as the last base-class argument.
     */
    public static final int DEFAULT_PERSISTENCE_VALIDITY_TIME = 3*60*1000*1000;
    
    protected VipStatePersistence()
    {
        this(DaoFactory.getDaoBySourceType(VisitInPlaceModuleState.class),
                System.currentTimeMillis(), TSOLogger.get());
    }
    
    public VipStatePersistence(final IGenericDaoImpl<VisitInPlaceModuleState> stateDao, final long currentTime, final ITSOLogger logger)
    {
        super(stateDao, currentTime, logger,  180000, DEFAULT_PERSISTENCE_VALIDITY_TIME);   
    }
    
    @Override
    protected boolean shouldPersist(final long persistenceTime)
    {
    	// Either the base rule or a visit state change is enough to write.
    	boolean shouldPersist = super.shouldPersist(persistenceTime) || isImportantChange();
    	return shouldPersist;
    	
    }

	public boolean isImportantChange() {
		// With no persisted or no current snapshot there is nothing to compare, so a write is
		// forced.
		if (currentPersistedState==null || currentState==null)
		{
			return true;
		}
		
		// Maps each persisted place id to its state type, null where the visit has no state.
		Map<PlaceID, VipStateType> persistedStates = new HashMap<>();
    	for (VisitedPlaceWithVipState vpwvs :  currentPersistedState.getReportedVisits())
    	{
    		persistedStates.put(vpwvs.getPlaceId(), getVipState(vpwvs));
    	}

    	// A place missing from the persisted snapshot yields null there, so it counts as a change
    	// unless its current state is also null; a place present only in the persisted snapshot
    	// does not by itself count as a change.
    	for (VisitedPlaceWithVipState vpwvs : currentState.getReportedVisits())
    	{
    		VipStateType currentState = getVipState(vpwvs);
    		VipStateType prevState = persistedStates.get(vpwvs.getPlaceId());
    		if (prevState != currentState)
    		{
    			return true;
    		}
    	}

		return false;
	}

	/**
	 * Walks from visit to VipState to the current IState, returning null if any link is null.
	 */
	private VipStateType getVipState(VisitedPlaceWithVipState vpwvs) {
		VipState vipState = vpwvs == null ? null : vpwvs.getVipState();
		IState state = vipState == null ? null : vipState.getCurrentState();
		return state == null ? null : state.getState();
	}
    
}
