/*
 * Supplies the current Mot value as timestamped user-state data. It registers with the places
 * engine as a Mot listener and reads the engine's current Mot at construction and on each Mot
 * change. After each change it tells its own listener through onDataChanged.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;

public class MotStateDataProvider extends AStateDataProvider implements IMotChangeListener, IMotStateDataProvider {

    private static final String TAG = "TSO " + MotStateDataProvider.class.getSimpleName();

    protected final ITSOTimeUtil m_timeUtil;
    protected final ITSOLogger m_logger;
    protected final IPlacesEngine m_placesEngine;

    private MotStateDataProvider(){
        this(ClassFactory.getInstance());
    }
    /**
     * The places engine comes from the TSOPlacesEngine singleton, not from the factory like the
     * time util and logger.
     */
    private MotStateDataProvider(ClassFactory factory){
        this(factory.resolve(ITSOTimeUtil.class), factory.resolve(ITSOLogger.class),
                TSOPlacesEngine.getInstance());
    }

    public MotStateDataProvider(ITSOTimeUtil timeUtil, ITSOLogger logger, IPlacesEngine placesEngine) {
        m_timeUtil = timeUtil;
        m_logger = logger;
        m_placesEngine = placesEngine;

        // Registration comes before the first updateData, so a value is read at construction; the
        // engine receives this object before the constructor has finished.
        if(m_placesEngine != null)
            m_placesEngine.registerMotListener(this);

        updateData();
    }

    @Override
    protected void updateData() {
        // With no engine, m_data keeps its previous value, which is null after construction. If
        // the engine reports no Mot, m_data becomes null. Otherwise the Mot is wrapped with the
        // current time, so each refresh gets a new timestamp even when the Mot is unchanged.
        if(m_placesEngine != null) {
            ResultData<MotType> motData = m_placesEngine.getCurrentMOT();
            if(motData.getData() != null) {
                m_data = new UserStateData<MotType>(motData.getData(), m_timeUtil.getCurrentTimeMillis());
            }
            else {
                m_data = null;
            }
        }
    }

    @Override
    public void onMotChange(MotInfo motChanges) {
        // The MotInfo argument is ignored, and the current Mot is read again from the engine.
        onDataChanged();
    }

}
