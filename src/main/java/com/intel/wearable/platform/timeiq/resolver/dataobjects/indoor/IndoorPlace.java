/*
 * Holds a name, an address and a TSOCoordinate and maps them under "name", "address" and
 * "tsoCoordinate", with the coordinate as its own nested map. TSOIndoorRoom uses two of these, one
 * for the campus and one for the building. Equality and hash look at all three fields, so two
 * places with the same name but different coordinates differ.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * A place that holds an indoor room (its campus or its building): name, address and coordinate.
 */
public class IndoorPlace implements IMappable {

    private String name;
    private String address;
    private TSOCoordinate tsoCoordinate;

    public IndoorPlace() {
    }

    public IndoorPlace(String name, String address, TSOCoordinate tsoCoordinate) {
        this.name = name;
        this.address = address;
        this.tsoCoordinate = tsoCoordinate;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public TSOCoordinate getTsoCoordinate() {
        return tsoCoordinate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndoorPlace that = (IndoorPlace) o;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        return tsoCoordinate != null ? tsoCoordinate.equals(that.tsoCoordinate) : that.tsoCoordinate == null;
    }

    @Override
    public int hashCode() {
        // Each field's hash is folded in with the factor 31, and a null field counts as 0; with
        // only the name set, the result is 961 times the name's hash.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (tsoCoordinate != null ? tsoCoordinate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IndoorPlace [name=" + name + ", address=" + address + ", tsoCoordinate=" + tsoCoordinate + "]";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            name = (String) map.get("name");
            address = (String) map.get("address");
            // A coordinate is rebuilt only when the nested map is present; otherwise the field
            // keeps whatever value it had, while name and address are always overwritten.
            Map<String, Object> coordinateMap = (Map<String, Object>) map.get("tsoCoordinate");
            if (coordinateMap != null) {
                tsoCoordinate = new TSOCoordinate();
                tsoCoordinate.initObjectFromMap(coordinateMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("address", address);
        // A null coordinate leaves the key out entirely, which a fresh object reads back as no
        // coordinate.
        if (tsoCoordinate != null) {
            map.put("tsoCoordinate", tsoCoordinate.objectToMap());
        }
        return map;
    }
}
