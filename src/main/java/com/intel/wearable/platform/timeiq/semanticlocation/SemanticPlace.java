/*
 * Describes a place within a time span: its id, category strings, start and end times, the source
 * it came from, name, address and coordinate. It converts to and from a string-keyed map.
 * MapConversionUtils handles reading the nested objects, the numbers and the enum.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SemanticPlace implements IMappable {
    private PlaceID placeId;
    private List<String> placeSemanticCategories;
    /**
     * Both times are boxed, so either may be null, and objectToMap then writes a null entry for
     * it.
     */
    private Long startTime;
    private Long endTime;
    private SemanticPlaceSource source;
    private String placeName;
    private String placeAddress;
    private TSOCoordinate placeCoordinate;

    public PlaceID getPlaceId() {
        return placeId;
    }

    public void setPlaceId(PlaceID placeId) {
        this.placeId = placeId;
    }

    public List<String> getPlaceSemanticCategories() {
        return placeSemanticCategories;
    }

    public void setPlaceSemanticCategories(List<String> placeSemanticCategories) {
        this.placeSemanticCategories = placeSemanticCategories;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public SemanticPlaceSource getSource() {
        return source;
    }

    public void setSource(SemanticPlaceSource source) {
        this.source = source;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public TSOCoordinate getPlaceCoordinate() {
        return placeCoordinate;
    }

    public void setPlaceCoordinate(TSOCoordinate placeCoordinate) {
        this.placeCoordinate = placeCoordinate;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.placeId = MapConversionUtils.getIMappable(map,"placeId", PlaceID.class);
        // Arrays.asList gives a fixed-size list backed by the array, so calling add or remove on
        // it later throws UnsupportedOperationException.
        this.placeSemanticCategories = Arrays.asList(MapConversionUtils.getStringArray(map, "placeSemanticCategories"));
        this.startTime = MapConversionUtils.getLong(map, "startTime");
        this.endTime = MapConversionUtils.getLong(map, "endTime");
        // source is read back from the constant name that objectToMap writes.
        this.source = MapConversionUtils.getEnum(map, "source", SemanticPlaceSource.class);
        // These are plain casts, so a present value that is not a String throws
        // ClassCastException.
        this.placeName = (String)map.get("placeName");
        this.placeAddress = (String)map.get("placeAddress");
        this.placeCoordinate = MapConversionUtils.getIMappable(map,"placeCoordinate", TSOCoordinate.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // placeId must be set before this is called.
        map.put("placeId", this.getPlaceId().objectToMap());
        // The category list is put in as the same list object; no new list is built.
        map.put("placeSemanticCategories", this.placeSemanticCategories);
        map.put("startTime", this.startTime);
        map.put("endTime", this.endTime);
        // Name and address are written even when null, while source and coordinate below are left
        // out when null.
        map.put("placeName", this.placeName);
        map.put("placeAddress", this.placeAddress);

        if (this.source != null){
            map.put("source", this.source.name());
        }
        if (this.placeCoordinate != null) {
            map.put("placeCoordinate", placeCoordinate.objectToMap());
        }
        return map;
    }
}
