package com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModule;
import com.intel.wearable.platform.timeiq.semanticlocation.POI;

import java.util.List;

/**
 * Module that maps coordinates to recorded POIs. Its listener type is ISolModuleListener, so
 * registered listeners receive onSolChanged calls.
 */
public interface ISemanticModule extends IModule<ISolModuleListener> {

    /**
     * Returns the {@link POI} that was recorded in the given location.
     *
     * @param coordinate a coordinate to find the POI in it
     * @return {@link POI} object if a POI was recorded in the location received
     */
    POI getPreciseSemanticLocation(TSOCoordinate coordinate);

    /**
     * Return a POI for latest coordinate in cache
     * @return {@link POI} object if a POI was recorded in the last location in cache
     */
    POI getPreciseSemanticLocationForCurrentLocation();

    /**
     * Returns all POIs for the given coordinate.
     *
     * @param coordinate a coordinate to find the POIs for
     * @return list of POIs recorded for the location received
     */
    List<POI> getAllPOIs(TSOCoordinate coordinate);

    /**
     * Return all POIs for current coordinate
     * @return list of POIs if a POI was recorded in the location received
     */
    List<POI> getAllPOIsForCurrentLocation();

    /**
     * Returns the POI of the current coordinate in case it has POI.
     * In case user is moving it would return the last known POI.
     * If module do not have any POI cached the returned value might be null.
     * @return last known POI
     */
    POI getLastKnownPreciseSemanticLocation();

    /**
     * Turns on the module and its sensors. Pair it with deactivateModuleAndSensors.
     */
    void activateModuleAndSensors();

    void deactivateModuleAndSensors();
}
