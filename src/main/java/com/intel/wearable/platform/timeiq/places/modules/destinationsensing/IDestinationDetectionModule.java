/*
 * Contract for a module that exposes active destination candidates, can be enabled, disabled, or
 * started and stopped by hand, and reports current and previous entities.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;

import java.util.Set;

public interface IDestinationDetectionModule<Entity,Listener> extends IDetectionModule<Entity,Listener>{
    Set<DestinationCandidate> getActiveCandidates();

    void enableModule();

    void disableModule();

    void startSensingManually();

    void stopSensingManually();

    boolean isActive();

    Entity getCurrent();

    Entity getPrevious();
}
