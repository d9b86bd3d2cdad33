/*
 * Holds a place name and a list of Forecast entries, and converts both to and from a string-keyed
 * map through the IMappable pair. Each Forecast converts its own entry. The two map methods mirror
 * each other: the "forecasts" key is read only when present and written only when the list is
 * non-null, so a missing list comes back as null rather than as an empty list. Equality and
 * hashing cover both fields.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherForecastResponse implements IMappable{

    private String placeName;
    private List<Forecast> forecasts;

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.placeName = (String) map.get("placeName");

        // An absent key leaves the current list untouched, so calling this on a reused instance
        // keeps its old forecasts.
        if (map.containsKey("forecasts")) {
            // Each element must itself be a map of fields for one Forecast; list order is kept,
            // which matters because callers pick forecasts by index.
            List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get("forecasts");
            this.forecasts = new ArrayList<>();

            for (Map<String, Object> itemMap : maps) {
                Forecast forecast = new Forecast();
                forecast.initObjectFromMap(itemMap);
                forecasts.add(forecast);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("placeName", this.placeName);

        // A null list leaves the key out instead of storing null, which matches the containsKey
        // check on the read side.
        if (this.forecasts != null) {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (Forecast ent : this.forecasts) {
                Map<String, Object> itemMap = ent.objectToMap();
                maps.add(itemMap);
            }
            map.put("forecasts", maps);
        }

        return map;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeatherForecastResponse that = (WeatherForecastResponse) o;

        // Null-safe comparison: two null names count as equal, but a null name never equals a
        // non-null one.
        if (placeName != null ? !placeName.equals(that.placeName) : that.placeName != null) return false;
        return forecasts != null ? forecasts.equals(that.forecasts) : that.forecasts == null;

    }

    @Override
    public int hashCode() {
        int result = placeName != null ? placeName.hashCode() : 0;
        result = 31 * result + (forecasts != null ? forecasts.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WeatherForecastResponse{" +
                "placeName='" + placeName + '\'' +
                ", forecasts=" + forecasts +
                '}';
    }
}
