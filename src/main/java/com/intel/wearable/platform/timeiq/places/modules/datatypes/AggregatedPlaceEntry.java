/*
 * Holds one aggregated place for a user: an id, a center coordinate and the list of place entries
 * it was built from. It converts itself to and from a plain map keyed by the public constants.
 * objectToMap nests the center and each original place as their own maps, and initObjectFromMap
 * reads back that same layout, so both methods must change together when a key or field is added.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregatedPlaceEntry implements IMappable {

    /**
     * These key strings are the map field names shared by objectToMap and initObjectFromMap;
     * renaming one changes the map layout both methods rely on.
     */
    public static final String USER_ID                  = "userId";
    public static final String AGGREGATED_PLACE_ID      = "aggregatedPlaceId";
    public static final String CENTER                   = "center";
    public static final String ORIGINAL_PLACES          = "originalPlaces";

    private String userId;
    private String aggregatedPlaceId;
    private TSOCoordinate center;
    private List<VipMongoPlaceEntry> originalPlaces;

    public AggregatedPlaceEntry() {
    }

    public AggregatedPlaceEntry(String userId, String aggregatedPlaceId, TSOCoordinate center, List<VipMongoPlaceEntry> originalPlaces) {
        this.userId = userId;
        this.aggregatedPlaceId = aggregatedPlaceId;
        this.center = center;
        this.originalPlaces = originalPlaces;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAggregatedPlaceId() {
        return aggregatedPlaceId;
    }

    public void setAggregatedPlaceId(String aggregatedPlaceId) {
        this.aggregatedPlaceId = aggregatedPlaceId;
    }

    public TSOCoordinate getCenter() {
        return center;
    }

    public void setCenter(TSOCoordinate center) {
        this.center = center;
    }

    public List<VipMongoPlaceEntry> getOriginalPlaces() {
        return originalPlaces;
    }

    public void setOriginalPlaces(List<VipMongoPlaceEntry> originalPlaces) {
        this.originalPlaces = originalPlaces;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AggregatedPlaceEntry that = (AggregatedPlaceEntry) o;

        // Equality covers all four fields with null-safe checks. The list comparison uses
        // List.equals, so the same places in a different order make two entries unequal.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (aggregatedPlaceId != null ? !aggregatedPlaceId.equals(that.aggregatedPlaceId) : that.aggregatedPlaceId != null)
            return false;
        if (center != null ? !center.equals(that.center) : that.center != null) return false;
        return originalPlaces != null ? originalPlaces.equals(that.originalPlaces) : that.originalPlaces == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiplier of 31, treating null
        // as 0, so equal entries get equal hashes.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (aggregatedPlaceId != null ? aggregatedPlaceId.hashCode() : 0);
        result = 31 * result + (center != null ? center.hashCode() : 0);
        result = 31 * result + (originalPlaces != null ? originalPlaces.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AggregatedPlaceEntry{" +
                "userId='" + userId + '\'' +
                ", aggregatedPlaceId='" + aggregatedPlaceId + '\'' +
                ", center=" + center +
                ", originalPlaces=" + originalPlaces +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        userId = (String) map.get(USER_ID);
        aggregatedPlaceId = (String) map.get(AGGREGATED_PLACE_ID);

        center = MapConversionUtils.getIMappable(map,CENTER, TSOCoordinate.class);
        // Arrays.asList gives a fixed-size list. After loading from a map, adding to or removing
        // from originalPlaces throws UnsupportedOperationException; use setOriginalPlaces with a
        // new list to change its size.
        originalPlaces = Arrays.asList(MapConversionUtils.getArray(map, ORIGINAL_PLACES, VipMongoPlaceEntry.class));

    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();

        map.put(USER_ID,userId);
        map.put(AGGREGATED_PLACE_ID,aggregatedPlaceId);
        // center and originalPlaces must be non-null here, since the center is converted and the
        // list is iterated without a check. userId and aggregatedPlaceId may be null and are
        // stored as null values.
        map.put(CENTER,center.objectToMap());

        List<Map<String, Object>> l = new ArrayList<>();
        for (VipMongoPlaceEntry placeEntry : originalPlaces) {
            l.add(placeEntry.objectToMap());
        }
        map.put(ORIGINAL_PLACES,l);
        return map;
    }
}
