/*
 * Pairs an aggregated place id with its center coordinate and converts the pair to and from a map,
 * nesting the center as its own map. It is the value stored under the aggregatedPlace key of
 * AggregatedVipMongoEntry.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class AggregatedVipMongoPlaceEntry implements IMappable {
    /**
     * Keys shared by objectToMap and initObjectFromMap; changing either string changes the map
     * layout both methods expect.
     */
    private static final String CENTER                  = "center";
    private static final String AGGREGATED_PLACE_ID     = "aggregatedPlaceId";

    private TSOCoordinate center;
    private String aggregatedPlaceId;

    public AggregatedVipMongoPlaceEntry() {
    }

    public AggregatedVipMongoPlaceEntry(TSOCoordinate center, String aggregatedPlaceId) {
        this.center = center;
        this.aggregatedPlaceId = aggregatedPlaceId;
    }

    public TSOCoordinate getCenter() {
        return center;
    }

    public void setCenter(TSOCoordinate center) {
        this.center = center;
    }

    public String getAggregatedPlaceId() {
        return aggregatedPlaceId;
    }

    public void setAggregatedPlaceId(String aggregatedPlaceId) {
        this.aggregatedPlaceId = aggregatedPlaceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AggregatedVipMongoPlaceEntry that = (AggregatedVipMongoPlaceEntry) o;

        // Two entries are equal only when both center and id match, with null equal to null.
        // hashCode combines the same two fields, so the two methods stay consistent for use in
        // hash collections.
        if (center != null ? !center.equals(that.center) : that.center != null) return false;
        return aggregatedPlaceId != null ? aggregatedPlaceId.equals(that.aggregatedPlaceId) : that.aggregatedPlaceId == null;

    }

    @Override
    public int hashCode() {
        int result = center != null ? center.hashCode() : 0;
        result = 31 * result + (aggregatedPlaceId != null ? aggregatedPlaceId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AggregatedVipMongoPlaceEntry{" +
                "center=" + center +
                ", aggregatedPlaceId='" + aggregatedPlaceId + '\'' +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        center= MapConversionUtils.getIMappable(map, CENTER, TSOCoordinate.class);
        aggregatedPlaceId = (String) map.get(AGGREGATED_PLACE_ID);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        // center must be non-null because it is converted without a check, while a null id is
        // stored as a null value.
        map.put(CENTER,center.objectToMap());
        map.put(AGGREGATED_PLACE_ID,aggregatedPlaceId);
        return map;
    }
}
