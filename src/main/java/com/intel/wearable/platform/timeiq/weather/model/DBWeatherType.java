/*
 * Kind of a DBWeather record; DBWeather stores the constant's name and restores it with valueOf.
 */
package com.intel.wearable.platform.timeiq.weather.model;

public enum DBWeatherType {
    CURRENT,
    NEXT;
}
