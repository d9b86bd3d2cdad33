/*
 * Describes a moment tied to one place, identified by a PlaceID. The id is written as a nested map
 * under the placeId key and rebuilt from it, beside the base type entry. Equality and hashing
 * cover the base type and the place id.
 */
package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent a place moment - a moment that occurs at a certain place
 * 
 */
public class PlaceMoment extends Moment {

    private static final String PLACE_ID = "placeId";
    private PlaceID placeId;

    /**
     * Leaves placeId null until initObjectFromMap fills it.
     */
    public PlaceMoment() {
        super(MomentType.PLACE);
    }

    public PlaceMoment(PlaceID placeId) {
        super(MomentType.PLACE);
        // objectToMap calls placeId.objectToMap, so a null id is refused here rather than failing
        // at serialization.
        if (placeId == null) {
            throw new IllegalArgumentException("placeId cannot be null");
        }
        this.placeId = placeId;
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PlaceMoment that = (PlaceMoment) o;

        // Delegates to PlaceID.equals, so two moments match when their ids are equal, even if they
        // are different objects.
        return placeId != null ? placeId.equals(that.placeId) : that.placeId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PlaceMoment{" +
                "placeId=" + placeId +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(PLACE_ID, placeId.objectToMap());
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Rebuilds the PlaceID from the nested map that objectToMap stored.
            placeId = MapConversionUtils.getIMappable(map, PLACE_ID, PlaceID.class);
        }
    }
}
