/*
 * Holds one snapshot of how a user travels to a meeting: preferred and actual mode of transport,
 * whether the user changed it, alert time, start and end coordinates, the TTL route and the event
 * place. It is built fully by the constructor; objectToMap and initObjectFromMap convert it to and
 * from a string-keyed map, with enums stored by name and nested objects as their own maps. equals
 * and hashCode cover all nine fields, so two snapshots compare by value.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;

import java.util.HashMap;
import java.util.Map;

/**
 * Audit of an event's mode of transport and time-to-leave route data.
 */
public class TSOEventMotAndTtlAuditObj implements IMappable {


    /**
     * Has a getter but no setter, so it is set only by the constructor or initObjectFromMap.
     */
    private TSOPlace eventLocation;
    /**
     * Primitive fields default to 0 or false, and a map without their keys leaves them at their
     * current value.
     */
    private long meetingStartTime;
    private TransportType preferredMot;
    private boolean isMotChangedByUser;
    private long alertTriggerTime;

    private MotType actualMotType;
    private TSOCoordinate origin;
    private TSOCoordinate destination;


    private TtlRouteData routeData;


    /**
     * Stores each reference as passed; any object parameter may be null, which toString, equals,
     * hashCode and objectToMap all handle.
     */
    public TSOEventMotAndTtlAuditObj(long meetingStartTime,
                                     TransportType preferredMot, boolean isMotChangedByUser, long alertTriggerTime,
                                     MotType actualMotType, TSOCoordinate origin, TSOCoordinate destination,
                                     TtlRouteData routeData, TSOPlace eventLocation) {
        this.meetingStartTime = meetingStartTime;
        this.preferredMot = preferredMot;
        this.isMotChangedByUser = isMotChangedByUser;
        this.alertTriggerTime = alertTriggerTime;
        this.actualMotType = actualMotType;
        this.origin = origin;
        this.destination = destination;
        this.routeData = routeData;
        this.eventLocation = eventLocation;

    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and null fields print as "null".
        final StringBuilder sb = new StringBuilder("TSOEventMotAndTtlAuditObj{");
        sb.append("eventLocation=").append(eventLocation);
        sb.append(", meetingStartTime=").append(meetingStartTime);
        sb.append(", preferredMot=").append(preferredMot);
        sb.append(", isMotChangedByUser=").append(isMotChangedByUser);
        sb.append(", alertTriggerTime=").append(alertTriggerTime);
        sb.append(", actualMotType=").append(actualMotType);
        sb.append(", origin=").append(origin);
        sb.append(", destination=").append(destination);
        sb.append(", routeData=").append(routeData);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rather than a class comparison lets a subclass instance equal an instance of
        // this class.
        if (!(o instanceof TSOEventMotAndTtlAuditObj)) return false;

        TSOEventMotAndTtlAuditObj that = (TSOEventMotAndTtlAuditObj) o;

        // Primitives are compared first, then enums by identity, which is exact for enum
        // constants.
        if (meetingStartTime != that.meetingStartTime) return false;
        if (isMotChangedByUser != that.isMotChangedByUser) return false;
        if (alertTriggerTime != that.alertTriggerTime) return false;
        // Each object field is compared null-safely: two nulls are equal, a null and a non-null
        // are not.
        if (eventLocation != null ? !eventLocation.equals(that.eventLocation) : that.eventLocation != null)
            return false;
        if (preferredMot != that.preferredMot) return false;
        if (actualMotType != that.actualMotType) return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (destination != null ? !destination.equals(that.destination) : that.destination != null) return false;
        return routeData != null ? routeData.equals(that.routeData) : that.routeData == null;

    }

    @Override
    public int hashCode() {
        int result = eventLocation != null ? eventLocation.hashCode() : 0;
        // Folds a long into an int by XORing the high 32 bits onto the low 32 before the cast:
        // 2^32 + 5 becomes 5 ^ 1 = 4.
        result = 31 * result + (int) (meetingStartTime ^ (meetingStartTime >>> 32));
        result = 31 * result + (preferredMot != null ? preferredMot.hashCode() : 0);
        // The boolean adds 1 or 0; each step multiplies by 31 first, so field order changes the
        // result.
        result = 31 * result + (isMotChangedByUser ? 1 : 0);
        result = 31 * result + (int) (alertTriggerTime ^ (alertTriggerTime >>> 32));
        result = 31 * result + (actualMotType != null ? actualMotType.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (routeData != null ? routeData.hashCode() : 0);
        return result;
    }

    public long getMeetingStartTime() {
        return meetingStartTime;
    }

    public void setMeetingStartTime(long meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public TransportType getPreferredMot() {
        return preferredMot;
    }

    public void setPreferredMot(TransportType preferredMot) {
        this.preferredMot = preferredMot;
    }

    public boolean isMotChangedByUser() {
        return isMotChangedByUser;
    }

    public void setMotChangedByUser(boolean isMotChangedByUser) {
        this.isMotChangedByUser = isMotChangedByUser;
    }

    public long getAlertTriggerTime() {
        return alertTriggerTime;
    }

    public void setAlertTriggerTime(long alertTriggerTime) {
        this.alertTriggerTime = alertTriggerTime;
    }

    public MotType getActualMotType() {
        return actualMotType;
    }

    public void setActualMotType(MotType actualMotType) {
        this.actualMotType = actualMotType;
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

    public TtlRouteData getRouteData() {
        return routeData;
    }

    public void setRouteData(TtlRouteData routeData) {
        this.routeData = routeData;
    }

    public TSOPlace getEventLocation() {
        return eventLocation;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        // A null map leaves the object unchanged, and keys absent from the map leave their fields
        // as they were.
        if (mapObj != null) {
            Number meetingStartTimeTmp = (Number) mapObj.get("meetingStartTime");
            if (meetingStartTimeTmp != null) {
                this.meetingStartTime = meetingStartTimeTmp.longValue();
            }
            // objectToMap always writes this key as a Boolean, so maps produced by it carry the
            // flag.
            this.isMotChangedByUser = (Boolean) mapObj.get("isMotChangedByUser");

            String preferredMotName = (String) mapObj.get("preferredMot");
            if (preferredMotName != null) {
                // valueOf throws IllegalArgumentException for a name with no TransportType
                // constant.
                this.preferredMot = TransportType.valueOf(preferredMotName);
            }

            Number alertTriggerTimeTmp = (Number) mapObj.get("alertTriggerTime");
            if (alertTriggerTimeTmp != null) {
                this.alertTriggerTime = alertTriggerTimeTmp.longValue();
            }
            String actualMotTypeName = (String) mapObj.get("actualMotType");
            if (actualMotTypeName != null) {
                this.actualMotType = MotType.valueOf(actualMotTypeName);
            }

            // Nested values are read as maps; each builds a fresh object that fills itself, so an
            // existing origin, destination, route or place is replaced rather than merged.
            Map originMap = (Map) mapObj.get("origin");
            if (originMap != null) {
                this.origin = new TSOCoordinate();
                this.origin.initObjectFromMap(originMap);
            }

            Map destinationMap = (Map) mapObj.get("destination");
            if (destinationMap != null) {
                this.destination = new TSOCoordinate();
                this.destination.initObjectFromMap(destinationMap);
            }

            Map routeDataMap = (Map) mapObj.get("routeData");
            if (routeDataMap != null) {
                this.routeData = new TtlRouteData();
                this.routeData.initObjectFromMap(routeDataMap);
            }

            Map eventLocationMap = (Map) mapObj.get("eventLocation");
            if (eventLocationMap != null) {
                this.eventLocation = new TSOPlace();
                this.eventLocation.initObjectFromMap(eventLocationMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Builds a new map on each call: the longs and the boolean are always written (boxed),
        // while enums and nested objects are written only when non-null, so null fields become
        // absent keys.
        Map<String, Object> objectToMap = new HashMap<>();

        objectToMap.put("meetingStartTime", meetingStartTime);
        objectToMap.put("isMotChangedByUser", isMotChangedByUser);
        if (preferredMot != null) {
            objectToMap.put("preferredMot", preferredMot.name());
        }

        objectToMap.put("alertTriggerTime", alertTriggerTime);

        if (actualMotType != null) {
            objectToMap.put("actualMotType", actualMotType.name());
        }

        if (origin != null) {
            // Nested objects are stored as their own maps, matching the Map casts in
            // initObjectFromMap.
            objectToMap.put("origin", origin.objectToMap());
        }
        if (destination != null) {
            objectToMap.put("destination", destination.objectToMap());
        }

        if (routeData != null) {
            objectToMap.put("routeData", routeData.objectToMap());
        }

        if (eventLocation != null) {
            objectToMap.put("eventLocation", eventLocation.objectToMap());
        }

        return objectToMap;
    }


}
