/*
 * Bundles a list of TSOPlace objects with a log string and converts both to and from a
 * string-keyed map. objectToMap stores the list under "places" as a list of each place's own map.
 * initObjectFromMap rebuilds one TSOPlace from each entry, keeping list order. equals and hashCode
 * use the list and logStr.
 */
package com.intel.wearable.platform.timeiq.common.db.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOPlacesAuditObj implements IMappable  {

    private final static String PLACES = "places";
    private final static String LOG_STR = "logStr";
    private String logStr;
    private List<TSOPlace> places ;


    public TSOPlacesAuditObj(){}
    public TSOPlacesAuditObj( List<TSOPlace> places,String logStr){
        // Keeps the caller's list reference, so later changes to that list are visible here.
        this.places = places;
        this.logStr = logStr;
    }


    /**
     * Exposes the map key under which the place list is stored.
     */
    public static String getPLACES() {
        return PLACES;
    }

    public String getLogStr() {
        return logStr;
    }

    public void setLogStr(String logStr) {
        this.logStr = logStr;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TSOPlacesAuditObj that = (TSOPlacesAuditObj) o;

        if (places != null ? !places.equals(that.places) : that.places != null) {
            return false;
        }
        return logStr != null ? logStr.equals(that.logStr) : that.logStr == null;

    }

    @Override
    public int hashCode() {
        int result = places != null ? places.hashCode() : 0;
        result = 31 * result + (logStr != null ? logStr.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOPlacesAuditObj{");
        sb.append("places=").append(places);
        sb.append(", logStr='").append(logStr).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {

            // Any non-null map replaces places with a new empty list, dropping earlier entries. A
            // map without "places" therefore yields an empty list, not null.
            this.places = new ArrayList<>();
            if (map.containsKey(PLACES)) {
                // The value must be an ArrayList of HashMaps: another List type or a non-HashMap
                // element throws ClassCastException, and a null value throws NullPointerException
                // at size().
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)map.get(PLACES);
                for (int i = 0; i < list.size(); i++) {
                    TSOPlace place = new TSOPlace();
                    place.initObjectFromMap(list.get(i));
                    this.places.add(place);
                }
            }

            // An absent key keeps the current logStr.
            if (map.containsKey(LOG_STR)) {
                this.logStr = (String) map.get(LOG_STR);
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();

        // A null list is omitted, and initObjectFromMap reads that back as an empty list, so a
        // round trip turns null into empty.
        if(places != null){
            ArrayList<Map<String, Object>> tmpList = new ArrayList<>();
            for (int i = 0; i < places.size(); i++) {
                TSOPlace tsoPlace = places.get(i);
                // A null element in the list throws NullPointerException here.
                tmpList.add(tsoPlace.objectToMap());
            }
            map.put(PLACES, tmpList);
        }
        if(logStr != null){
            map.put(LOG_STR, logStr);
        }
        return map;
    }
}
