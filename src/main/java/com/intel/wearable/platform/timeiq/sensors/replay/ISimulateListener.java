/*
 * Callbacks marking the start and end of a simulation.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

public interface ISimulateListener {
	void onSimulateStarted();
    void onSimulateEnded();
}
