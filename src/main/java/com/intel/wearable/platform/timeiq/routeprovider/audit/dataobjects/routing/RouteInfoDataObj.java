/*
 * Carries one route's result (transport mode, aerial and travel distance, travel time, traffic
 * indication and delay, destination time zone, hint and expiry) and maps it to and from a
 * string-keyed map through IMappable. objectToMap writes the enums by name and the numbers as
 * boxed values. initObjectFromMap reads the numbers back through Number, so any numeric type in
 * the map is narrowed to float or int. equals and hashCode cover all nine fields, so two objects
 * that differ only in expireTime are unequal.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.routing.TrafficIndication;

import java.util.HashMap;
import java.util.Map;

public class RouteInfoDataObj implements IMappable {
    private MotType motType;
    /**
     * A primitive float, so it is 0 when never set, unlike the Integer fields below, which stay
     * null.
     */
    private float aerialDistance;
    private Integer travelDistanceMeters;
    private Integer travelTimeMinutes;
    private TrafficIndication trafficIndication;
    private Integer trafficDelayTimeFromFreeFlowMinutes;
    private String destinationTimeZone;
    private String hint;
    /**
     * Kept as an opaque string; nothing here parses it as a time, and it is only compared by
     * string equality.
     */
    private String expireTime;

    /**
     * Takes the expiry as its last argument; the eight-argument overload below assigns the same
     * fields but leaves expireTime null.
     */
    public RouteInfoDataObj(MotType motType, float aerialDistance, Integer travelDistanceMeters, Integer travelTimeMinutes,
            TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes, String destinationTimeZone, String hint, String expirationTime) {
        super();
        this.motType = motType;
        this.aerialDistance = aerialDistance;
        this.travelDistanceMeters = travelDistanceMeters;
        this.travelTimeMinutes = travelTimeMinutes;
        this.trafficIndication = trafficIndication;
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
        this.destinationTimeZone = destinationTimeZone;
        this.hint = hint;
        this.expireTime = expirationTime;
    }

    public RouteInfoDataObj(MotType motType, float aerialDistance, Integer travelDistanceMeters, Integer travelTimeMinutes,
            TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes, String destinationTimeZone, String hint) {
        super();
        this.motType = motType;
        this.aerialDistance = aerialDistance;
        this.travelDistanceMeters = travelDistanceMeters;
        this.travelTimeMinutes = travelTimeMinutes;
        this.trafficIndication = trafficIndication;
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
        this.destinationTimeZone = destinationTimeZone;
        this.hint = hint;
        // Same as the field default; setExpireTime can fill it in later.
        this.expireTime = null;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * No-argument form, for building an instance through initObjectFromMap or the setters.
     */
    public RouteInfoDataObj() {
    }

    public MotType getMotType() {
        return motType;
    }

    public float getAerialDistance() {
        return aerialDistance;
    }

    public Integer getTravelDistanceMeters() {
        return travelDistanceMeters;
    }

    public Integer getTravelTimeMinutes() {
        return travelTimeMinutes;
    }

    public TrafficIndication getTrafficIndication() {
        return trafficIndication;
    }

    public String getDestinationTimeZone() {
        return destinationTimeZone;
    }

    public Integer getTrafficDelayTimeFromFreeFlowMinutes() {
        return trafficDelayTimeFromFreeFlowMinutes;
    }

    public String getHint() {
        return hint;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    public void setAerialDistance(float aerialDistance) {
        this.aerialDistance = aerialDistance;
    }

    public void setTravelDistanceMeters(Integer travelDistanceMeters) {
        this.travelDistanceMeters = travelDistanceMeters;
    }

    public void setTravelTimeMinutes(Integer travelTimeMinutes) {
        this.travelTimeMinutes = travelTimeMinutes;
    }

    public void setTrafficIndication(TrafficIndication trafficIndication) {
        this.trafficIndication = trafficIndication;
    }

    public void setTrafficDelayTimeFromFreeFlowMinutes(Integer trafficDelayTimeFromFreeFlowMinutes) {
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
    }

    public void setDestinationTimeZone(String destinationTimeZone) {
        this.destinationTimeZone = destinationTimeZone;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        return "RouteInfoDataObj [motType=" + motType + ", aerialDistance=" + aerialDistance + ", travelDistanceMeters=" + travelDistanceMeters
                + ", travelTimeMinutes=" + travelTimeMinutes + ", trafficIndication=" + trafficIndication + ", trafficDelayTimeFromFreeFlowMinutes="
                + trafficDelayTimeFromFreeFlowMinutes + ", destinationTimeZone=" + destinationTimeZone + ", hint=" + hint + ", expireTime=" + expireTime + "]";
    }

    /**
     * Combines all nine fields in a fixed order with multiplier 31, with null fields counting as
     * 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // floatToIntBits hashes the exact bit pattern, matching the bit comparison in equals, so
        // 0.0f and -0.0f hash and compare as different while NaN matches NaN.
        result = prime * result + Float.floatToIntBits(aerialDistance);
        result = prime * result + ((destinationTimeZone == null) ? 0 : destinationTimeZone.hashCode());
        result = prime * result + ((expireTime == null) ? 0 : expireTime.hashCode());
        result = prime * result + ((hint == null) ? 0 : hint.hashCode());
        result = prime * result + ((motType == null) ? 0 : motType.hashCode());
        result = prime * result + ((trafficDelayTimeFromFreeFlowMinutes == null) ? 0 : trafficDelayTimeFromFreeFlowMinutes.hashCode());
        result = prime * result + ((trafficIndication == null) ? 0 : trafficIndication.hashCode());
        result = prime * result + ((travelDistanceMeters == null) ? 0 : travelDistanceMeters.hashCode());
        result = prime * result + ((travelTimeMinutes == null) ? 0 : travelTimeMinutes.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RouteInfoDataObj other = (RouteInfoDataObj) obj;
        // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0f differs from
        // -0.0f, which keeps equals consistent with hashCode.
        if (Float.floatToIntBits(aerialDistance) != Float.floatToIntBits(other.aerialDistance))
            return false;
        if (destinationTimeZone == null) {
            if (other.destinationTimeZone != null)
                return false;
        } else if (!destinationTimeZone.equals(other.destinationTimeZone))
            return false;
        if (expireTime == null) {
            if (other.expireTime != null)
                return false;
        } else if (!expireTime.equals(other.expireTime))
            return false;
        if (hint == null) {
            if (other.hint != null)
                return false;
        } else if (!hint.equals(other.hint))
            return false;
        // MotType and TrafficIndication are enums, so comparing references is enough.
        if (motType != other.motType)
            return false;
        if (trafficDelayTimeFromFreeFlowMinutes == null) {
            if (other.trafficDelayTimeFromFreeFlowMinutes != null)
                return false;
        } else if (!trafficDelayTimeFromFreeFlowMinutes.equals(other.trafficDelayTimeFromFreeFlowMinutes))
            return false;
        if (trafficIndication != other.trafficIndication)
            return false;
        if (travelDistanceMeters == null) {
            if (other.travelDistanceMeters != null)
                return false;
        } else if (!travelDistanceMeters.equals(other.travelDistanceMeters))
            return false;
        if (travelTimeMinutes == null) {
            if (other.travelTimeMinutes != null)
                return false;
        } else if (!travelTimeMinutes.equals(other.travelTimeMinutes))
            return false;
        return true;
    }

    /**
     * Keys shared by objectToMap and initObjectFromMap; both methods must use the same string for
     * a field, or that field is lost when a map is read back.
     */
    private static final String MOT_TYPE = "motType";
    private static final String AERIAL_DISTANCE = "aerialDistance";
    private static final String TRAVEL_DISTANCE_METERS = "travelDistanceMeters";
    private static final String TRAVEL_TIME_MINUTES = "travelTimeMinutes";
    private static final String TRAFFIC_INDICATION = "trafficIndication";
    private static final String TRAFFIC_DELAY_TIME = "trafficDelayTimeFromFreeFlowMinutes";
    private static final String DESTINATION_TIME_ZONE = "destinationTimeZone";
    private static final String HINT = "hint";
    private static final String EXPIRE_TIME = "expireTime";

    /**
     * Reassigns every field, so an instance reused for a new map keeps none of its earlier values;
     * absent keys for the nullable fields become null.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A missing motType entry leaves the field null; a present one must be an exact MotType
        // constant name, or valueOf throws IllegalArgumentException.
        motType = map.get(MOT_TYPE) != null ? MotType.valueOf((String) map.get(MOT_TYPE)) : null;

        // Cast to Number rather than Float, so any numeric type in the map is accepted; for
        // example, a Double 12.5 is read back as 12.5f.
        Number tempAenrialDistance = (Number) map.get(AERIAL_DISTANCE);
        this.aerialDistance = tempAenrialDistance != null ? tempAenrialDistance.floatValue() : null;

        Number tempTravelDistanceMeters = (Number) map.get(TRAVEL_DISTANCE_METERS);
        // intValue drops any fractional part, so 1234.9 becomes 1234; a missing entry gives null.
        this.travelDistanceMeters = tempTravelDistanceMeters != null ? tempTravelDistanceMeters.intValue() : null;

        Number travelTimeMinutes = (Number) map.get(TRAVEL_TIME_MINUTES);
        this.travelTimeMinutes = travelTimeMinutes != null ? travelTimeMinutes.intValue() : null;

        // Same rule as motType: an absent entry means null, otherwise it must match a
        // TrafficIndication name.
        String trafficIndication = (String) map.get(TRAFFIC_INDICATION);
        this.trafficIndication = trafficIndication != null ? TrafficIndication.valueOf(trafficIndication) : null;

        Number trafficDelayTimeFromFreeFlowMinutes = (Number) map.get(TRAFFIC_DELAY_TIME);
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes != null ? trafficDelayTimeFromFreeFlowMinutes.intValue() : null;

        // The strings are taken as they stand, and each is null when its key is absent.
        this.destinationTimeZone = (String) map.get(DESTINATION_TIME_ZONE);
        this.hint = (String) map.get(HINT);
        this.expireTime = (String) map.get(EXPIRE_TIME);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // The enums are written only when set, so a null motType or trafficIndication produces no
        // key at all, which initObjectFromMap reads back as null.
        if (motType != null)
            map.put(MOT_TYPE, motType.name());
        // The float is boxed as Float. The Integer and String fields are always put, with null
        // values when unset, unlike the enums above.
        map.put(AERIAL_DISTANCE, aerialDistance);
        map.put(TRAVEL_DISTANCE_METERS, travelDistanceMeters);
        map.put(TRAVEL_TIME_MINUTES, travelTimeMinutes);
        if (trafficIndication != null)
            map.put(TRAFFIC_INDICATION, trafficIndication.name());
        map.put(TRAFFIC_DELAY_TIME, trafficDelayTimeFromFreeFlowMinutes);
        map.put(DESTINATION_TIME_ZONE, destinationTimeZone);
        map.put(HINT, hint);
        map.put(EXPIRE_TIME, expireTime);
        return map;
    }
}
