/*
 * Sits between the monitor and its own listeners, passing each monitored state through filter
 * before republishing it through onNewState. The base filter returns the state unchanged, and
 * subclasses override filter to alter states.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * a state filter
 */
public class UserStateFilter extends BaseUserStateChangeProvider implements IUserStateChangeListener,IUserStateFilter {

    protected IUserStateMonitor m_stateMonitor;

    private UserStateFilter(){
        this(ClassFactory.getInstance().resolve(IUserStateMonitor.class));
    }

    public UserStateFilter(IUserStateMonitor stateMonitor){
        m_stateMonitor = stateMonitor;
        // The state returned by registration goes to onNewState without going through filter,
        // unlike later states that arrive in onStateChanged.
        if(m_stateMonitor != null)
            onNewState(m_stateMonitor.registerForChanges(this));
    }

    @Override
    public void onStateChanged(UserState prevState, UserState newState, UserStateChanges changes) {
        onNewState(filter(newState));
    }

    protected UserState filter(UserState state){
        // no filtering by default
        return state;
    }
}
