/*
 * Combines the Vip and Mot data providers into one UserState. It sets itself as the change
 * listener of both providers. When either reports new data, it builds a state from both providers'
 * current data and the current time, then passes it to onNewState.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

public class UserStateMonitor extends BaseUserStateChangeProvider implements IStateDataChangeListener,IUserStateMonitor{

    private static final String TAG = "TSO " + UserStateMonitor.class.getSimpleName();

    protected final ITSOTimeUtil m_timeUtil;
    protected final ITSOLogger m_logger;

    protected final IVipStateDataProvider m_vipDataProvider;
    protected final IMotStateDataProvider m_motDataProvider;

    private UserStateMonitor(){
        this(ClassFactory.getInstance());
    }
    private UserStateMonitor(ClassFactory factory){
        this(factory.resolve(ITSOTimeUtil.class), factory.resolve(ITSOLogger.class),
             factory.resolve(IVipStateDataProvider.class), factory.resolve(IMotStateDataProvider.class));
    }
    public UserStateMonitor(ITSOTimeUtil timeUtil, ITSOLogger logger, IVipStateDataProvider vipDataProvider,
                            IMotStateDataProvider motDataProvider){

        m_timeUtil = timeUtil;
        m_logger = logger;
        m_vipDataProvider = vipDataProvider;
        m_motDataProvider = motDataProvider;

        if(m_vipDataProvider != null)
            m_vipDataProvider.setStateDataChangeListener(this);

        if(m_motDataProvider != null)
            m_motDataProvider.setStateDataChangeListener(this);

        // The initial state is assigned directly, not through onNewState, so no listener is
        // notified of it. It is built after both listener registrations.
        m_currentState = createNewState();
    }

    /**
     * A missing provider contributes null data, and the last UserState argument is always null
     * here. Each new state gets a fresh timestamp. Whether it counts as a change is decided by
     * UserState.compare in onNewState.
     */
    protected UserState createNewState(){
        UserStateData vipData = null;
        UserStateData motData = null;

        if(m_vipDataProvider != null)
            vipData = m_vipDataProvider.getData();

        if(m_motDataProvider != null)
            motData = m_motDataProvider.getData();

        UserState newState = new UserState(vipData, motData, m_timeUtil.getCurrentTimeMillis(), null);
        m_logger.d(TAG,"new state:\n" + newState);

        return newState;
    }

    //region IStateDataChangeListener
    @Override
    public void onDataChanged() {
        // A change from either provider rebuilds the state from both, so the result holds the
        // latest data of each provider.
        onNewState(createNewState());
    }
    //endregion
}
