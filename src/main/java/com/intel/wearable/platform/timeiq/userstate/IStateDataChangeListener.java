/*
 * Callback a state data provider calls after its data has been refreshed.
 */
package com.intel.wearable.platform.timeiq.userstate;

public interface IStateDataChangeListener {
    void onDataChanged();
}
