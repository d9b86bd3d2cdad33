/*
 * Gives read access to a detected place: its id, center, envelope polygon, semantic tag, status,
 * address and discovery time, plus a point-in-place test and readable and writable counts of long
 * visits for home and work.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;

public interface IDetectedPlace {

    boolean isPointInPlace(TSOCoordinate startLocation);

    Coord getCenter();

    String getPlaceId();

    SemanticTag getSemanticTag();

    Polygon getEnvelope();

    PlaceStatus getStatus();

    String getAddress();

    long getDiscoveryTime();

    int getWorkLongVisitCount();

    int getHomeLongVisitCount();

    void setWorkLongVisitCount(int count);

    void setHomeLongVisitCount(int count);

}
