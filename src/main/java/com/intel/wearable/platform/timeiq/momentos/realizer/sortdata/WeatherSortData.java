package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

/**
 * weather sort data; it might seem strange to have a breaker that always yields true, but in case of weather, there should be only one
 *          so it doesn't matter
 *
 */
public class WeatherSortData extends SortData  {

    @Override
    public String getComparisonBreakerString() {
        // Any text works as long as it is constant, so all weather entries tie.
        return "counting on that weather is always the same";
    }
}
