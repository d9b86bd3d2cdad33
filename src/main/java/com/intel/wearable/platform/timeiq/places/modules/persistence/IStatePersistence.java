package com.intel.wearable.platform.timeiq.places.modules.persistence;

/**
 * persist and retrieve state
 *
 */
public interface IStatePersistence<T extends ITSOPersistentObject> {
    /**
     * persists given state
     *
     */
    void persistState(T state);

    /**
     * get current state
     */
    T getCurrentState(final long now);
}
