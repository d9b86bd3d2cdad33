/*
 * Holds a full address line, its house, street, city and country parts, and a TSOCoordinate, with
 * a getter and setter for each. getRGCAddressAsString prefers the full line and otherwise joins
 * the parts it has. The map form uses keys named like the fields, with the coordinate as its own
 * nested map. Equality and hash cover all six fields, so two addresses with the same parts but
 * different full lines are unequal.
 */
package com.intel.wearable.platform.timeiq.reversegeocode.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * One address the reverse geocode service found for a coordinate: the full address line, its
 * parts and the coordinate of the address itself.
 */
public class RGCAddress implements IMappable {

    private String address;
    private String city;
    private String country;
    private String house;
    private String street;
    private TSOCoordinate coordinate;

    public RGCAddress() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public TSOCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(TSOCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * The full address line when the service gave one, else "house street, city, country" from the
     * parts it has.
     */
    public String getRGCAddressAsString() {
        // An empty full line counts as missing, so "" falls through to the parts.
        if (address != null && !address.isEmpty()) {
            return address;
        }
        StringBuilder sb = new StringBuilder();
        // House and street are joined by a space and trimmed, so a missing house gives just the
        // street: null and "Elm" give "Elm", and both missing give "", which the loop skips.
        String streetLine = ((house != null ? house : "") + " " + (street != null ? street : "")).trim();
        // Parts are taken in a fixed order and null or empty ones are skipped, so house "12",
        // street "Elm", no city and country "Spain" give "12 Elm, Spain".
        for (String part : new String[]{streetLine, city, country}) {
            if (part != null && !part.isEmpty()) {
                // The separator goes only before a part that follows one already written, so there
                // is never a leading or trailing comma; with no parts at all, the result is "".
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RGCAddress that = (RGCAddress) o;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (house != null ? !house.equals(that.house) : that.house != null) return false;
        if (street != null ? !street.equals(that.street) : that.street != null) return false;
        return coordinate != null ? coordinate.equals(that.coordinate) : that.coordinate == null;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with the factor 31, a null field counting as 0,
        // matching the fields compared by equals.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (house != null ? house.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RGCAddress [address=" + address + ", city=" + city + ", country=" + country + ", house=" + house
                + ", street=" + street + ", coordinate=" + coordinate + "]";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            address = (String) map.get("address");
            city = (String) map.get("city");
            country = (String) map.get("country");
            house = (String) map.get("house");
            street = (String) map.get("street");
            Map<String, Object> coordinateMap = (Map<String, Object>) map.get("coordinate");
            if (coordinateMap != null) {
                coordinate = new TSOCoordinate();
                coordinate.initObjectFromMap(coordinateMap);
            } else {
                coordinate = null;
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("address", address);
        map.put("city", city);
        map.put("country", country);
        map.put("house", house);
        map.put("street", street);
        // A null coordinate leaves the key out instead of writing null, which initObjectFromMap
        // reads back as null.
        if (coordinate != null) {
            map.put("coordinate", coordinate.objectToMap());
        }
        return map;
    }
}
