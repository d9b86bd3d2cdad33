package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

/**
 * Module whose data is filled when runDetection is called.
 */
public interface IPeriodicDetectionModule<Entity, RefEntity, Listener> extends IModule<Listener>{

    /**
     * trigger the module to fill periodic data
     */
    void runDetection();
}
