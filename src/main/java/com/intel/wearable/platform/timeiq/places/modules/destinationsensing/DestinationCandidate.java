/*
 * Represents one possible destination of a drive. It holds an id, a display name, a place and a
 * type, plus a flag saying whether it was chosen as the destination. It also holds the scoring
 * inputs: drive time, distances from the current position and from the origin, prior probability
 * and score. Identity rests on the id alone, which governs how candidates behave in the sets of
 * DestSensingState. The distance setters compute haversine metres to the candidate's place, and
 * objectToMap and initObjectFromMap store every field under the key constants, with enums kept by
 * name.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.util.HashMap;
import java.util.Map;

public class DestinationCandidate implements IMappable,IDestinationSensingCandidate{

    public static final String TYPE  = "type";
    public static final String IS_DESTINATION  = "isDestination";
    public static final String DRIVE_TIME_IN_MINUTES = "driveTimeInMinutes";
    public static final String LOCATION = "location";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String REMOVED_REASON = "removedReason";
    public static final String IS_REGISTERED_INTENT = "isRegisteredIntent";
    public static final String DISTANCE_FROM_CURRENT_LOCATION = "distanceFromCurrentLocation";
    public static final String DISTANCE_FROM_ORIGIN = "distanceFromOrigin";
    public static final String PRIOR_PROBABILITY = "priorProbability";
    public static final String SCORE = "score";

    /**
     * The sole basis of equals and hashCode; two candidates with null ids count as equal.
     */
    protected String id;
    protected String name;
    /**
     * Null unless set; it is written to the map only when non-null and is stored by enum name.
     */
    protected RemovalReason removedReason;
    protected TSOPlace location;
    protected boolean isDestination;
    protected int driveTimeInMinutes;
    protected DestinationCandidateType type;
    protected boolean isRegisteredIntent = false;
    /**
     * Metres when filled by the location-based setters, which use the haversine distance.
     */
    protected double distanceFromCurrentLocation;
    protected double distanceFromOrigin;
    /**
     * Prior and score both start at 0 and change only through their setters or a loaded map.
     */
    protected double priorProbability = 0;
    protected double score = 0;

    /**
     * Used when rebuilding from a map; type stays null until initObjectFromMap sets it.
     */
    public DestinationCandidate(){

    }

    public DestinationCandidate(String id, String name, TSOPlace place, DestinationCandidateType type){
        this.id = id;
        this.name = name;
        this.location = place;
        this.type = type;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    @Override
    public boolean isDestination() {
        return isDestination;
    }

    public void setIsDestination(boolean isDestination) {
        this.isDestination = isDestination;
    }

    public int getDriveTimeInMinutes() {
        return driveTimeInMinutes;
    }

    public void setDriveTimeInMinutes(int driveTimeInMinutes) {
        this.driveTimeInMinutes = driveTimeInMinutes;
    }

    public DestinationCandidateType getType() {
        return type;
    }

    public void setType(DestinationCandidateType type) {
        this.type = type;
    }

    public Boolean getIsRegisteredIntent() {
        return isRegisteredIntent;
    }

    public void setIsRegisteredIntent(Boolean registered) {
        this.isRegisteredIntent = registered;
    }

    public double getPriorProbability() {
        return priorProbability;
    }

    public void setPriorProbability(double priorProbability) {
        this.priorProbability = priorProbability;
    }

    public double getDistanceFromCurrentLocation() {
        return distanceFromCurrentLocation;
    }

    /**
     * Computes the great-circle (haversine) distance in metres from the given location to this
     * candidate's place coordinate, so the place must already be set. For example, two points 0.01
     * degrees of latitude apart are about 1.1 km apart.
     */
    public void setDistanceFromCurrentLocation(ILocationData location) {
        setDistanceFromCurrentLocation(TSOCoordinateUtils.getHaversineDistanceInMeters(new TSOCoordinate(location.getLatitude(), location.getLongitude()),
                        getPlace().getCoordinate()).doubleValue());
    }

    public void setDistanceFromCurrentLocation(double distance) {
        this.distanceFromCurrentLocation = distance;
    }

    public double getDistanceFromOrigin() {
        return distanceFromOrigin;
    }

    /**
     * Goes through the TSOCoordinate overload so both forms of origin share one distance
     * computation.
     */
    public void setDistanceFromOrigin(ILocationData origin) {
        setDistanceFromOrigin(new TSOCoordinate(origin.getLatitude(), origin.getLongitude()));
    }

    public void setDistanceFromOrigin(TSOCoordinate coordinate) {
        setDistanceFromOrigin(TSOCoordinateUtils.getHaversineDistanceInMeters(coordinate, getPlace().getCoordinate()).doubleValue());
    }

    public void setDistanceFromOrigin(double distance) {
        this.distanceFromOrigin = distance;
    }

    public RemovalReason getRemovedReason() {
        return removedReason;
    }

    public void setRemovedReason(final RemovalReason removedReason) {
        this.removedReason = removedReason;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a MeetingDestinationCandidate never equals a
        // DestinationCandidate even when their ids match.
        if (o == null || getClass() != o.getClass()) return false;

        DestinationCandidate candidate = (DestinationCandidate) o;

        return id != null ? id.equals(candidate.id) : candidate.id == null;

    }

    @Override
    public int hashCode() {
        // Matches equals, so a HashSet holds at most one candidate per id; adding a second
        // candidate with the same id keeps the first one.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DestinationCandidate{name=" + name + "location=" + (location != null ? location.getCoordinate() : null) + ", score=" + score + ", prior=" + priorProbability + ", isDestination=" + isDestination + ", type=" + type + ", id =" + id + "}";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Absent keys leave most fields unchanged, but id and name become null when their keys are
        // missing.
        id = (String) map.get(ID);
        name = (String) map.get(NAME);
        Map<String, Object> locationMap = (Map<String, Object>) map.get(LOCATION);
        if (locationMap != null) {
            location = new TSOPlace();
            location.initObjectFromMap(locationMap);
        }
        Boolean b = (Boolean) map.get(IS_DESTINATION);
        if (b != null) {
            isDestination = b;
        }
        Number number = (Number) map.get(DRIVE_TIME_IN_MINUTES);
        if (number != null) {
            driveTimeInMinutes = number.intValue();
        }
        String s = (String) map.get(TYPE);
        if (s != null) {
            // Enums are read back by name; an unknown name makes valueOf throw
            // IllegalArgumentException, which reaches the caller.
            type = DestinationCandidateType.valueOf(s);
        }
        b = (Boolean) map.get(IS_REGISTERED_INTENT);
        if (b != null) {
            isRegisteredIntent = b;
        }
        number = (Number) map.get(DISTANCE_FROM_CURRENT_LOCATION);
        if (number != null) {
            distanceFromCurrentLocation = number.doubleValue();
        }
        number = (Number) map.get(DISTANCE_FROM_ORIGIN);
        if (number != null) {
            distanceFromOrigin = number.doubleValue();
        }

        s = (String) map.get(REMOVED_REASON);
        if (s != null) {
            removedReason = RemovalReason.valueOf(s);
        }
        number = (Number) map.get(PRIOR_PROBABILITY);
        if (number != null) {
            priorProbability = number.doubleValue();
        }

        number = (Number) map.get(SCORE);
        if (number != null) {
            score = number.doubleValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Id, name, location and removal reason are left out when null; every other field is
        // always written.
        if (id != null) {
            map.put(ID, id);
        }
        if (name != null) {
            map.put(NAME, name);
        }
        if (location != null) {
        	map.put(LOCATION, location.objectToMap());
        }
        if (removedReason != null) {
            map.put(REMOVED_REASON, removedReason.name());
        }
        map.put(IS_DESTINATION, isDestination);
        map.put(DRIVE_TIME_IN_MINUTES, driveTimeInMinutes);
        // Type must be set before this call, because its name is written unconditionally.
        map.put(TYPE, type.name());
        map.put(IS_REGISTERED_INTENT, isRegisteredIntent);
        map.put(DISTANCE_FROM_CURRENT_LOCATION, distanceFromCurrentLocation);
        map.put(DISTANCE_FROM_ORIGIN,distanceFromOrigin);
        map.put(PRIOR_PROBABILITY,priorProbability);
        map.put(SCORE, score);
        return map;
    }


    @Override
    public TSOPlace getPlace() {
        // The distance setters read the coordinate of this place.
        return location;
    }

    @Override
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
