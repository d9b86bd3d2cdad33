/*
 * Records one end of a trip: a place id, a timezone string, coordinates and a timestamp, all
 * mutable through setters. equals and hashCode cover all four fields, so two entries match only
 * when every one matches, with a null string or coordinate equal only to null.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

public class TripMongoPlaceEntry {
    private String aggregatedPlaceId;
    private String timezone;
    private TSOCoordinate coordinates;
    private long timestamp;

    /**
     * Fields are stored as given with no checks; the timestamp is a raw long whose unit this class
     * does not fix.
     */
    public TripMongoPlaceEntry(String aggregatedPlaceId, String timezone, TSOCoordinate coordinates, long timestamp) {
        this.aggregatedPlaceId = aggregatedPlaceId;
        this.timezone = timezone;
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    public String getAggregatedPlaceId() {
        return aggregatedPlaceId;
    }

    public void setAggregatedPlaceId(String aggregatedPlaceId) {
        this.aggregatedPlaceId = aggregatedPlaceId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public TSOCoordinate getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(TSOCoordinate coordinates) {
        this.coordinates = coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class matching keeps subclasses from comparing equal to this type.
        if (o == null || getClass() != o.getClass()) return false;

        TripMongoPlaceEntry that = (TripMongoPlaceEntry) o;

        if (timestamp != that.timestamp) return false;
        if (aggregatedPlaceId != null ? !aggregatedPlaceId.equals(that.aggregatedPlaceId) : that.aggregatedPlaceId != null)
            return false;
        if (timezone != null ? !timezone.equals(that.timezone) : that.timezone != null)
            return false;
        return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;

    }

    @Override
    public int hashCode() {
        int result = aggregatedPlaceId != null ? aggregatedPlaceId.hashCode() : 0;
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        // The long timestamp is folded to an int by XOR of its high and low 32 bits, so entries
        // differing only by timestamps 0 and 4294967297 (high and low halves both 1) get the same
        // hash; equals still tells them apart.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Strings are printed inside quotes and coordinates through their own toString.
        return "TripMongoPlaceEntry{" +
                "aggregatedPlaceId='" + aggregatedPlaceId + '\'' +
                ", timezone='" + timezone + '\'' +
                ", coordinates=" + coordinates +
                ", timestamp=" + timestamp +
                '}';
    }
}
