/*
 * Holds one destination (its type, place and name) as a value object with field-based equality,
 * and converts it to and from a string-keyed map through IMappable. objectToMap writes the place
 * as a nested map from TSOPlace.objectToMap and the type as its enum name, skipping null fields.
 * initObjectFromMap reads the same keys back, so a map produced here restores an equal object
 * provided TSOPlace round-trips to an equal place.
 */
package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * Destination reference to user moves
 */
public class DestinationData implements IMappable, IDestinationData {

    /**
     * Package-private, so classes in this package can read and set these fields directly as well
     * as through the accessors.
     */
    DestinationType destinationType;
    TSOPlace destinationLocation;
    String destinationName;


    /**
     * Leaves every field null until initObjectFromMap or the setters fill them, as
     * DestinationHandlerState does when reading its nested map.
     */
    public DestinationData() {
    }

    public DestinationData(DestinationType destinationType, TSOPlace destinationLocation, String destinationName) {
        this.destinationType = destinationType;
        this.destinationLocation = destinationLocation;
        this.destinationName = destinationName;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DestinationData{");
        sb.append("destinationType=").append(destinationType);
        sb.append(", destinationLocation=").append(destinationLocation);
        sb.append(", destinationName='").append(destinationName).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also admits subclasses. The type is compared by identity because it is an
        // enum, and a null place or name matches only null.
        if (obj instanceof DestinationData) {
            DestinationData that = (DestinationData) obj;
            return destinationType == that.destinationType &&
                    (destinationLocation != null ? destinationLocation.equals(that.destinationLocation) : that.destinationLocation == null)
                    && (destinationName != null ? destinationName.equals(that.destinationName) : that.destinationName == null);

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the 31-multiplier scheme, counting null as
        // 0, so equal objects get equal hash codes.
        int result = destinationType != null ? destinationType.hashCode() : 0;
        result = 31 * result + (destinationLocation != null ? destinationLocation.hashCode() : 0);
        result = 31 * result + (destinationName != null ? destinationName.hashCode() : 0);
        return result;
    }

    @Override
    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    @Override
    public DestinationType getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(DestinationType destinationType) {
        this.destinationType = destinationType;
    }

    @Override
    public TSOPlace getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(TSOPlace destinationLocation) {
        this.destinationLocation = destinationLocation;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The cast is unchecked, so a value of another type under this key fails with
        // ClassCastException. A missing place leaves the current field as it is rather than
        // clearing it.
        Map<String, Object> destinationLocationMap = (Map<String, Object>) map.get("destinationLocation");
        if (destinationLocationMap != null) {
            destinationLocation = new TSOPlace();
            destinationLocation.initObjectFromMap(destinationLocationMap);
        }
        // Unlike place and type, the name is assigned unconditionally, so a map without this key
        // sets it to null.
        this.destinationName = (String) map.get("destinationName");

        String destinationType = (String) map.get("destinationType");
        if (destinationType != null) {
            // valueOf expects the exact constant name written by objectToMap; any other string
            // throws IllegalArgumentException.
            this.destinationType = DestinationType.valueOf(destinationType);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null fields are left out instead of being stored as null, and initObjectFromMap treats
        // them as absent.
        Map<String, Object> map = new HashMap<>();

        if (destinationLocation != null) {
            map.put("destinationLocation", destinationLocation.objectToMap());
        }
        if (destinationType != null) {
            map.put("destinationType", destinationType.name());
        }
        if (destinationName != null) {
            map.put("destinationName", destinationName);
        }
        return map;
    }
}
