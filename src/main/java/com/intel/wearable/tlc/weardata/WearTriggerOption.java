/*
 * Pairs a place id and name with a WearTriggerType and converts the three to and from a
 * string-keyed map through IMappable, storing the type by its constant name. equals and hashCode
 * cover all three fields, so options with the same values count as one in hash-based collections.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class WearTriggerOption implements IMappable{
    private String placeId;
    private String placeName;
    private WearTriggerType wearTriggerType;
    
    public WearTriggerType getWearTriggerType() {
        return wearTriggerType;
    }

    public void setWearTriggerType(WearTriggerType wearTriggerType) {
        this.wearTriggerType = wearTriggerType;
    }
    
    public WearTriggerOption(String placeId, String placeName, WearTriggerType wearTriggerType) {
        this.placeId = placeId;
        this.placeName = placeName;
        this.wearTriggerType = wearTriggerType;
    }
    
    public WearTriggerOption() {
    }

    /**
     * wearTriggerType must be present and name a WearTriggerType constant, since valueOf throws on
     * a null or unknown name; absent place keys leave their fields null.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        placeId = (String) map.get("placeId");
        placeName = (String) map.get("placeName");
        wearTriggerType = WearTriggerType.valueOf((String) map.get("wearTriggerType"));
    }

    /**
     * Null fields are left out, so a map made from an option built with the no-argument
     * constructor is empty.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> outMap = new HashMap<String, Object>();
        if (placeId != null) {
            outMap.put("placeId", placeId);
        }
        if (placeName != null) {
            outMap.put("placeName", placeName);
        }
        if (wearTriggerType != null) {
            outMap.put("wearTriggerType", wearTriggerType.name());
        }

        return outMap;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Compares placeId and placeName null-safely and the enum by identity. hashCode combines the
     * same three fields, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WearTriggerOption option = (WearTriggerOption) o;

        if (placeId != null ? !placeId.equals(option.placeId) : option.placeId != null) return false;
        if (placeName != null ? !placeName.equals(option.placeName) : option.placeName != null)
            return false;
        return wearTriggerType == option.wearTriggerType;

    }

    /**
     * Combines the fields with multiplier 31; for example, with all three fields null the result
     * is 0.
     */
    @Override
    public int hashCode() {
        int result = placeId != null ? placeId.hashCode() : 0;
        result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
        result = 31 * result + (wearTriggerType != null ? wearTriggerType.hashCode() : 0);
        return result;
    }
}
