/*
 * Keeps the time in ETARequest's departure field and renames only its map key and its text.
 * initObjectFromMap and objectToMap rename that key in opposite directions, so a map written by
 * one reads back through the other.
 */
package com.intel.wearable.platform.timeiq.routeprovider.request;

import java.util.HashMap;
import java.util.Map;

/**
 * TTL query between two coordinates: an ETARequest whose time (ISO, given to init) is the arrival
 * time in place of the departure time, and goes in the map form under its own key.
 */
public class TTLRequest extends ETARequest {

    private static final String DEPARTURE_TIME_MS = "departureTimeMS";
    private static final String ARRIVAL_TIME_MS = "arrivalTimeMS";

    public String getArrivalTimeMS() {
        return getDepartureTimeMS();
    }

    @Override
    public String toString() {
        return "TTLRequest" + super.toString().substring("ETARequest".length()).replace(DEPARTURE_TIME_MS, ARRIVAL_TIME_MS);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            map = new HashMap<>(map);
            // Works on a copy, so the caller's map keeps its arrivalTimeMS key; a map without that
            // key puts null under departureTimeMS.
            map.put(DEPARTURE_TIME_MS, map.remove(ARRIVAL_TIME_MS));
        }
        super.initObjectFromMap(map);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(ARRIVAL_TIME_MS, map.remove(DEPARTURE_TIME_MS));
        return map;
    }
}
