/*
 * Holds the campus and the building, each an IndoorPlace, and maps them under "campus" and
 * "building" as nested maps. Reading hands each key to MapConversionUtils.getIMappable with
 * IndoorPlace.class to rebuild the place. Writing leaves out any part that is null. Equality and
 * hash take both parts into account.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Indoor data of a room place (PlaceAdditionalDataType.INDOOR_ROOM): the campus and the building
 * that hold it, which the place repository adds as the room's parent places.
 */
public class TSOIndoorRoom implements IIndoorData {

    private IndoorPlace campus;
    private IndoorPlace building;

    public TSOIndoorRoom() {
    }

    public TSOIndoorRoom(IndoorPlace campus, IndoorPlace building) {
        this.campus = campus;
        this.building = building;
    }

    public IndoorPlace getCampus() {
        return campus;
    }

    public IndoorPlace getBuilding() {
        return building;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TSOIndoorRoom that = (TSOIndoorRoom) o;
        if (campus != null ? !campus.equals(that.campus) : that.campus != null) return false;
        return building != null ? building.equals(that.building) : that.building == null;
    }

    @Override
    public int hashCode() {
        // The campus hash is taken first, then multiplied by 31 and added to the building hash,
        // with a null part counting as 0; with only a campus set, the result is 31 times the
        // campus hash.
        int result = campus != null ? campus.hashCode() : 0;
        result = 31 * result + (building != null ? building.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TSOIndoorRoom [campus=" + campus + ", building=" + building + "]";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            campus = MapConversionUtils.getIMappable(map, "campus", IndoorPlace.class);
            building = MapConversionUtils.getIMappable(map, "building", IndoorPlace.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Null parts are left out rather than written as null values.
        if (campus != null) {
            map.put("campus", campus.objectToMap());
        }
        if (building != null) {
            map.put("building", building.objectToMap());
        }
        return map;
    }
}
