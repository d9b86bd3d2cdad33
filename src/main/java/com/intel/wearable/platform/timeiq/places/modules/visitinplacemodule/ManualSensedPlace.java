/*
 * User-defined place with a center but no envelope. Distances are measured from the center, and
 * the place id is reported as the manual id.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;

public class ManualSensedPlace extends SensedPlace {
    private final Coord center;

    public ManualSensedPlace(Coord center, String placeId) {
        super(placeId, SourceDataType.USER_DEFINED);
        this.center = center;
    }

    @Override
    public long distanceToEnvelope(Coord coordinate) {
        // -1 stands for no envelope. hasEnvelpe stays false, as inherited from SensedPlace.
        return -1;
    }

    @Override
    public long distanceToCenter(IGeoCoordinate coordinate) {
        // The long cast truncates the distance to a whole value.
        return (long) GeoUtil.calculateDistance(center, coordinate);
    }
    
    @Override
    public Coord getCenter() {
        return center;
    }


    @Override
    public String getManaualId() {
        return getPlaceId().getIdentifier();
    }
   
}
