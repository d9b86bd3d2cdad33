/*
 * Holds a type string and an array of coordinate numbers, compares them by content, and converts
 * them to and from a map under the keys "type" and "coordinates".
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoJsonCenter implements IMappable{
    private static final String TYPE        = "type";
    private static final String COORDINATES = "coordinates";

    private String type;
    /**
     * The array is stored and returned by reference. Changing the array given to the constructor
     * or setter, or the one returned by getCoordinates, changes this object and its hash.
     */
    private double[] coordinates;

    public GeoJsonCenter() {
    }

    public GeoJsonCenter(String type, double[] coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeoJsonCenter that = (GeoJsonCenter) o;

        // Arrays.equals compares the coordinate values element by element, so two separate arrays
        // holding the same numbers in the same order count as equal, and two null arrays also
        // match.
        return (type != null ? type.equals(that.type) : that.type == null) && Arrays.equals(coordinates, that.coordinates);

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(coordinates);
        return result;
    }

    @Override
    public String toString() {
        return "GeoJsonCenter{" +
                "type='" + type + '\'' +
                ", coordinates=" + Arrays.toString(coordinates) +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        type = (String) map.get(TYPE);
        coordinates = MapConversionUtils.getDoubleArray(map,COORDINATES);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(TYPE,type);
        // The map receives the field's array itself, so editing the array in the returned map also
        // edits this object.
        map.put(COORDINATES,coordinates);
        return map;
    }
}
