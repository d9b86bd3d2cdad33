/*
 * Serializable record of one future trip considered for a mode-of-transport recommendation: a TTL
 * flag, origin and destination coordinates, a time, a timezone and the current mode. It converts
 * to and from a plain map whose keys are the constants below, with coordinates nested as their own
 * maps and the mode stored by enum name. Equality and hashing cover all six fields, so two entries
 * built from the same values compare equal.
 */
package com.intel.wearable.platform.timeiq.motrecommender;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Presents record related to single MoT recommendation.
 */
public class FutureTripMongoEntry implements IMappable {

    private static final String TTL = "isTtl";
    private static final String ORIGIN = "origin";
    private static final String DESTINATION = "destination";
    private static final String TIME = "time";
    private static final String TIMEZONE = "timezone";
    private static final String MOT = "currentMot";

    private boolean isTtl;
    private TSOCoordinate origin;
    private TSOCoordinate destination;
    private long time;
    private String timezone;
    private MotType currentMot;

    /**
     * Empty entry for initObjectFromMap to fill.
     */
    public FutureTripMongoEntry() {

    }

    public FutureTripMongoEntry(boolean isTtl, TSOCoordinate origin, TSOCoordinate destination, long time,
            String timezone, MotType currentMot) {
        this.isTtl = isTtl;
        this.origin = origin;
        this.destination = destination;
        this.time = time;
        this.timezone = timezone;
        this.currentMot = currentMot;
    }

    /**
     * Initialize the object from a given map.
     * @param jsonObject
     */
    @Override
    public void initObjectFromMap(Map<String, Object> jsonObject) {
        if (jsonObject != null) {
            // The map must hold "isTtl" as a Boolean; a missing value is unboxed from null and
            // throws NullPointerException.
            isTtl = (Boolean) jsonObject.get(TTL);
            Map<String, Object> originObj = (Map<String, Object>) jsonObject.get(ORIGIN);
            // A missing origin leaves the current origin as it was instead of clearing it; the
            // same holds for destination and mode below.
            if (originObj != null) {
                origin = new TSOCoordinate();
                origin.initObjectFromMap(originObj);
            }
            Map<String, Object> destinationObj = (Map<String, Object>) jsonObject.get(DESTINATION);
            if (destinationObj != null) {
                destination = new TSOCoordinate();
                destination.initObjectFromMap(destinationObj);
            }
            // "time" must be stored as a Long; a missing value throws NullPointerException on
            // unboxing, and an Integer value throws ClassCastException.
            time = (Long) jsonObject.get(TIME);
            timezone = (String) jsonObject.get(TIMEZONE);
            String mot = (String) jsonObject.get(MOT);
            // The string must be an exact MotType constant name, or valueOf throws
            // IllegalArgumentException.
            if (mot != null)
                currentMot = MotType.valueOf(mot);
        }
    }

    /**
     * Build map of the data members.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        // TTL, time and timezone are always written, so the "isTtl" and "time" keys that
        // initObjectFromMap unboxes are present in any map built here; the timezone entry may hold
        // null.
        map.put(TTL, isTtl);
        // Null coordinates and a null mode are left out of the map, and initObjectFromMap skips
        // absent entries, so those fields stay null after a round trip.
        if (origin != null)
            map.put(ORIGIN, origin.objectToMap());
        if (destination != null)
            map.put(DESTINATION, destination.objectToMap());
        map.put(TIME, time);
        map.put(TIMEZONE, timezone);
        // Stored by name so initObjectFromMap can rebuild it with MotType.valueOf.
        if (currentMot != null)
            map.put(MOT, currentMot.name());

        return map;
    }

    public boolean isTtl() {
        return isTtl;
    }

    public void setTtl(boolean ttl) {
        isTtl = ttl;
    }

    public TSOCoordinate getOrigin() {
        return origin;
    }

    public void setOrigin(TSOCoordinate origin) {
        this.origin = origin;
    }

    public TSOCoordinate getDestination() {
        return destination;
    }

    public void setDestination(TSOCoordinate destination) {
        this.destination = destination;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public MotType getCurrentMot() {
        return currentMot;
    }

    public void setCurrentMot(MotType currentMot) {
        this.currentMot = currentMot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FutureTripMongoEntry that = (FutureTripMongoEntry) o;

        if (isTtl != that.isTtl)
            return false;
        if (time != that.time)
            return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null)
            return false;
        if (destination != null ? !destination.equals(that.destination) : that.destination != null)
            return false;
        if (timezone != null ? !timezone.equals(that.timezone) : that.timezone != null)
            return false;
        return currentMot == that.currentMot;

    }

    @Override
    public int hashCode() {
        int result = (isTtl ? 1 : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        // Folds the long into an int by XORing its high and low halves; for time 4294967297 (high
        // half 1, low half 1) the halves cancel and give 0.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (currentMot != null ? currentMot.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FutureTripMongoEntry{" + "isTtl=" + isTtl + ", origin=" + origin + ", destination=" + destination
                + ", time=" + time + ", timezone='" + timezone + '\'' + ", currentMot=" + currentMot + '}';
    }
}
