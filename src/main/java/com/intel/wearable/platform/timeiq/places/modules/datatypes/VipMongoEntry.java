/*
 * Holds one time interval for a user, with start, end, interaction id, place entry and timezone,
 * and converts it to and from a map keyed by the string constants below. Three constructors build
 * it: a copy, one that builds the place entry from its parts, and one that takes a ready place;
 * the last two leave userId null until setUserId or the chaining withUserId supplies it. equals
 * and hashCode cover all six fields.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class VipMongoEntry implements IMappable{
    /**
     * These keys are shared by objectToMap and initObjectFromMap; changing one changes the stored
     * format and stops maps written under the old key from being read back.
     */
    private static final String START = "start";
    private static final String END = "end";
    private static final String USER_ID = "userId";
    private static final String INTERACTION_ID = "interactionId";
    private static final String PLACE = "place";
    private static final String TIMEZONE = "timezone";

    private long start;
    private long end;
    private String userId;
    private String interactionId;
    private VipMongoPlaceEntry place;
    private String timezone;

    /**
     * Copies the fields one by one, but the place entry is the same object as in the source, so
     * changing it through one entry shows in both; a null argument throws NullPointerException.
     */
    public VipMongoEntry(VipMongoEntry vipMongoEntry) {
        this.start = vipMongoEntry.start;
        this.end = vipMongoEntry.end;
        this.userId = vipMongoEntry.userId;
        this.interactionId = vipMongoEntry.interactionId;
        this.place = vipMongoEntry.place;
        this.timezone = vipMongoEntry.timezone;
    }

    /**
     * Builds the place entry from coordinates, type, semantic and id; userId stays null.
     */
    public VipMongoEntry(long start, long end, String interactionId, TSOCoordinate tsoCoordinate, String placeType, String placeSemantic, String placeId, String timezone) {
        this.start = start;
        this.end = end;
        this.interactionId = interactionId;
        this.place = new VipMongoPlaceEntry(tsoCoordinate, placeType, placeSemantic, placeId);
        this.timezone = timezone;
    }

    public VipMongoEntry(long start, long end, String interactionId, VipMongoPlaceEntry place, String timezone) {
        this.start = start;
        this.end = end;
        this.interactionId = interactionId;
        this.place = place;
        this.timezone = timezone;
    }

    /**
     * Returns null when no place is set instead of throwing.
     */
    public String getPlaceIdentifier(){
        return place == null ? null : place.getPlaceId();
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets the user id and returns this same instance, so the call can be chained onto
     * construction, as in new VipMongoEntry(...).withUserId(id).
     */
    public VipMongoEntry withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public VipMongoPlaceEntry getPlace() {
        return place;
    }

    public void setPlace(VipMongoPlaceEntry place) {
        this.place = place;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VipMongoEntry that = (VipMongoEntry) o;

        if (start != that.start) return false;
        if (end != that.end) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (interactionId != null ? !interactionId.equals(that.interactionId) : that.interactionId != null)
            return false;
        if (place != null ? !place.equals(that.place) : that.place != null) return false;
        return timezone != null ? timezone.equals(that.timezone) : that.timezone == null;

    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its high and low halves before being combined
        // with multiplier 31.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (interactionId != null ? interactionId.hashCode() : 0);
        result = 31 * result + (place != null ? place.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VipMongoEntry{" +
                "start=" + start +
                ", end=" + end +
                ", userId='" + userId + '\'' +
                ", interactionId='" + interactionId + '\'' +
                ", place=" + place +
                ", timezone='" + timezone + '\'' +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Reading through Number accepts either Integer or Long values for the times; a missing
        // start or end key throws NullPointerException, as does a null map.
        start = ((Number) map.get(START)).longValue();
        end = ((Number) map.get(END)).longValue();
        userId = (String) map.get(USER_ID);
        interactionId = (String) map.get(INTERACTION_ID);
        // The nested place is rebuilt as a VipMongoPlaceEntry through MapConversionUtils from the
        // value under the place key.
        place = MapConversionUtils.getIMappable(map, PLACE, VipMongoPlaceEntry.class);
        timezone = (String) map.get(TIMEZONE);
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null string fields are written as null values rather than left out.
        Map<String, Object> map = new HashMap<>();
        map.put(START, start);
        map.put(END, end);
        map.put(USER_ID, userId);
        map.put(INTERACTION_ID, interactionId);
        // The place must be non-null here, or this call throws NullPointerException.
        map.put(PLACE, place.objectToMap());
        map.put(TIMEZONE, timezone);
        return map;
    }
}
