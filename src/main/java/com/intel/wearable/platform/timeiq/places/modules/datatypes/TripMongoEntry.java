/*
 * Describes one trip as a mutable record: its id, owner, a state sequence string, a transport
 * mode, origin and destination place entries, and the fuse track. Every field has a getter and
 * setter, and equals, hashCode and toString cover all seven fields, with nested entries compared
 * through their own equals.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

public class TripMongoEntry {
    private String tripId;
    private String userId;
    private String stateSequence;
    private String mot; // Mode of transport
    private TripMongoPlaceEntry origin;
    private TripMongoPlaceEntry destination;
    private TripMongoFusesEntry fuses;

    /**
     * Stores the given references directly; any of them may be null, since equals, hashCode and
     * toString all handle null fields.
     */
    public TripMongoEntry(String tripId, String userId, String stateSequence, String mot, TripMongoPlaceEntry origin, TripMongoPlaceEntry destination, TripMongoFusesEntry fuses) {
        this.tripId = tripId;
        this.userId = userId;
        this.stateSequence = stateSequence;
        this.mot = mot;
        this.origin = origin;
        this.destination = destination;
        this.fuses = fuses;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStateSequence() {
        return stateSequence;
    }

    public void setStateSequence(String stateSequence) {
        this.stateSequence = stateSequence;
    }

    public String getMot() {
        return mot;
    }

    public void setMot(String mot) {
        this.mot = mot;
    }

    public TripMongoPlaceEntry getOrigin() {
        return origin;
    }

    public void setOrigin(TripMongoPlaceEntry origin) {
        this.origin = origin;
    }

    public TripMongoPlaceEntry getDestination() {
        return destination;
    }

    public void setDestination(TripMongoPlaceEntry destination) {
        this.destination = destination;
    }

    public TripMongoFusesEntry getFuses() {
        return fuses;
    }

    public void setFuses(TripMongoFusesEntry fuses) {
        this.fuses = fuses;
    }

    /**
     * Matching on getClass means a subclass instance never equals a TripMongoEntry; fields are
     * compared pairwise with two nulls counting as equal, and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripMongoEntry that = (TripMongoEntry) o;

        if (tripId != null ? !tripId.equals(that.tripId) : that.tripId != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (stateSequence != null ? !stateSequence.equals(that.stateSequence) : that.stateSequence != null)
            return false;
        if (mot != null ? !mot.equals(that.mot) : that.mot != null) return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (destination != null ? !destination.equals(that.destination) : that.destination != null)
            return false;
        return fuses != null ? fuses.equals(that.fuses) : that.fuses == null;

    }

    /**
     * Folds the seven field hashes in equals order with multiplier 31, null counting as 0, so
     * equal entries hash alike; because every field has a setter, changing one after using the
     * entry as a hash key strands it under its old hash.
     */
    @Override
    public int hashCode() {
        int result = tripId != null ? tripId.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (stateSequence != null ? stateSequence.hashCode() : 0);
        result = 31 * result + (mot != null ? mot.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (fuses != null ? fuses.hashCode() : 0);
        return result;
    }

    /**
     * The trip id is printed without quotes while the other string fields are quoted; origin,
     * destination and fuses print through their own toString.
     */
    @Override
    public String toString() {
        return "TripMongoEntry{" +
                "tripId=" + tripId +
                ", userId='" + userId + '\'' +
                ", stateSequence='" + stateSequence + '\'' +
                ", mot='" + mot + '\'' +
                ", origin=" + origin +
                ", destination=" + destination +
                ", fuses=" + fuses +
                '}';
    }
}
