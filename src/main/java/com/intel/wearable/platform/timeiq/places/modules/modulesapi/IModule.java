package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

/**
 * Common contract for place modules: type, listener registration, and persistence through store
 * and restore.
 */
public interface IModule<Listener> {

    /**
     * @return returns an enum that represents this module.
     */
    ModuleType getModuleType();

    /**
     * add listener
     * @param listener new listener to module
     */
    void registerListener(Listener listener);

    /**
     * remove module listener
     * @param listener listener to remove
     */
    void unregisterListener(Listener listener);

    /**
     * store module
     */
    void storeModule();

    /**
     * restore module
     */
    void restoreModule();
}
