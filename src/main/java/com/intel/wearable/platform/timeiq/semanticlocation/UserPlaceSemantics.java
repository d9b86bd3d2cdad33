/*
 * Groups a user's PlaceSemantics entries with a modification time. The whole group converts to and
 * from a string-keyed map, with each entry handed to PlaceSemantics. The id and time sit beside a
 * list of nested maps under "placeSemantics".
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPlaceSemantics implements IMappable {
    private String userId;
    private Long modificationTimeInMillis;
    private List<PlaceSemantics> placeSemantics;

    public UserPlaceSemantics() {
        //Default
    }

    /**
     * Starts with an empty list, so entries can be added through getPlaceSemantics and objectToMap
     * can iterate it. The default constructor leaves the list null.
     */
    public UserPlaceSemantics(String userId, long modificationTimeInMillis) {
        this.userId = userId;
        this.modificationTimeInMillis = modificationTimeInMillis;
        this.placeSemantics = new ArrayList<>();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getModificationTimeInMillis() {
        return modificationTimeInMillis;
    }

    public void setModificationTimeInMillis(Long modificationTimeInMillis) {
        this.modificationTimeInMillis = modificationTimeInMillis;
    }

    public List<PlaceSemantics> getPlaceSemantics() {
        return placeSemantics;
    }

    public void setPlaceSemantics(List<PlaceSemantics> placeSemantics) {
        this.placeSemantics = placeSemantics;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.userId = (String) map.get("userId");

        // The time must be a Double in the map, or the cast throws. longValue drops any fraction,
        // so 1500.9 becomes 1500. A missing time keeps the current value.
        Double modificationTime = (Double) map.get("modificationTimeInMillis");
        if (modificationTime != null) {
            this.modificationTimeInMillis = modificationTime.longValue();
        }

        // The list is always replaced, so a missing key gives an empty list, and null elements in
        // the input are skipped.
        this.placeSemantics = new ArrayList<>();
        List<Map<String, Object>> placeSemanticsMapList = (List<Map<String, Object>>) map.get("placeSemantics");
        if (placeSemanticsMapList != null) {
            for (Map placeSemanticMap : placeSemanticsMapList) {
                if (placeSemanticMap != null) {
                    PlaceSemantics placeSemantic = new PlaceSemantics();
                    placeSemantic.initObjectFromMap(placeSemanticMap);
                    this.placeSemantics.add(placeSemantic);
                }

            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> userSemanticsMap = new HashMap<String, Object>();
        userSemanticsMap.put("userId", this.userId);
        // Written as the boxed Long, which may be null.
        userSemanticsMap.put("modificationTimeInMillis", this.modificationTimeInMillis);
        List<Map<String, Object>> placeSemanticsMapList = new ArrayList<>();
        // placeSemantics must be non-null here. That holds after the two-argument constructor or
        // initObjectFromMap, but not after the default constructor alone.
        for (PlaceSemantics placeSemantic : this.placeSemantics) {
            placeSemanticsMapList.add(placeSemantic.objectToMap());
        }
        userSemanticsMap.put("placeSemantics", placeSemanticsMapList);

        return userSemanticsMap;
    }
}
