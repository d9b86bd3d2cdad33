/*
 * Holds the current user state and passes changes to registered listeners through an
 * ObserverHelper. Subclasses feed candidate states into onNewState, which compares each one with
 * the current state under a lock. A candidate is stored only if UserState.compare reports changes,
 * and then notifyStateChanged runs, which subclasses may override to add work after listeners are
 * told.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;

public class BaseUserStateChangeProvider implements IUserStateChangeProvider{

    protected UserState m_currentState;
    protected ObserverHelper<IUserStateChangeListener> m_listeners = new ObserverHelper<>();
    protected Object m_stateSync = new Object();

    public BaseUserStateChangeProvider() {
    }

    @Override
    public UserState registerForChanges(IUserStateChangeListener listener) {
        m_listeners.register(listener);
        return m_currentState;
    }

    @Override
    public void unregisterForChanges(IUserStateChangeListener listener) {
        m_listeners.unregister(listener);
    }

    @Override
    public UserState currentState() {
        return m_currentState;
    }

    protected void notifyStateChanged(final UserState prevState, final UserState newState, final UserStateChanges changes){
        m_listeners.notifyObservers(new ObserverHelper.IObserverNotifier<IUserStateChangeListener>() {
            @Override
            public void notify(IUserStateChangeListener listener) {
                listener.onStateChanged(prevState, newState, changes);
            }
        });
    }

    /**
     * Listeners are called while m_stateSync is held, so another state cannot be applied until
     * they return. A candidate for which compare reports no changes is dropped and no listener is
     * called.
     */
    protected void onNewState(UserState newState){
        synchronized (m_stateSync){
            UserState prevState = m_currentState;
            UserStateChanges changes = UserState.compare(m_currentState, newState);
            if(changes.hasChanges()){
                m_currentState = newState;
                notifyStateChanged(prevState, m_currentState, changes);
            }
        }
    }

}
