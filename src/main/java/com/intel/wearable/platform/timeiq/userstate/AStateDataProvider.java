/*
 * Base for providers that each hold one user-state data item and report changes to a single
 * listener. A subclass refreshes m_data in updateData, and onDataChanged runs that refresh before
 * notifying, so a listener that calls getData sees the new value.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;

public abstract class AStateDataProvider implements IStateDataProvider{

    protected IStateDataChangeListener m_listener;
    protected UserStateData<?> m_data;

    public AStateDataProvider() {
    }

    @Override
    public void setStateDataChangeListener(IStateDataChangeListener listener) {
        m_listener = listener;
    }

    @Override
    public UserStateData<?> getData() {
        return m_data;
    }

    protected void notifyListener(){
        if(m_listener != null)
            m_listener.onDataChanged();
    }

    protected void onDataChanged(){
        updateData();
        notifyListener();
    }

    protected abstract void updateData();

}
