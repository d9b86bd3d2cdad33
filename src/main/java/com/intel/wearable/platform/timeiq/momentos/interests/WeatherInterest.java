package com.intel.wearable.platform.timeiq.momentos.interests;

/**
 * Interest of the weather
 */

public class WeatherInterest extends Interest{
    /**
     * No fields; equals and hashCode depend on the type alone.
     */
    public WeatherInterest(){
        super(InterestType.WEATHER);
    }
}
