/*
 * Holds a coordinate with the time it was taken, as a mutable value with field-based equality;
 * unlike the other data types here, it has no map conversion.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

public class FusePosition {
    private TSOCoordinate coordinates;
    private long timestamp;

    public FusePosition(TSOCoordinate coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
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
        if (o == null || getClass() != o.getClass()) return false;

        FusePosition that = (FusePosition) o;

        // Two positions are equal only with the same timestamp and equal coordinates, with null
        // matching null. hashCode uses the same two fields, and because the setters change them,
        // an instance placed in a hash set must not be modified afterward.
        if (timestamp != that.timestamp) return false;
        return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;

    }

    @Override
    public int hashCode() {
        int result = coordinates != null ? coordinates.hashCode() : 0;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "FusePosition{" +
                "coordinates=" + coordinates +
                ", timestamp=" + timestamp +
                '}';
    }
}
