/*
 * Holds one weather entry as plain fields filled by setters or from a map, and gives them back
 * only as a map or as text, since it has no getters. String fields are read by cast, while the
 * float, int and long fields go through MapConversionUtils, each with 0 as the value passed in.
 */
package com.intel.wearable.platform.timeiq.weather.model;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The weather shown for one place and time: the region's name, a title (e.g. "Tomorrow"), the
 * temperature in the user's unit, the description and icon the weather service gave.
 */
public class Weather implements IMappable {

    private String region;
    private String title;
    private float temperature;
    private String description;
    private int icon;
    private long time;

    public Weather() {
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Weather [region=" + region + ", title=" + title + ", temperature=" + temperature + ", description=" + description
                + ", icon=" + icon + ", time=" + time + "]";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field as it was; a non-String value under a string key throws
        // ClassCastException.
        if (map != null) {
            region = (String) map.get("region");
            title = (String) map.get("title");
            temperature = MapConversionUtils.getFloat(map, "temperature", 0f);
            description = (String) map.get("description");
            icon = MapConversionUtils.getInt(map, "icon", 0);
            time = MapConversionUtils.getLong(map, "time", 0);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // All six keys are always written: the primitives are boxed as Float, Integer and Long,
        // and the strings may be null.
        Map<String, Object> map = new HashMap<>();
        map.put("region", region);
        map.put("title", title);
        map.put("temperature", temperature);
        map.put("description", description);
        map.put("icon", icon);
        map.put("time", time);
        return map;
    }
}
