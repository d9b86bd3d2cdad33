/*
 * Holds one computed route's summary: travel mode, aerial and travel distance, travel time,
 * traffic level and delay, the time window it was computed for, its legs and main-road details. It
 * implements IMappable so it can be flattened to a String-keyed map with objectToMap and rebuilt
 * with initObjectFromMap. The two methods use the same keys, and enums are stored by name. Legs
 * are nested as a list of maps, each produced by the Leg's own objectToMap. equals and hashCode
 * both cover all seventeen instance fields, so two routes match only when every value, including
 * each leg, matches.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * keeps the Route info
 */
public class RouteInfo implements IMappable, Serializable {

    /**
     * Fixed so Java serialization of stored or transmitted instances stays compatible; changing it
     * makes previously serialized RouteInfo objects fail to deserialize.
     */
    private static final long serialVersionUID = -1043990666683164547L;
    private MotType motType;
    /**
     * Primitive, so a missing "aerialDistance" map entry becomes 0 rather than null.
     */
    private float aerialDistance;
    /**
     * Boxed, so null can mean the value is unknown; a null survives a map round trip as null.
     */
    private Integer travelDistanceMeters;
    private Integer travelTimeMinutes;
    private TrafficIndication trafficIndication;
    private Integer trafficDelayTimeFromFreeFlowMinutes;
    private String destinationTimeZone;
    private String hint;
    private String expireTime;
    /**
     * Defaults to 0 when the map has no "startTime" entry.
     */
    private long startTime; //the proposed time that the route is calculated for
    private long endTime;  //the proposed endTime that the route is calculated for
    /**
     * May be null; objectToMap then omits the "legs" key entirely.
     */
    private Leg[] legs;
    private String guid;
    private String shareLink;
    private String roadName;
    private String roadNumber;
    /**
     * Primitive; a missing "mainRoadDistance" entry is read back as 0.
     */
    private int mainRoadDistance;


    /**
     * Leaves every field at its Java default (null or 0); initObjectFromMap can then fill an
     * instance created this way.
     */
    public RouteInfo() {
    }

    /**
     * Sets expireTime to null explicitly; guid, shareLink, legs, road fields and the start and end
     * times keep their defaults until their setters are called.
     */
    public RouteInfo(MotType motType, float aerialDistance, Integer travelDistanceMeters, Integer travelTimeMinutes, TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes, String destinationTimeZone, String hint) {
        this.motType = motType;
        this.aerialDistance = aerialDistance;
        this.travelDistanceMeters = travelDistanceMeters;
        this.travelTimeMinutes = travelTimeMinutes;
        this.trafficIndication = trafficIndication;
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
        this.destinationTimeZone = destinationTimeZone;
        this.hint = hint;
        this.expireTime = null;
    }
    /**
     * Same as the eight-argument constructor but also takes the expire time as a String, stored
     * unparsed.
     */
    public RouteInfo(MotType motType, float aerialDistance, Integer travelDistanceMeters, Integer travelTimeMinutes, TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes, String destinationTimeZone, String hint, String expireTime) {
        this.motType = motType;
        this.aerialDistance = aerialDistance;
        this.travelDistanceMeters = travelDistanceMeters;
        this.travelTimeMinutes = travelTimeMinutes;
        this.trafficIndication = trafficIndication;
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
        this.destinationTimeZone = destinationTimeZone;
        this.hint = hint;
        this.expireTime = expireTime;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public MotType getMotType() {
        return motType;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    public float getAerialDistance() {
        return aerialDistance;
    }

    public void setAerialDistance(float aerialDistance) {
        this.aerialDistance = aerialDistance;
    }

    public Integer getTravelDistanceMeters() {
        return travelDistanceMeters;
    }

    public void setTravelDistanceMeters(Integer travelDistanceMeters) {
        this.travelDistanceMeters = travelDistanceMeters;
    }

    public Integer getTravelTimeMinutes() {
        return travelTimeMinutes;
    }

    public void setTravelTimeMinutes(Integer travelTimeMinutes) {
        this.travelTimeMinutes = travelTimeMinutes;
    }

    public TrafficIndication getTrafficIndication() {
        return trafficIndication;
    }

    public void setTrafficIndication(TrafficIndication trafficIndication) {
        this.trafficIndication = trafficIndication;
    }

    public String getDestinationTimeZone() {
        return destinationTimeZone;
    }

    public void setDestinationTimeZone(String destinationTimeZone) {
        this.destinationTimeZone = destinationTimeZone;
    }

    public Integer getTrafficDelayTimeFromFreeFlowMinutes() {
        return trafficDelayTimeFromFreeFlowMinutes;
    }

    public void setTrafficDelayTimeFromFreeFlowMinutes(Integer trafficDelayTimeFromFreeFlowMinutes) {
        this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by this
     * object.
     */
    public Leg[] getLegs() {
        return legs;
    }

    /**
     * Stores the caller's array reference without copying it.
     */
    public void setLegs(Leg[] legs) {
        this.legs = legs;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRoadNumber() {
        return roadNumber;
    }

    public void setRoadNumber(String roadNumber) {
        this.roadNumber = roadNumber;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public int getMainRoadDistance() {
        return mainRoadDistance;
    }

    public void setMainRoadDistance(int mainRoadDistance) {
        this.mainRoadDistance = mainRoadDistance;
    }

    @Override
    public String toString() {
        // Builds a single-line description of every field; string fields are wrapped in single
        // quotes, and null values print as "null".
        final StringBuilder sb = new StringBuilder("RouteInfo{");
        sb.append("motType=").append(motType);
        sb.append(", aerialDistance=").append(aerialDistance);
        sb.append(", travelDistanceMeters=").append(travelDistanceMeters);
        sb.append(", travelTimeMinutes=").append(travelTimeMinutes);
        sb.append(", trafficIndication=").append(trafficIndication);
        sb.append(", trafficDelayTimeFromFreeFlowMinutes=").append(trafficDelayTimeFromFreeFlowMinutes);
        sb.append(", destinationTimeZone='").append(destinationTimeZone).append('\'');
        sb.append(", hint='").append(hint).append('\'');
        sb.append(", expireTime='").append(expireTime).append('\'');
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        // Arrays.toString prints each Leg's own toString, and prints "null" for a null array.
        sb.append(", legs=").append(Arrays.toString(legs));
        sb.append(", guid='").append(guid).append('\'');
        sb.append(", shareLink='").append(shareLink).append('\'');
        sb.append(", roadName='").append(roadName).append('\'');
        sb.append(", roadNumber='").append(roadNumber).append('\'');
        // Quoted like the string fields even though the value is an int.
        sb.append(", mainRoadDistance='").append(mainRoadDistance).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Identity and exact-class checks come first, so a subclass instance never equals a
        // RouteInfo.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RouteInfo routeInfo = (RouteInfo) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike the ==
        // operator.
        if (Float.compare(routeInfo.aerialDistance, aerialDistance) != 0) return false;
        if (startTime != routeInfo.startTime) return false;
        if (endTime != routeInfo.endTime) return false;
        if (mainRoadDistance != routeInfo.mainRoadDistance) return false;
        // Enums are singletons, so comparing references is enough and also handles null on either
        // side.
        if (motType != routeInfo.motType) return false;
        if (travelDistanceMeters != null ? !travelDistanceMeters.equals(routeInfo.travelDistanceMeters) : routeInfo.travelDistanceMeters != null)
            return false;
        if (travelTimeMinutes != null ? !travelTimeMinutes.equals(routeInfo.travelTimeMinutes) : routeInfo.travelTimeMinutes != null)
            return false;
        if (trafficIndication != routeInfo.trafficIndication) return false;
        if (trafficDelayTimeFromFreeFlowMinutes != null ? !trafficDelayTimeFromFreeFlowMinutes.equals(routeInfo.trafficDelayTimeFromFreeFlowMinutes) : routeInfo.trafficDelayTimeFromFreeFlowMinutes != null)
            return false;
        if (destinationTimeZone != null ? !destinationTimeZone.equals(routeInfo.destinationTimeZone) : routeInfo.destinationTimeZone != null)
            return false;
        if (hint != null ? !hint.equals(routeInfo.hint) : routeInfo.hint != null) return false;
        if (expireTime != null ? !expireTime.equals(routeInfo.expireTime) : routeInfo.expireTime != null)
            return false;
        // Compares element by element using Leg.equals; two null arrays count as equal.
        if (!Arrays.equals(legs, routeInfo.legs)) return false;
        if (guid != null ? !guid.equals(routeInfo.guid) : routeInfo.guid != null) return false;
        if (shareLink != null ? !shareLink.equals(routeInfo.shareLink) : routeInfo.shareLink != null)
            return false;
        if (roadNumber != null ? !roadNumber.equals(routeInfo.roadNumber) : routeInfo.roadNumber != null)
            return false;
        return roadName != null ? roadName.equals(routeInfo.roadName) : routeInfo.roadName == null;
    }

    @Override
    public int hashCode() {
        int result = motType != null ? motType.hashCode() : 0;
        // Both +0.0f and -0.0f satisfy == +0.0f, so both hash to 0; any other value contributes
        // its raw bit pattern.
        result = 31 * result + (aerialDistance != +0.0f ? Float.floatToIntBits(aerialDistance) : 0);
        result = 31 * result + (travelDistanceMeters != null ? travelDistanceMeters.hashCode() : 0);
        result = 31 * result + (travelTimeMinutes != null ? travelTimeMinutes.hashCode() : 0);
        result = 31 * result + (trafficIndication != null ? trafficIndication.hashCode() : 0);
        result = 31 * result + (trafficDelayTimeFromFreeFlowMinutes != null ? trafficDelayTimeFromFreeFlowMinutes.hashCode() : 0);
        result = 31 * result + (destinationTimeZone != null ? destinationTimeZone.hashCode() : 0);
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        result = 31 * result + (expireTime != null ? expireTime.hashCode() : 0);
        // Folds the long's high 32 bits into its low 32; for example, startTime = 1L << 32 gives
        // (1L << 32) ^ 1, which casts to 1.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        // Hashes element by element with Leg.hashCode, matching the Arrays.equals check in equals;
        // a null array contributes 0.
        result = 31 * result + Arrays.hashCode(legs);
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        result = 31 * result + (shareLink != null ? shareLink.hashCode() : 0);
        result = 31 * result + (roadNumber != null ? roadNumber.hashCode() : 0);
        result = 31 * result + (roadName != null ? roadName.hashCode() : 0);
        result = 31 * result + mainRoadDistance;
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Expects the enum constant's name as written by objectToMap; an unknown name makes
        // valueOf throw IllegalArgumentException, and a non-String value throws
        // ClassCastException.
        motType = (String) map.get("motType") != null ? MotType.valueOf((String) map.get("motType")) : null;
        // Read as Number so any numeric box (Integer, Long, Double) is accepted; a missing key
        // gives null, which becomes 0.
        Number aerialInMeters = (Number) map.get("aerialDistance");
        aerialDistance = aerialInMeters != null ? aerialInMeters.floatValue() : 0;
        Number travelDistanceInMeters = (Number) map.get("travelDistanceMeters");
        // intValue truncates fractional input; for example, a Double 1234.9 becomes 1234 meters.
        travelDistanceMeters = travelDistanceInMeters != null ? travelDistanceInMeters.intValue() : null;
        Number travelTimeInMinutes = (Number) map.get("travelTimeMinutes");
        travelTimeMinutes = travelTimeInMinutes != null ? travelTimeInMinutes.intValue() : null;
        String trafficIndicationStr = (String) map.get("trafficIndication");
        // Same name-based decoding as motType; an unrecognised name throws.
        trafficIndication = trafficIndicationStr != null ? TrafficIndication.valueOf(trafficIndicationStr) : null;
        Number trafficDelayTimeFromFreeFlowMinutesNum = (Number) map.get("trafficDelayTimeFromFreeFlowMinutes");
        trafficDelayTimeFromFreeFlowMinutes = (trafficDelayTimeFromFreeFlowMinutesNum != null) ? trafficDelayTimeFromFreeFlowMinutesNum.intValue() : null;
        destinationTimeZone = (String) map.get("destinationTimeZone");
        hint = (String) map.get("hint");
        expireTime = (String) map.get("expireTime");
        // Uses the helper with 0 as the fallback for a missing "startTime" key.
        startTime = MapConversionUtils.getLong(map, "startTime", 0);
        endTime = MapConversionUtils.getLong(map, "endTime", 0);
        // Rebuilds the Leg array from the "legs" entry that objectToMap writes as a list of maps.
        legs = MapConversionUtils.getArray(map, "legs", Leg.class);
        guid = (String) map.get("guid");
        shareLink = (String) map.get("shareLink");
        roadName = (String) map.get("roadName");
        roadNumber = (String) map.get("roadNumber");
        Number mainRoadDistance = (Number) map.get("mainRoadDistance");
        // The local variable shadows the field, so "this." is required to assign the field.
        this.mainRoadDistance = mainRoadDistance != null ? mainRoadDistance.intValue() : 0;

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Boxed numbers and Strings are put even when null, whereas motType, trafficIndication and
        // legs are left out when null. Reading back gives the same result either way, because
        // map.get returns null for both a missing key and a null value.
        Map<String, Object> map = new HashMap<>();
        if (motType != null) {
            // Stores the constant's name so initObjectFromMap can restore it with valueOf.
            map.put("motType", motType.name());
        }
        // Autoboxed to Float; initObjectFromMap accepts any Number here.
        map.put("aerialDistance", aerialDistance);

        map.put("travelDistanceMeters", travelDistanceMeters);
        map.put("travelTimeMinutes", travelTimeMinutes);
        if (trafficIndication != null) {
            map.put("trafficIndication", trafficIndication.name());
        }
        map.put("trafficDelayTimeFromFreeFlowMinutes", trafficDelayTimeFromFreeFlowMinutes);
        map.put("destinationTimeZone", destinationTimeZone);
        map.put("hint", hint);
        map.put("expireTime", expireTime);
        // Autoboxed to Long; the map holds the raw long values, not formatted times.
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        if (this.legs != null) {
            List<Map<String, Object>> legs = new ArrayList<>();
            for (Leg leg : this.legs) {
                // Each Leg serializes itself; a null element in the array would throw
                // NullPointerException here.
                legs.add(leg.objectToMap());
            }
            map.put("legs", legs);
        }
        map.put("guid", guid);
        map.put("shareLink", shareLink);
        map.put("roadNumber", roadNumber);
        map.put("roadName", roadName);
        map.put("mainRoadDistance", mainRoadDistance);
        return map;
    }


}
