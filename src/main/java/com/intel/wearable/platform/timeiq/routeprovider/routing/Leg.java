/*
 * Holds one leg of a route as a mode of travel, a line name, a distance in metres and a time in
 * minutes, each of which may be null. It converts to and from a map keyed by the field names.
 * motType travels as its enum constant name, and the numbers are read as any Number and narrowed
 * to int.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One part of a route (a walk, a bus or train ride) as the route service gives it in
 * RouteInfo's legs. RouteInfo compares legs with equals, so every field takes part.
 */
public class Leg implements IMappable, Serializable {

    private static final long serialVersionUID = 4184520398523125751L;
    /**
     * Null when the map had no "motType"; objectToMap then leaves that key out.
     */
    private MotType motType;
    private String lineName;
    private Integer travelDistanceMeters;
    private Integer travelTimeMinutes;

    public Leg() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof, so a subclass instance never equals a plain Leg.
        if (o == null || getClass() != o.getClass()) return false;
        Leg leg = (Leg) o;
        if (motType != leg.motType) return false;
        if (lineName != null ? !lineName.equals(leg.lineName) : leg.lineName != null) return false;
        if (travelDistanceMeters != null ? !travelDistanceMeters.equals(leg.travelDistanceMeters) : leg.travelDistanceMeters != null)
            return false;
        return travelTimeMinutes != null ? travelTimeMinutes.equals(leg.travelTimeMinutes) : leg.travelTimeMinutes == null;
    }

    @Override
    public int hashCode() {
        int result = motType != null ? motType.hashCode() : 0;
        result = 31 * result + (lineName != null ? lineName.hashCode() : 0);
        result = 31 * result + (travelDistanceMeters != null ? travelDistanceMeters.hashCode() : 0);
        result = 31 * result + (travelTimeMinutes != null ? travelTimeMinutes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Leg [motType=" + motType + ", lineName=" + lineName + ", travelDistanceMeters=" + travelDistanceMeters
                + ", travelTimeMinutes=" + travelTimeMinutes + "]";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The map must not be null, unlike ETAResponse, which checks first. A name that no MotType
        // constant has makes valueOf throw IllegalArgumentException.
        String mot = (String) map.get("motType");
        motType = mot != null ? MotType.valueOf(mot) : null;
        lineName = (String) map.get("lineName");
        // Number rather than Integer, so a Long or Double from a parsed map also fits; intValue
        // truncates, e.g. 12.7 becomes 12.
        Number distance = (Number) map.get("travelDistanceMeters");
        travelDistanceMeters = distance != null ? distance.intValue() : null;
        Number time = (Number) map.get("travelTimeMinutes");
        travelTimeMinutes = time != null ? time.intValue() : null;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (motType != null) {
            map.put("motType", motType.name());
        }
        // These are put even when null, so the keys are always present; initObjectFromMap reads a
        // null value back as null.
        map.put("lineName", lineName);
        map.put("travelDistanceMeters", travelDistanceMeters);
        map.put("travelTimeMinutes", travelTimeMinutes);
        return map;
    }
}
