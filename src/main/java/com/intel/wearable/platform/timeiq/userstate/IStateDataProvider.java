/*
 * Source of one user-state data item, read through getData, with one change listener.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;

public interface IStateDataProvider {

    void setStateDataChangeListener(IStateDataChangeListener listener);
    UserStateData<?> getData();

}
