/*
 * Identifies module kinds, as returned by IModule.getModuleType for each module.
 */
package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

public enum ModuleType {
    Places,
    Visits,
    VisitInPlaces,
    Motion,
    ExternalPlaces,
    SemanticDetected,
    LocationHistory,
    SemanticLocation,
    DestinationSensing,
}
