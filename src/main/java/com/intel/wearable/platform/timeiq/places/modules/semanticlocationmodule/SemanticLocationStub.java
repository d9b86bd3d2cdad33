/*
 * Implements ISemanticModule with no behavior. Listener registration, storing, restoring,
 * activation and deactivation all do nothing, and every lookup returns null, so callers get null
 * rather than an empty list from getAllPOIs and getAllPOIsForCurrentLocation. Only getModuleType
 * returns a real value, so the stub still reports itself as the semantic location module.
 */
package com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.semanticlocation.POI;

import java.util.List;

public class SemanticLocationStub implements  ISemanticModule {
    /**
     * Listeners are not kept, so onSolChanged is never called through this class.
     */
    @Override
    public void registerListener(ISolModuleListener listener) {

    }

    @Override
    public void unregisterListener(ISolModuleListener listener) {

    }

    @Override
    public void storeModule() {

    }

    @Override
    public void restoreModule() {

    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.SemanticLocation;
    }

    @Override
    public POI getPreciseSemanticLocation(TSOCoordinate coordinate) {
        return null;
    }

    @Override
    public POI getPreciseSemanticLocationForCurrentLocation() {
        return null;
    }

    @Override
    public List<POI> getAllPOIs(TSOCoordinate coordinate) {
        return null;
    }

    @Override
    public List<POI> getAllPOIsForCurrentLocation() {
        return null;
    }

    @Override
    public POI getLastKnownPreciseSemanticLocation() {
        return null;
    }

    @Override
    public void activateModuleAndSensors() {

    }

    @Override
    public void deactivateModuleAndSensors() {

    }
}
