/*
 * Pairs the current weather with the next one on the timeline, plus a Celsius flag. It converts
 * them to and from a string-keyed map and hands each Weather to that object's own map methods.
 */
package com.intel.wearable.platform.timeiq.weather.model;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class WeatherModel implements IMappable {

    private Weather currentWeather;
    private Weather nextOnTimeLine;
    /**
     * Defaults to false, and stays false when initObjectFromMap reads a map that lacks the key.
     */
    private boolean isCelsius;

    public WeatherModel() {

    }

    public WeatherModel (final Weather currentWeather, final Weather nextOnTimeLine, final boolean isCelsius){
        this.currentWeather= currentWeather;
        this.nextOnTimeLine= nextOnTimeLine;
        this.isCelsius = isCelsius;

    }

    public Weather getCurrentWeather() {

        return this.currentWeather;
    }

    public void setCurrentWeather(final Weather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public Weather getNextOnTimeLine() {

        return this.nextOnTimeLine;
    }

    public void setNextOnTimeLine(final Weather nextOnTimeLine) {
        this.nextOnTimeLine = nextOnTimeLine;
    }

    public boolean getIsCelsius()
    {
        return this.isCelsius;
    }

    public void setIsCelsius( boolean isCelsius) {
        this.isCelsius = isCelsius;
    }


    @Override
    public void initObjectFromMap(final Map<String, Object> map) {
        // Each key is applied only when it is present with a non-null value, so an absent entry
        // leaves the existing field as it was rather than clearing it.
        if (map.containsKey("currentWeather")&&(map.get("currentWeather") != null)) {
            this.currentWeather = new Weather();
            this.currentWeather.initObjectFromMap((Map<String, Object>) map.get("currentWeather"));
        }
        if (map.containsKey("nextOnTimeLine")&&(map.get("nextOnTimeLine") != null)) {
            this.nextOnTimeLine = new Weather();
            this.nextOnTimeLine.initObjectFromMap((Map<String, Object>) map.get("nextOnTimeLine"));
        }
        if (map.containsKey("isCelsius") && (map.get("isCelsius") != null)) {
            // The value must be a Boolean; any other type throws ClassCastException.
            this.isCelsius = (Boolean) map.get("isCelsius");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object>  mainMap = new HashMap<String, Object> ();
        // Null Weather fields are left out, while isCelsius is always written. Reading the map
        // back therefore sets isCelsius and only those Weather fields that were non-null.
        if (currentWeather != null) {
            mainMap.put("currentWeather", currentWeather.objectToMap());
        }
        if (nextOnTimeLine != null){
            mainMap.put("nextOnTimeLine", nextOnTimeLine.objectToMap());
        }
        mainMap.put("isCelsius", isCelsius);
        return mainMap;

    }

}
