package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

/**
 * Receives destinations reported by sensing.
 */
public interface IDestinationSensingChangeListener {

    /**
     * Notify on a sensed destination
     * @param destination - the sensed destination
     */
    public void onDestinationSensed(IDestinationSensingCandidate destination);
}
