/*
 * A resolved location: a TSOPlace plus its category, a details id, the provider name and an
 * optional explanation. The place id, coordinate, address and name are read through the TSOPlace
 * rather than stored, so they are null whenever it is. The object converts to and from a
 * string-keyed map, with the place nested and the category stored by enum name, and equals and
 * hashCode cover all five fields.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.HashMap;
import java.util.Map;

public class ResolvedLocation implements IMappable {

    TSOPlace tsoPlace;
    LocationType locationType;
    String detailsId;
    String resolvedLocationProviderName;
    String resolutionExplanation;

    // for deserialization
    public ResolvedLocation() {
    }

    /**
     * Leaves resolutionExplanation null.
     */
    public ResolvedLocation(TSOPlace tsoPlace, LocationType locationType, String detailsId, String resolvedLocationProviderName) {
        this.locationType = locationType;
        this.detailsId = detailsId;
        this.tsoPlace = tsoPlace;
        this.resolvedLocationProviderName = resolvedLocationProviderName;
    }

    /**
     * Delegates the first four fields, then adds the explanation.
     */
    public ResolvedLocation(TSOPlace tsoPlace, LocationType locationType, String detailsId, String resolvedLocationProviderName, String resolutionExplanation) {

        this(tsoPlace, locationType, detailsId, resolvedLocationProviderName);
        this.resolutionExplanation = resolutionExplanation;
    }


    public TSOPlace getTsoPlace() {
        return tsoPlace;
    }

    public void setTsoPlace(TSOPlace tsoPlace) {
        this.tsoPlace = tsoPlace;
    }

    /**
     * These four getters read through tsoPlace and return null when it is unset, so setTsoPlace
     * changes all of them at once.
     */
    public PlaceID getPlaceID() {
        return tsoPlace != null ? tsoPlace.getPlaceId() : null;
    }

    public TSOCoordinate getLocation() {
        return tsoPlace != null ? tsoPlace.getCoordinate() : null;
    }

    public String getAddress() {
        return tsoPlace != null ? tsoPlace.getAddress() : null;
    }

    public String getName() {
        return tsoPlace != null ? tsoPlace.getName() : null;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public String getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    public String getResolvedLocationProviderName() {
        return resolvedLocationProviderName;
    }

    public void setResolvedLocationProviderName(String resolvedLocationProviderName) {
        this.resolvedLocationProviderName = resolvedLocationProviderName;
    }

    public String getResolutionExplanation() {
        return resolutionExplanation;
    }

    public void setResolutionExplanation(String resolutionExplanation) {
        this.resolutionExplanation = resolutionExplanation;
    }

    @Override
    public String toString() {
        // Null fields print as null, and the string fields are wrapped in single quotes, for
        // example detailsId='null'.
        final StringBuilder sb = new StringBuilder("ResolvedLocation{");
        sb.append("tsoPlace=").append(tsoPlace);
        sb.append(", locationType=").append(locationType);
        sb.append(", detailsId='").append(detailsId).append('\'');
        sb.append(", resolvedLocationProviderName='").append(resolvedLocationProviderName).append('\'');
        sb.append(", resolutionExplanation='").append(resolutionExplanation).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requires an exact class match, then compares all five fields with null-safe equals;
        // locationType is compared by identity, which is enough for an enum.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolvedLocation that = (ResolvedLocation) o;

        if (tsoPlace != null ? !tsoPlace.equals(that.tsoPlace) : that.tsoPlace != null) return false;
        if (locationType != that.locationType) return false;
        if (detailsId != null ? !detailsId.equals(that.detailsId) : that.detailsId != null) return false;
        if (resolvedLocationProviderName != null ? !resolvedLocationProviderName.equals(that.resolvedLocationProviderName) : that.resolvedLocationProviderName != null)
            return false;
        return resolutionExplanation != null ? resolutionExplanation.equals(that.resolutionExplanation) : that.resolutionExplanation == null;

    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same fields as equals. With only locationType set, the
        // hash is 29791 (31 cubed) times its hashCode, wrapping on int overflow; with all fields
        // null it is 0.
        int result = tsoPlace != null ? tsoPlace.hashCode() : 0;
        result = 31 * result + (locationType != null ? locationType.hashCode() : 0);
        result = 31 * result + (detailsId != null ? detailsId.hashCode() : 0);
        result = 31 * result + (resolvedLocationProviderName != null ? resolvedLocationProviderName.hashCode() : 0);
        result = 31 * result + (resolutionExplanation != null ? resolutionExplanation.hashCode() : 0);
        return result;
    }

    //region IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // A null map leaves every field untouched.
        if (map != null) {
            Map<String, Object> placeMap = (Map<String, Object>) map.get("tsoPlace");
            // tsoPlace is replaced only when a nested map is present, but the four fields below
            // are overwritten even when their keys are absent, becoming null.
            if (placeMap != null) {
                tsoPlace = new TSOPlace();
                tsoPlace.initObjectFromMap(placeMap);
            }

            String locationTypeName = (String) map.get("locationType");
            // An unknown category name makes valueOf throw IllegalArgumentException.
            locationType = locationTypeName != null ? LocationType.valueOf(locationTypeName) : null;
            detailsId = (String) map.get("detailsId");
            resolvedLocationProviderName = (String) map.get("resolvedLocationProviderName");
            resolutionExplanation = (String) map.get("resolutionExplanation");
        }

    }

    @Override
    public Map<String, Object> objectToMap() {

        // For example, a location built with a null place, POI, "d1" and "p" writes locationType
        // "POI", detailsId "d1", resolvedLocationProviderName "p" and resolutionExplanation null,
        // with no tsoPlace key.
        Map<String, Object> map = new HashMap<>();

        // tsoPlace and locationType are left out when null.
        if (tsoPlace != null) {
            map.put("tsoPlace", tsoPlace.objectToMap());
        }

        if (locationType != null) {
            map.put("locationType", locationType.name());
        }

        // The three strings are always put, with null values when unset; reading such a map back
        // yields the same nulls.
        map.put("detailsId", detailsId);
        map.put("resolvedLocationProviderName", resolvedLocationProviderName);
        map.put("resolutionExplanation", resolutionExplanation);

        return map;
    }

//endregion
}
